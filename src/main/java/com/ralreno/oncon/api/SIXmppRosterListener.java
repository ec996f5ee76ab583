/*
 * Single-method callback that receives a contact's SIXmppPresence when it changes.
 */
package com.ralreno.oncon.api;

/**
 * 联系人在线状态变化，由RosterData分发。
 */
public interface SIXmppRosterListener {

	public void presenceChanged(SIXmppPresence presence);
}
