/*
 * Answers the page's share call by opening the share screen with the four params copied as string
 * extras; a missing key gives "". A missing params object or an empty linkUrl is refused.
 * Otherwise status "1" is sent at once, without waiting for the share to finish.
 */
package com.ralreno.core.util.js.handler;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：分享网页（ShareActivity 的分享菜单，params: title、desc、linkUrl、imgUrl）
 */
public class ShareJSHandler extends BaseJSHandler {

    @Override
    public void deal() throws JSONException {
        JSONObject params = req.optJSONObject("params");
        if (params == null || params.optString("linkUrl").isEmpty()) {
            returnFailResNew("linkUrl is empty");
            return;
        }
        Intent intent = new Intent(webView.getContext(), ShareActivity.class);
        for (String key : new String[] {"title", "desc", "linkUrl", "imgUrl"}) {
            intent.putExtra(key, params.optString(key));
        }
        webView.getContext().startActivity(intent);
        JSONObject res = new JSONObject();
        res.put("status", "1");
        returnResNew(res);
    }
}
