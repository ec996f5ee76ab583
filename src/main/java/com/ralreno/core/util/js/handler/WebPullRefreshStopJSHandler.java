/*
 * Asks the current web view to stop its pull-to-refresh and replies with status 1, or status 0 if
 * that call throws; a reply is sent in either case.
 */
package com.ralreno.core.util.js.handler;

import com.ralreno.core.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class WebPullRefreshStopJSHandler extends BaseJSHandler {
    @Override
    public void deal() throws JSONException {
        final JSONObject result = new JSONObject();
        try {
            webView.stopPullRefresh();
            result.put("status", "1");
        } catch (Throwable e) {
            result.put("status", "0");
            Log.error(e);
        }
        returnResNew(result);
    }
}
