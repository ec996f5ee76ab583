/*
 * Orders conversations newest first by their latest message time.
 */
package com.ralreno.oncon.app.im.util;

import com.ralreno.oncon.app.im.data.ChatConversation;

import java.util.Comparator;

/**
 * 会话按最后一条消息时间降序（最近的在前）。
 */
public class ChatComparator implements Comparator<ChatConversation> {

	@Override
	public int compare(ChatConversation c1, ChatConversation c2) {
		// Swapping the arguments gives descending order.
		return Long.compare(c2.getLatestTime(), c1.getLatestTime());
	}
}
