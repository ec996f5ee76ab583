/*
 * Describes a shared video item (ids, title, description, links, cover image with its size, and
 * channel) that can be read from and written to JSON. parseFromJson reads ten string keys and,
 * before reading the channel keys, calls validOrientation. validOrientation sets isPortrait by
 * comparing the cover height with the width, using app dimension resources for sizes that are
 * missing or not numeric. toJson writes the same ten keys back. isPortrait, the share and button
 * fields, isOwn and shareId take part in neither JSON direction.
 */
package com.ralreno.oncon.data;

import android.text.TextUtils;

import com.ralreno.core.util.JsonUtils;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;

import java.io.Serializable;

import org.json.JSONObject;

public class MylVideoShareData implements Serializable {
	public String channelId;
	public String channelName;
	/** 分享数据 */
	public String dynamicId;
	public String dynamicTitle;
	public String dynamicDesc;
	public String dynamicUrl;
	/** web 地址 */
	public String dynamicWebUrl;
	/** 封面图 */
	public String coverUrl;
	/** 封面图  的宽高 */
	public String coverWidth;
	public String coverHeight;
	/** 是否是竖屏的封面图  true：竖屏 */
	public boolean isPortrait = true;

	public String sharePartyType;
	public String buttonType;
	public static final String ButtonType_Share  = "0";
	public String 	isOwn;
	public String 	shareId;
	/**
	 * True only for the exact string "1". Null, "0" or any other value gives false.
	 */
	public boolean isOwn(){
		boolean ret = false;

		if(TextUtils.equals("1",isOwn)){
			ret = true;
		}

		return ret;
	}

	/**
	 * Orientation is decided as soon as both cover sizes are read. Any exception is logged, and
	 * every step after the failing one is skipped, leaving those fields with their earlier values.
	 */
	public void parseFromJson(JSONObject jobj) {
		try {
			dynamicId = JsonUtils.getString(jobj, "dynamicId");
			dynamicTitle = JsonUtils.getString(jobj, "dynamicTitle");
			dynamicDesc = JsonUtils.getString(jobj, "dynamicDesc");
			dynamicUrl = JsonUtils.getString(jobj, "dynamicUrl");
			dynamicWebUrl = JsonUtils.getString(jobj, "dynamicWebUrl");
			coverUrl = JsonUtils.getString(jobj, "coverUrl");
			coverWidth = JsonUtils.getString(jobj, "coverWidth");
			coverHeight = JsonUtils.getString(jobj, "coverHeight");
			validOrientation();
			
			channelId = JsonUtils.getString(jobj, "channelId");
			channelName = JsonUtils.getString(jobj, "channelName");
		} catch (Throwable e) {
			Log.error(e);
		}
	}
	public JSONObject toJson(){
		JSONObject jb = new JSONObject();
		try {
			jb.put("dynamicId", dynamicId);
			jb.put("dynamicTitle", dynamicTitle);
			jb.put("dynamicDesc", dynamicDesc);
			jb.put("dynamicUrl", dynamicUrl);
			jb.put("dynamicWebUrl", dynamicWebUrl);
			jb.put("coverUrl", coverUrl);
			jb.put("coverWidth", coverWidth);
			jb.put("coverHeight", coverHeight);
			jb.put("channelId", channelId);
			jb.put("channelName", channelName);
		} catch (Throwable e) {
			Log.error(e);
		}
		return jb;
	}
	/**
	 * Each size is parsed only when it is non-empty and digits only; otherwise the matching
	 * portrait dimension resource is used in pixels. A digit string too large for an int makes
	 * parseInt throw; when this runs from parseFromJson that exception is caught there, so
	 * channelId and channelName are not read.
	 */
	public void validOrientation(){
		
		int coverWidthI;
		if(TextUtils.isEmpty(coverWidth) || !TextUtils.isDigitsOnly(coverWidth)){
			coverWidthI = MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.app_im_msg_mylvideoshare_portrait_w);
		}else{
			coverWidthI = Integer.parseInt(coverWidth);
		}
		int coverHeightI;
		if(TextUtils.isEmpty(coverHeight) || !TextUtils.isDigitsOnly(coverHeight)){
			coverHeightI = MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.app_im_msg_mylvideoshare_portrait_h);
		}else{
			coverHeightI = Integer.parseInt(coverHeight);
		}
		
		// For example, width "720" and height "1280" give portrait. Equal sizes give false, so a
		// square cover is treated as not portrait.
		isPortrait = coverHeightI>coverWidthI; 
	}

}
