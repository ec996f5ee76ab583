package com.ralreno.oncon.data;

/** The splash screen's background picture: its url, the page a tap opens and how long it shows. */
public class LoadingBGInfo {

	public String url;
	public String jumpUrl;
	public String takeTime;
}
