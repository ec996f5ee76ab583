/*
 * Compares messages by time, oldest first.
 */
package com.ralreno.oncon.app.im.util;

import com.ralreno.oncon.api.SIXmppMessage;

import java.util.Comparator;

/**
 * 按消息时间升序（旧的在前）。
 */
public class MessageTimeComparator implements Comparator<SIXmppMessage> {

	@Override
	public int compare(SIXmppMessage m1, SIXmppMessage m2) {
		return Long.compare(m1.time, m2.time);
	}
}
