/*
 * Pairs a contact address with ONLINE or OFFLINE; both fields stay publicly writable.
 */
package com.ralreno.oncon.api;

/**
 * 联系人在线状态，由RosterData通知SIXmppRosterListener。
 */
public class SIXmppPresence {

	public enum Status {
		ONLINE, OFFLINE
	}

	public String from;
	public Status status;

	public SIXmppPresence(String from, Status status) {
		this.from = from;
		this.status = status;
	}
}
