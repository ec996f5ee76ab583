/*
 * Compares messages by their time field, oldest first unless it is built with ORDER_DESC.
 */
package com.ralreno.oncon.app.im.util;

import com.ralreno.oncon.api.SIXmppMessage;

import java.util.Comparator;

/**
 * 按消息时间排序：ORDER_ASC (the default) puts the oldest first, ORDER_DESC (2) the newest first.
 */
public class MessageComparator implements Comparator<SIXmppMessage> {

	public static final int ORDER_ASC = 1;
	public static final int ORDER_DESC = 2;

	private final int order;

	public MessageComparator() {
		this(ORDER_ASC);
	}

	public MessageComparator(int order) {
		this.order = order;
	}

	@Override
	public int compare(SIXmppMessage m1, SIXmppMessage m2) {
		int c = Long.compare(m1.time, m2.time);
		// Any order value other than ORDER_DESC sorts ascending.
		return order == ORDER_DESC ? -c : c;
	}
}
