/*
 * Holds a chat's pin-to-top setting: relChatId and createTime are read from JSON, and the top flag
 * is stored in optType as "1" or "0".
 */
package com.ralreno.oncon.api;

import com.ralreno.core.util.Log;

import org.json.JSONObject;

public class ChatTop {

	public static final String OptType_Top = "1";
	public static final String OptType_Cancel = "0";
	public String relChatId;
	public String createTime;
	public String optType;
	public String optUser;

	public boolean isTop() {
		return OptType_Top.equals(optType);
	}

	public void parseFromJson(JSONObject json) {
		try {
			// optString returns an empty string rather than throwing when a key is absent.
			this.relChatId = json.optString("relChatId");
			this.createTime = json.optString("createTime");

		} catch (Throwable e) {
			Log.error(e);
		}
	}

	public void setTop(boolean top) {
		this.optType = top ? OptType_Top : OptType_Cancel;
	}

}
