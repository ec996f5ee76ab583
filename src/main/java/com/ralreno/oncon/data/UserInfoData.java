package com.ralreno.oncon.data;

/** A user's profile as the server returns it: the region code and its Chinese name. */
public class UserInfoData {

	public String district, district_zh_cn;
}
