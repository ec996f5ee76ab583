/*
 * Copies a boolean rotate flag from the request into the application settings and replies status
 * "1", or "0" when the flag is missing or unreadable.
 */
package com.ralreno.core.util.js.handler;

import com.ralreno.oncon.application.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：设置H5容器是否可旋转
 * */
public class SetWebRotateAbleJSHandler extends BaseJSHandler {
    @Override
    public void deal() throws JSONException {
        JSONObject res = new JSONObject();
        try {
            JSONObject params = req.getJSONObject("params");
            // org.json getBoolean accepts true or false and the strings "true" or "false" in any
            // case; a value like "1" throws and leads to status "0".
            boolean enable = params.getBoolean("enable");
            MyApplication.getInstance().settings.setRotateAble(enable);
            // 返回
            res.put("status", "1");
        } catch (Throwable tx) {
            res.put("status","0");
        }
        returnResNew(res);
    }
}
