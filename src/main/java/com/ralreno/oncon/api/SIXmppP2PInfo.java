/*
 * Plain data holder with two public string fields and no behavior.
 */
package com.ralreno.oncon.api;

/**
 * 单聊设置：会话ID及是否置顶。
 */
public class SIXmppP2PInfo {
	public String onconid;
	public String top;
}
