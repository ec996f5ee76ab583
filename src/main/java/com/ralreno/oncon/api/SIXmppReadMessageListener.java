/*
 * Callback handed fmessageid and the SIXmppMessage the query produced.
 */
package com.ralreno.oncon.api;

/**
 * 群消息已读/未读明细查询完成。
 */
public interface SIXmppReadMessageListener {

	public void readMessage(String fmessageid, SIXmppMessage message);
}
