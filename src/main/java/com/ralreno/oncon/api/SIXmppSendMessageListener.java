/*
 * Callback interface for outgoing message progress. Its overloads cover file upload status, send
 * status with a timestamp, a message with a result and a description, and batches of messages.
 */
package com.ralreno.oncon.api;

import java.util.List;

public interface SIXmppSendMessageListener {
	
	/**
	 * 文件上传状态 *
	 */
	public void statusChanged(String msgId, String resultId, long length);
	/**
	 * 消息发送状态 *
	 */
	public void statusChanged(String msgId, String to, SIXmppMessage.SendStatus sendStatus,
			long timeStamp);
	
	public void statusChanged(SIXmppMessage msg, String resultId, String describe);

	public void statusChanged(List<SIXmppMessage> msgs);
}
