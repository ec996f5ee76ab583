package com.ralreno.oncon.data;

import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * An app of the app center: its server record (the column names of the service tables), its
 * category, and the state of its download and its notices on screen.
 */
public class PersonAppData implements Serializable {

	private static final long serialVersionUID = 1L;

	public String app_id, app_type, app_name, app_version, app_logo_url, app_rel_time, app_author, app_remarks,
			app_desc, app_desc_url, app_install_url, app_load_url, app_packagename, app_transact_key, app_size,
			app_level, app_class;
	public String app_class1_name, app_class1_priority, app_class1_code, app_class2_name, app_class2_priority,
			app_class2_code, priority, categoryId, categoryName;
	public String enter_code, empid, param, upd_time, browser, required, copyright, recommend, price, pricetype,
			duration, install_status, download_times, grade, open_url, base_app_id, token, tokenName;
	/** Set when the app is opened from a chat: the chat it belongs to. */
	public String groupId, chatid, chattype, platform;
	public String position, appNotiNum;
	/** Built-in apps: their logo as a drawable id, and a text drawn on it (the calendar's day). */
	public int app_logo_resid;
	public String app_logo_txt;
	/** The newest notice shown on the app's row. */
	public String notiHead, notiName, notiType;
	public int location, idx;
	public long downloadedSize, maxSize;
	public final AtomicBoolean isDownloading = new AtomicBoolean(false);
	public boolean hasNewVersion, localInstalled;
	/** Each item is {image id, image url}. */
	public List<String[]> screenImgs;
	public List<PersonAppData> subApps;

	public boolean isWeb() {
		return "web".equals(app_type);
	}

	public boolean isWeex() {
		return "weex".equals(app_type);
	}

	public boolean isNative() {
		return "native".equals(app_type);
	}

	public boolean isPlugin() {
		return "plugin".equals(app_type);
	}

	/** An app set holds other apps and has no page of its own. */
	public boolean isSet() {
		return "set".equals(app_type);
	}

	/** chattype is 2 for a group and 1 for P2P. */
	public void setChattype(boolean group) {
		chattype = group ? "2" : "1";
	}

	public void clearNoti() {
		notiHead = null;
		notiName = null;
		notiType = null;
	}

	/** The custom parameter as JSON, or null when it is empty or not JSON. */
	public JSONObject getParam() {
		if (TextUtils.isEmpty(param)) {
			return null;
		}
		try {
			return new JSONObject(param);
		} catch (Exception e) {
			return null;
		}
	}

	/** Puts each key of the custom JSON parameter into the intent as a string extra (a list as a string array). */
	public void putCustJsonParamInIntentExtra(Intent intent) {
		JSONObject json = getParam();
		if (json == null) {
			return;
		}
		for (Iterator<String> it = json.keys(); it.hasNext();) {
			String key = it.next();
			JSONArray list = json.optJSONArray(key);
			if (list == null) {
				intent.putExtra(key, json.optString(key));
				continue;
			}
			String[] items = new String[list.length()];
			for (int i = 0; i < items.length; i++) {
				items[i] = list.optString(i);
			}
			intent.putExtra(key, items);
		}
	}

	/** Reads an app of the server's app list (its keys, e.g. load_url, attr_code). */
	public void parseFromJsonString(String str) {
		try {
			JSONObject o = new JSONObject(str);
			app_id = o.optString("app_id");
			app_name = o.optString("app_name");
			app_type = o.optString("app_type");
			app_version = o.optString("app_version");
			app_logo_url = o.optString("app_logo");
			app_rel_time = o.optString("app_rel_time");
			app_author = o.optString("app_author");
			app_remarks = o.optString("app_remarks");
			app_desc_url = o.optString("app_desc_url");
			app_install_url = o.optString("install_url");
			app_load_url = o.optString("load_url");
			app_packagename = o.optString("packagename");
			app_transact_key = o.optString("transact_key");
			param = o.optString("comm_param");
			app_class1_name = o.optString("app_class1_name");
			app_class1_priority = o.optString("app_class1_priority");
			app_class1_code = o.optString("app_class1_code");
			app_class2_name = o.optString("app_class2_name");
			app_class2_priority = o.optString("app_class2_priority");
			app_class2_code = o.optString("app_class2_code");
			priority = o.optString("priority");
			categoryId = o.optString("attr_code");
			categoryName = o.optString("attr_name");
			browser = o.optString("browser");
		} catch (Exception e) {
			// a bad string leaves the fields as they were
		}
	}
}
