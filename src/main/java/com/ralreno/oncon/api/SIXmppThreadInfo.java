package com.ralreno.oncon.api;

import java.util.ArrayList;

/**
 * 会话信息。type is stored in the thread table by ordinal, so new constants go at the end.
 */
public class SIXmppThreadInfo {

	public enum Type {
		P2P, GROUP, BATCH, ALL
	}

	public String username;
	public String nickname;
	public Type type = Type.P2P;
	public int newmsgcount;
	public int atStatus;
	// 对讲：人数与成员
	public int intercomCount;
	public ArrayList<String> intercomMembers = new ArrayList<String>();
}
