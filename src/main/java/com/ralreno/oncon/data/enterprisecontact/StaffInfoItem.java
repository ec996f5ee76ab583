/*
 * Describes one extra staff field, built from a JSON object string; every missing key defaults to
 * "".
 */
package com.ralreno.oncon.data.enterprisecontact;

import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.core.util.AppSettings;

import org.json.JSONObject;

public class StaffInfoItem {

	public static final String Filedtype_web="2";
	public static final String Filedtype_weex="3";

	public String filedTitle;
	public String filedValue;
	public String filedtype;
	public String webhtml;
	public String mobilehtml;
	public String baseId;
	public String bizType;


	public static StaffInfoItem parseFromJson(String str){
		StaffInfoItem item = null;
		try{
			// Empty input and invalid JSON both return null, so StaffInfo.parseFromJson() skips
			// that element.
			if(TextUtils.isEmpty(str)){
				return null;
			}
			JSONObject o = new JSONObject(str);
			item = new StaffInfoItem();
			item.filedTitle = o.has("filedTitle") ? o.getString("filedTitle") : "";
			item.filedValue = o.has("filedValue") ? o.getString("filedValue") : "";
			// The JSON key is "filedType" with a capital T, but the value is stored in filedtype.
			item.filedtype = o.has("filedType") ? o.getString("filedType") : "";
			item.webhtml = o.has("webhtml") ? o.getString("webhtml") : "";
			item.mobilehtml = o.has("mobilehtml") ? o.getString("mobilehtml") : "";
			item.baseId = o.has("baseId") ? o.getString("baseId") : "";
			item.bizType = o.has("bizType") ? o.getString("bizType") : "";
		}catch (Exception e) {
			Log.w(AppSettings.LOG_TAG, e.getMessage(), e);
		}

		return item;

	}
}
