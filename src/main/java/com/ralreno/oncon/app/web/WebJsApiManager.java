/*
 * Keeps an in-memory, process-wide registry of JS-API ticket data keyed by page URL, and a fixed
 * allowlist of API names. canCall answers whether a page may invoke an API by normalising the URL
 * and checking for that API in the registered entry's jsApiList; clear, removeUrlCache and
 * clearHistoryCache drop entries.
 */
package com.ralreno.oncon.app.web;

import android.content.Context;
import android.text.TextUtils;

import com.ralreno.oncon.controller.BaseController;
import com.tencent.smtt.sdk.WebBackForwardList;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebJsApiManager extends BaseController{


	/**
	 * Checked by isAllowedApi only; canCall does not consult this list.
	 */
	private static List<String> allowedApiNames = new ArrayList<>();

	static{
		allowedApiNames.add("selectContacts");
		allowedApiNames.add("getHotspotInfo");
	}

	public static boolean isAllowedApi(String apiName) {
		return allowedApiNames.contains(apiName);
	}

	public WebJsApiManager(Context context) {
		super(context);
	}

	@Override
	public void initDatabase() {
	}

	// 存储在内存中，按不带#的url索引
	private static Map<String, JsCheckTicketData> registry = new HashMap<>();


	public static void register(JsCheckTicketData item) {
		// The URL is stored as given, so only entries registered without a fragment can be found
		// by canCall; a second item for the same URL replaces the first.
		registry.put(item.url, item);
	}

	public static boolean canCall(String url, String apiName){
		if(TextUtils.isEmpty(url) || TextUtils.isEmpty(apiName)){
			return false;
		}
		url = resolveTestUrl(url);
		// 去掉#后的部分

		int index = url.indexOf("#");
		if(index > -1){
			url = url.substring(0, index);
		}

		JsCheckTicketData item = registry.get(url);
		return item != null && item.jsApiList.contains(apiName);
	}

	public static void clear(){
		registry.clear();
	}

	@Override
	public void onDestroy() {

	}


	public static void clearHistoryCache(WebView webView) {
		if(webView != null) {
			// History URLs may be null; removeUrlCache ignores empty ones.
			WebBackForwardList backForwardList = webView.copyBackForwardList();
			if(backForwardList != null) {
				int size = backForwardList.getSize();
				for (int i = 0; i < size; i++) {
					String url = backForwardList.getItemAtIndex(i).getUrl();
					removeUrlCache(url);
				}
			}
		}
	}

	public static void removeUrlCache(String url) {
		if(!TextUtils.isEmpty(url)) {
			int index = url.indexOf("#");
			if (index > -1) {
				url = url.substring(0, index);
			}
			registry.remove(url);
		}
	}

	public static String resolveTestUrl(String url) {
		if(url.startsWith("file:///android_asset/js/TestJS")) {
			return "http://127.0.0.1/test/index.html?n1=a";
		}
		return url;

	}
}
