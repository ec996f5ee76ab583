/*
 * Holds staff display switches and a list of extra field items, built from one JSON string. Each
 * element of the "list" array is passed as a JSON string to StaffInfoItem.parseFromJson().
 */
package com.ralreno.oncon.data.enterprisecontact;

import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.core.util.AppSettings;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StaffInfo {
	/**
	 * Defaults are hideMobile 0 and Im, voip and phone 1; they are used whenever the JSON lacks
	 * the key.
	 */
	public int hideMobile = 0;
	public int Im = 1;
	public int voip = 1;
	public int phone = 1;
	public ArrayList<StaffInfoItem> fileds = new ArrayList<>();


	public static StaffInfo parseFromJson(String str) {

		StaffInfo staffInfo = null;
		JSONArray list = null;
		try {
			if (TextUtils.isEmpty(str)) {
				return null;
			}
			JSONObject o = new JSONObject(str);
			staffInfo = new StaffInfo();
			// getInt throws on a non-numeric value, and the catch then returns the object with
			// whatever was set before the failure.
			staffInfo.hideMobile = o.has("hideMobile") ? o.getInt("hideMobile") : 0;
			staffInfo.Im = o.has("Im") ? o.getInt("Im") : 1;
			staffInfo.voip = o.has("voip") ? o.getInt("voip") : 1;
			staffInfo.phone = o.has("phone") ? o.getInt("phone") : 1;

			list = o.has("list") ? o.getJSONArray("list") : null;
			if(list != null && list.length() > 0){
				StaffInfoItem item = null;
				for(int i=0, size=list.length(); i<size; i++){
					item = StaffInfoItem.parseFromJson(list.getString(i));
					// Elements that parse to null, such as empty strings, are skipped, so fileds
					// can be shorter than list.
					if(item != null){
						staffInfo.fileds.add(item);
					}
				}
			}
		} catch (Exception e) {
			Log.w(AppSettings.LOG_TAG, e.getMessage(), e);
		}

		return staffInfo;
	}
}
