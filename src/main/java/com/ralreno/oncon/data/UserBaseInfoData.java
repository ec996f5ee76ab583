package com.ralreno.oncon.data;

/** The user's own base info as saved to the profile: the person's mobile and name. */
public class UserBaseInfoData extends PersonBaseInfoData {

	private static final long serialVersionUID = 1L;
}
