/*
 * Carries a video-discovery notification. parseFromString() fills six string fields from a JSON
 * string, and toString() writes the same six keys back, so its output can be parsed again.
 */
package com.ralreno.oncon.data;

import android.text.TextUtils;

import com.ralreno.core.util.Log;

import org.json.JSONObject;

import unnamed.JsonHelper;

/**
 * 视频发现列表通知数据
 *
 */
public class VideoChannelFindNewData {


	/** 消息类型*/
	public String msgType ;
	/** 动态id*/
	public String dynamicId ;
	/** 动态类型*/
	public String dynamicType;
	/** 发布者账号*/
	public String userId ;
	/** 发布者昵称*/
	public String accountNickName;
	/** 发布者头像*/
	public String headAvatar;


	public void parseFromString(String str) {
		try {
			// A null or empty string is ignored and leaves every field as it was. Invalid JSON is
			// logged and likewise changes nothing.
			if(!TextUtils.isEmpty(str)) {

				JSONObject jo = new JSONObject(str);
				msgType = JsonHelper.getString(jo, "msgType");
				dynamicId = JsonHelper.getString(jo, "dynamicId");
				dynamicType = JsonHelper.getString(jo, "dynamicType");
				userId = JsonHelper.getString(jo, "userId");
				accountNickName = JsonHelper.getString(jo, "accountNickName");
				headAvatar = JsonHelper.getString(jo, "headAvatar");
			}
		} catch (Throwable e) {
			Log.error(e);
		}
	}


	@Override
	public String toString() {
		// Null fields are left out, because JSONObject.put drops a key given null; when every
		// field is null the result is "{}".
		JSONObject jo = new JSONObject();
		try {
			jo.put("msgType", msgType);
			jo.put("dynamicId", dynamicId);
			jo.put("dynamicType", dynamicType);
			jo.put("userId", userId);
			jo.put("accountNickName", accountNickName);
			jo.put("headAvatar", headAvatar);
		} catch (Throwable e) {
			Log.error(e);
		}
		return jo.toString();
	}

}
