package com.ralreno.oncon.data;

import org.json.JSONObject;

/** The notice count of an app, as its page or the server reports it ({"num": n}). */
public class PersonAppNotiData {

	public String appId;
	public int num;

	public static PersonAppNotiData parse(String appId, String json) {
		PersonAppNotiData data = new PersonAppNotiData();
		data.appId = appId;
		try {
			data.num = new JSONObject(json).optInt("num");
		} catch (Exception e) {
			data.num = 0;
		}
		return data;
	}
}
