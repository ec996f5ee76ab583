/*
 * Turns pull-to-refresh on the host web view off for "0" and on for "1", then replies through
 * returnResNew.
 */
package com.ralreno.core.util.js.handler;

import android.text.TextUtils;

import com.ralreno.core.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：设置当前容器是否能够下拉刷新
 * */
public class SetWebPullRefreshJSHandler extends BaseJSHandler {
    @Override
    public void deal() throws JSONException {
        JSONObject res = new JSONObject();
        try {
            JSONObject params = req.getJSONObject("params");
            String enable = params.getString("enable");
            // 启用禁用控件
            if (TextUtils.equals("0", enable)) {
                webView.disablePullRefresh();
            }else if (TextUtils.equals("1", enable)) {
                webView.enablePullRefresh();
            }
            // 返回
            res.put("status", "1");
        } catch (Throwable tx) {
            // Reached when "params" or "enable" is missing, since getJSONObject and getString
            // throw.
            res.put("status","0");
            Log.error(tx);
        }
        returnResNew(res);
    }
}
