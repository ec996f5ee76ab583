/*
 * Holds one corporation's corpId and corpName, filled from a JSON object with an empty string for
 * any missing key.
 */
package com.ralreno.oncon.app.team;

import com.ralreno.core.util.Log;

import org.json.JSONObject;

/**
 * 团队信息
 */
public class CorpInfo {

	public String corpId;
	public String corpName;

	public void parseFromJson(JSONObject json) {
		try {
			
			this.corpId = json.has("corpId") ? json.getString("corpId") : "";
			this.corpName = json.has("corpName") ? json.getString("corpName") : "";
			
		} catch (Throwable e) {
			Log.error(e);
		}
	}
	
}
