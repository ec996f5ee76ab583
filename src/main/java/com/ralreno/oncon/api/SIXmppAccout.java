/*
 * Holds XMPP login credentials and server settings, and round-trips them through a compact JSON
 * string for storage. Username, password and resource belong to each instance, but host, port,
 * domain and conferenceDomain are static, so parseJSONString on any instance changes them for
 * every instance. getJSONString writes each field under a one-letter key and passes strings
 * through EncodeUtils.encode. parseJSONString reads them back with EncodeUtils.decode.
 */
package com.ralreno.oncon.api;

import android.text.TextUtils;

import com.ralreno.core.util.EncodeUtils;

import org.json.JSONObject;

public class SIXmppAccout {

	public static final String SDK_VERSION = "1.0_20180328"; // sdk版本号。

	private String username; // username
	private String password; // password
	public String resource = ""; // resouce
	public String params;

	public boolean auth = false;
	// 标志xmpp登录账号是否具备resource
	public boolean hasRes = true;

	// xmpp服务器的host和端口
	public static String host = "im.on-con.com";

	public static int port = 5222;

	/** openFire 域名 */
	public static String domain = "im.on-con.com";

	/** 群openfire host。e.g:conference.xxx.cn */
	public static String conferenceDomain = "conference.im.on-con.com";

	/**
	 * 设置用户名、密码
	 *
	 * @param username
	 * @param password
	 */
	public void setAccoutInfo(String username, String password) {
		this.username = username;
		this.password = password;
	}

	/**
	 * 设置用户名、密码、resoucre
	 *
	 * @param username
	 * @param password
	 * @param resource
	 */
	public void setAccoutInfo(String username, String password, String resource) {
		this.username = username;
		this.password = password;
		this.resource = resource;
	}

	/**
	 * 设置用户名、密码，并指定账号是否具备resource
	 *
	 * @param username
	 * @param password
	 * @param hasRes
	 */
	public SIXmppAccout(String username, String password, boolean hasRes) {
		// resource keeps its default empty string here, so getIMNameInGroup returns the bare
		// username until a resource is set.
		setAccoutInfo(username, password);
		this.hasRes = hasRes;
	}

	public SIXmppAccout() {
	}

	/**
	 * 输出json string。一般用于存储该对象 e.g: {"a":"user",
	 * "b":"pwd","c":"TEL","d":"im.on-con.com","e":5222,
	 * "f":"conference.im.on-con.com","g":false,"h":"im.on-con.com"}
	 *
	 * @return
	 */
	public String getJSONString() {
		try {
			JSONObject obj = new JSONObject();
			obj.put("a", EncodeUtils.encode(username));
			obj.put("b", EncodeUtils.encode(password));
			obj.put("c", EncodeUtils.encode(resource));

			obj.put("d", EncodeUtils.encode(domain));
			// The port is written as a plain int, not encoded, and parseJSONString reads it back
			// with getInt.
			obj.put("e", port);
			obj.put("f", EncodeUtils.encode(conferenceDomain));
			// 标志xmpp登录账号是否具备resource
			obj.put("g", hasRes);
			obj.put("h", EncodeUtils.encode(host));
			return obj.toString();
		} catch (Exception e) {
			// Any failure while building the object yields an empty string instead of an
			// exception.
			return "";
		}
	}

	/**
	 * 获取群组中的im名称
	 *
	 * @return
	 */
	public String getIMNameInGroup() {
		// TextUtils.isEmpty is true for both null and "". Example: username "u1" with resource
		// "TEL" gives "u1_TEL"; with no resource it gives just "u1".
		if (TextUtils.isEmpty(resource)) {
			return username;
		} else {
			return username + "_" + resource;
		}
	}

	/**
	 * 返回xmpp用户名
	 *
	 * @return
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * 返回xmpp密码
	 *
	 * @return
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * 返回resouce
	 *
	 * @return
	 */
	public String getResouce() {
		return resource;
	}

	/**
	 * 根据getJSONString函数生成的String获取对象属性
	 */
	public void parseJSONString(String json) {
		String value = "";
		try {
			// Each key is optional, and a missing key leaves the current value untouched. A parse
			// error silently stops the reading, and every value already set stays in place.
			JSONObject obj = new JSONObject(json);
			if (obj.has("a")) {
				value = obj.getString("a");
				username = EncodeUtils.decode(value);
			}
			if (obj.has("b")) {
				value = obj.getString("b");
				password = EncodeUtils.decode(value);
			}

			if (obj.has("c")) {
				value = obj.getString("c");
				resource = EncodeUtils.decode(value);
			}
			if (obj.has("d")) {
				value = obj.getString("d");
				domain = EncodeUtils.decode(value);
			}
			if (obj.has("e")) {
				port = obj.getInt("e");
			}
			// 群openfire host。e.g:conference.xxx.cn
			if (obj.has("f")) {
				value = obj.getString("f");
				conferenceDomain = EncodeUtils.decode(value);
			}
			// 用户标志xmpp登录账号是否具备resource
			// 注意，默认值是true(如果没有此属性，默认按照具备resouce处理)
			if (obj.has("g")) {
				hasRes = obj.getBoolean("g");
			}
			if(obj.has("h")){
				value=obj.getString("h");
				host=EncodeUtils.decode(value);
			}
		} catch (Exception e) {

		}
	}

	@Override
	public String toString() {
		// The password is masked, so logging this object does not print it.
		return "SIXmppAccout{" + "username='" + username + '\''
				+ ", password='***'" + ", resource='" + resource
				+ '\'' + ", params='" + params + '\'' + ", auth=" + auth
				+ ", hasRes=" + hasRes + '}';
	}
}
