package com.ralreno.oncon;

/**
 * Fields are concatenated into the URIs MapNavigator builds (name and region URI-encoded), so a
 * null field appears as the text "null".
 */
public class PlaceInfo {

	public String name;					// 地点名称
	public String region;				// 坐标对应的城市
	public double longitude;			// 经度
	public double latitude;             // 纬度
	public String source;				// 调用百度导航的应用名
}
