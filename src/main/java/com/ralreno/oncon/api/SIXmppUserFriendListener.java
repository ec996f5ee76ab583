/*
 * Two callbacks, userFriendJoin and userFriendAuth, each handed the SIXmppMessage carrying the
 * request.
 */
package com.ralreno.oncon.api;

/**
 * 好友申请与验证消息，由UserFriendManager分发。
 */
public interface SIXmppUserFriendListener {

	public void userFriendJoin(SIXmppMessage message);

	public void userFriendAuth(SIXmppMessage message);
}
