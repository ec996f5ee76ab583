package com.ralreno.oncon.data;

/** A recommended class of the app store: a class with its recommendation id, note and web page. */
public class AppsRecommendData extends AppClassData {

	private static final long serialVersionUID = 1L;

	public String recommend_id, remark, webpageurl;
}
