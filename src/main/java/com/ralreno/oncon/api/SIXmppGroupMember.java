/*
 * Holds one group member's id, type, enter code and in-group nickname. Converts it to and from a
 * pipe-separated storage string and a server JSON object.
 */
package com.ralreno.oncon.api;

import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.core.util.StringUtils;

import org.json.JSONObject;

public class SIXmppGroupMember {
	//客户
	public static final String UserType_Customer = "2";
	//普通成员
	public static final String UserType_Member = "1";
	public static final String UserJID_All = "all";
	public String userJID = "";
	public String userType = "";
	public String enterCode= "";
	public String memberNickname = "";
	
	/**
	 * split joins fields when saving. split4split is the regex-escaped form, because String.split
	 * takes a regex and a bare | would match the empty string.
	 */
	public static final String split = "|";
	public static final String split4split = "\\|";
	
	public static boolean isAll(String userJID) {
		return UserJID_All.equals(userJID);
	}
	
	/**
	 * @return 要保存在数据库的字符串
	 */
	public String parse2Str() {
		// Field order is userJID|userType|enterCode|memberNickname, the same order parseFromStr
		// reads.
		return StringUtils.safeString(userJID) + split + StringUtils.safeString(userType) + split + StringUtils.safeString(enterCode) + split + StringUtils.safeString(memberNickname);
	}

	/**
	 * 从数据库的字符串里解析
	 * @param data
	 */
	public void parseFromStr(String data) {
		if(TextUtils.isEmpty(data)) return;
		String[] datas = data.split(split4split);
		userJID = datas[0];
		// A missing type defaults to UserType_Member, so "u1" alone gives userType "1".
		userType = datas.length > 1 ? datas[1] : UserType_Member;
		enterCode = datas.length > 2 ? datas[2] : "";
		memberNickname = datas.length > 3 ? datas[3] : "";
	}

	public void parseFromJson(JSONObject b){
		try {
			// Everything from the first "@" is dropped and the rest trimmed, so "u1@host" gives
			// "u1". A missing userType defaults to UserType_Customer here. A thrown exception is
			// logged and leaves the fields set so far.
			String userJIDTemp = b.has("userJID") ? b.getString("userJID") : "";
			userJID = userJIDTemp.split("@")[0];
			userJID = userJID.trim();
			userType = UserType_Customer;
			if (b.has("userType")) {
				userType = b.getString("userType");
			}
			enterCode = "";
			if (b.has("enterCode")) {
				enterCode = b.getString("enterCode");
			}
			memberNickname = "";
			if(!b.isNull("memberNickname")){
				memberNickname = b.getString("memberNickname");
			}
		} catch (Throwable e) {
			Log.error(e);
		}
	}
}
