package com.ralreno.oncon.api;

import java.util.HashMap;

/**
 * Keeps one chat object per user id, like SIXmppGroupChatManager does for groups.
 */
public class SIXmppChatManager {

	private HashMap<String, SIXmppChat> mChats = new HashMap<String, SIXmppChat>();

	/** 创建新的聊天对象，已存在则返回已有的 */
	public synchronized SIXmppChat createChat(String username) {
		SIXmppChat chat = mChats.get(username);
		if (chat == null) {
			chat = new SIXmppChat(username);
			mChats.put(username, chat);
		}
		return chat;
	}
}
