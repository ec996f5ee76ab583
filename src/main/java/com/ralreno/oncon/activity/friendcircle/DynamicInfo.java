/*
 * Parses and serializes a shared-video dynamic's extended info, adding a dataType string on top of
 * the inherited video-share fields.
 */
package com.ralreno.oncon.activity.friendcircle;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.data.MylVideoShareData;

import org.json.JSONObject;

/**
 * 动态的扩展信息 (extendInfo): 分享的视频动态, dataType 为其类别, 如 "channel"
 */
public class DynamicInfo extends MylVideoShareData {
	public String dataType;

	public void parseJson(JSONObject json) {
		if (json == null) {
			return;
		}
		parseFromJson(json);
		// A missing dataType key keeps the field's current value instead of clearing it.
		dataType = json.optString("dataType", dataType);
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = super.toJson();
		try {
			json.put("dataType", dataType);
		} catch (Throwable e) {
			Log.logThrowable(e);
		}
		return json;
	}
}
