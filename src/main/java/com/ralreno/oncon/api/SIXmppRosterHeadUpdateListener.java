/*
 * Callback given a user id and the new avatar version string.
 */
package com.ralreno.oncon.api;

/**
 * 联系人头像更新。
 */
public interface SIXmppRosterHeadUpdateListener {

	public void rosterHeadUpdate(String uid, String version);
}
