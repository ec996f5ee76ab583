package com.ralreno.oncon.data;

import java.io.Serializable;

/** A member of a group chat in the member lists: mobile, the name shown (the nick) and its pinyin per character. */
public class GroupMemberData implements Serializable {

	private static final long serialVersionUID = 1L;

	public String mobile;
	public String name;
	public String[] pinyins;

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getNick() {
		return name;
	}

	public void setNick(String nick) {
		this.name = nick;
	}

	public void setPinyins(String[] pinyins) {
		this.pinyins = pinyins;
	}
}
