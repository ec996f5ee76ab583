/*
 * Handles a page request to validate a JS API ticket. It reads agentId, corpId, timeStamp,
 * nonceStr, signature and jsApiList from the request's params, and the web view's current url,
 * into a JsCheckTicketData. It stops at the first missing or invalid value with a status 0 reply.
 * Once all checks pass, a background thread asks JsapiTicketController to check the ticket and, on
 * success, registers the data with WebJsApiManager. The same err object carries every reply,
 * whether it comes from a failed check, the thread's result or an exception.
 */
package com.ralreno.core.util.js.handler;

import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.app.web.JsCheckTicketData;
import com.ralreno.oncon.app.web.JsapiTicketController;
import com.ralreno.oncon.app.web.WebJsApiManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiResult;

public class ValidateJsapiTicketJSHandler extends BaseJSHandler {

    @Override
    public void deal() throws JSONException {
        // Shared by the checks and the background thread, which captures it; each path fills
        // status and desc before passing it to returnResNew.
        final JSONObject err = new JSONObject();

        try {
            // Throws when params is absent or not an object; the outer catch turns that into a
            // status 0 reply carrying the exception message.
            final JSONObject para = req.getJSONObject("params");

            // Read and check the JS API config parameters
            final JsCheckTicketData jsCheckTicketData = new JsCheckTicketData();

            final String agentId = para.has("agentId") ? para.getString("agentId") : "";
            jsCheckTicketData.agentId = agentId;
            if (TextUtils.isEmpty(agentId)) {
                err.put("status", "0");
                err.put("desc", "agentId is empty");
                returnResNew(err);
                return;
            }

            final String corpId = para.has("corpId") ? para.getString("corpId") : "";
            jsCheckTicketData.corpId = corpId;
            if (TextUtils.isEmpty(corpId)) {
                err.put("status", "0");
                err.put("desc", "corpId is empty");
                returnResNew(err);
                return;
            }

            // A missing timeStamp defaults to 0 and fails the check below, while a non-numeric one
            // makes getLong throw and ends in the outer catch instead.
            long timeStamp = para.has("timeStamp") ? para.getLong("timeStamp") : 0;
            jsCheckTicketData.timeStamp = timeStamp;
            if (timeStamp <= 0) {
                err.put("status", "0");
                err.put("desc", "timeStamp <= 0");
                returnResNew(err);
                return;
            }

            final String nonceStr = para.has("nonceStr") ? para.getString("nonceStr") : "";
            jsCheckTicketData.nonceStr = nonceStr;
            if (TextUtils.isEmpty(nonceStr)) {
                err.put("status", "0");
                err.put("desc", "nonceStr is empty");
                returnResNew(err);
                return;
            }

            final String signature = para.has("signature") ? para.getString("signature") : "";
            jsCheckTicketData.signature = signature;
            if (TextUtils.isEmpty(signature)) {
                err.put("status", "0");
                err.put("desc", "signature is empty");
                returnResNew(err);
                return;
            }

            // A missing list and an empty one are both rejected; otherwise the entries are copied
            // as strings, in order.
            final JSONArray jsApiList = para.has("jsApiList") ? para.getJSONArray("jsApiList") : null;
            if (jsApiList == null || jsApiList.length() == 0) {
                err.put("status", "0");
                err.put("desc", "jsApiList is empty");
                returnResNew(err);
                return;
            }
            for (int i = 0; i < jsApiList.length(); i++) {
                jsCheckTicketData.jsApiList.add(jsApiList.getString(i));
            }

            // The url comes from the web view rather than from the request, after passing through
            // resolveTestUrl.
            jsCheckTicketData.url = WebJsApiManager.resolveTestUrl(webView.getCurrUrl());
            if (TextUtils.isEmpty(jsCheckTicketData.url)) {
                err.put("status", "0");
                err.put("desc", "current url is empty");
                returnResNew(err);
                return;
            }

            // Drop the fragment part of the url
            if (jsCheckTicketData.url.indexOf("#") > -1) {
                jsCheckTicketData.url = jsCheckTicketData.url.substring(0, jsCheckTicketData.url.indexOf("#"));
            }
            // Validate the ticket on a background thread
            new Thread() {
                @Override
                public void run() {
                    try {
                        // The ticket request runs on this thread so deal() returns at once, and
                        // the reply is sent from here once the result is known.
                        final ApiResult result = new JsapiTicketController(webView.getContext()).requestJsapiTicket(jsCheckTicketData);
                        if (result.isSuccess()) {
                            WebJsApiManager.register(jsCheckTicketData);
                        }
                        // Status 1 only means the check ran; whether the ticket passed is in
                        // validate, 1 or 0, along with the controller's desc.
                        err.put("status", "1");
                        err.put("validate", result.isSuccess() ? "1" : "0");
                        err.put("desc", result.getDesc());
                        returnResNew(err);

                    } catch (Throwable e) {
                        Log.error(e);
                        // Nested try because err.put declares JSONException and nothing outside
                        // this thread would catch it.
                        try {
                            err.put("status", "0");
                            err.put("desc", e.getMessage());
                            returnResNew(err);
                        } catch (Throwable e1) {
                            Log.error(e1);
                        }
                    }
                }
            }.start();


        } catch (Throwable e) {
            // These puts are outside any try, so a JSONException here leaves deal() through its
            // throws clause.
            err.put("status", "0");
            err.put("desc", e.getMessage());
            returnResNew(err);
        }
    }

}
