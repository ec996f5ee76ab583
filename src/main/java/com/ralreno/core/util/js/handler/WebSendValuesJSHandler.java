/*
 * Passes a type, a value and a values object sent by the page to each listener registered under
 * LISTENER_WebSendValues, then replies with status 1. Only a missing params object or an empty
 * type produce a failure reply.
 */
package com.ralreno.core.util.js.handler;

import android.text.TextUtils;

import com.ralreno.oncon.application.MyApplication;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.PreferencesManager;
import unnamed.WebSendListener;

public class WebSendValuesJSHandler extends BaseJSHandler {

    PreferencesManager preferencesMan;

    @Override
    public void deal() throws JSONException {
        final JSONObject para = req.optJSONObject("params");
        if (para == null) {
            returnFailRes("req params not exists");
            return;
        }
        final String type = para.optString("type");
        if (TextUtils.isEmpty(type)) {
            returnFailRes("type is empty");
            return;
        }
        // optString gives an empty string and optJSONObject gives null when these keys are absent,
        // so listeners may receive either.
        final String value = para.optString("value");
        final JSONObject values = para.optJSONObject("values");
        try {
            // Listeners are called from a private copy. A failure in one, including a failed cast
            // to WebSendListener, is swallowed so the rest still run, and the reply is status 1
            // even if every listener fails.
            final ArrayList<Object> tempListeners = new ArrayList<Object>();
            tempListeners.addAll(MyApplication.getInstance().getListeners("LISTENER_WebSendValues"));
            for (int i = 0; i < tempListeners.size(); i++) {
                try {
                    if (tempListeners.get(i) != null) {
                        ((WebSendListener) tempListeners.get(i)).onWebSend(type, value, values);
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception ex) {
        }
        final JSONObject result = new JSONObject();
        result.put("status", "1");
        returnRes(result);
    }

}
