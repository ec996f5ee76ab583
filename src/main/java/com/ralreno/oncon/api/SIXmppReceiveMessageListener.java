/*
 * Callback interface for incoming messages: each received message, a list of messages viewed from
 * one sender, and the end of offline delivery.
 */
package com.ralreno.oncon.api;

import java.util.ArrayList;

public interface SIXmppReceiveMessageListener {
	
	/**
	 * 离线消息接收结束
	 */
	public void receiveLastOfflineMessage();
	
	/**
	 * 收消息
	 * @param from
	 */
	public void receiveMessage(String from, SIXmppMessage message);
	
	/**
	 * 看消息
	 * @param jidFrom
	 */
	public void viewMessage(String jidFrom, ArrayList<SIXmppMessage> messages);

}
