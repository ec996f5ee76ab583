/*
 * Holds an activity's location as four strings and converts it to and from a JSON object with the
 * same four keys. Output from toJson() can therefore be fed back to parseFromJson().
 */
package com.ralreno.oncon.data;

import com.ralreno.core.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 活动位置数据
 *
 */
public class UI_ActivityLocationInfo implements Serializable{


	public String longitude;//地理坐标：经度
	public String latitude;//地理坐标：纬度
	public String locationContent;//地理位置信息
	public String locationImg;//地图截图

	public void parseFromJson(JSONObject jo) {
		try {
			// isNull is true both for a missing key and for an explicit JSON null, and either case
			// maps to "".
			longitude = jo.isNull("longitude") ? "" : jo.getString("longitude");
			latitude = jo.isNull("latitude") ? "" : jo.getString("latitude");
			locationContent = jo.isNull("locationContent") ? "" : jo.getString("locationContent");
			locationImg = jo.isNull("locationImg") ? "" : jo.getString("locationImg");
		} catch (Throwable e) {
			Log.error(e);
		}
	}


	/**
	 * Fields that are still null are left out, because JSONObject.put removes the key when given a
	 * null value. Errors are logged and the partly filled object is returned.
	 */
	public JSONObject toJson() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("longitude", longitude);
			jo.put("latitude", latitude);
			jo.put("locationContent", locationContent);
			jo.put("locationImg", locationImg);
		} catch (Throwable e) {
			Log.error(e);
		}
		return jo;
	}

}
