/*
 * Parses the request params into a CardPayRequest and starts a refund through PayManager. When the
 * callback fires, the status and, when present, the resData are sent back to the page. A throw
 * while parsing or starting the refund replies with the exception message.
 */
package com.ralreno.core.util.js.handler;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CardPayRequest;
import unnamed.LocationResult;
import unnamed.PayCallback;
import unnamed.PayManager;

/**
 * 功能描述：发起订单退款
 */
public class StartOrderRefundJSHandler extends BaseJSHandler {

    @Override
    public void deal() throws JSONException {
        try {
            JSONObject params = req.getJSONObject("params");
            if (params == null) {
                returnFailRes("req params not exists");
            }

            CardPayRequest cardPayRequest = new CardPayRequest();
            cardPayRequest.parse(params);

            PayManager manager = new PayManager(webView.getContext());
            manager.startRefund(cardPayRequest, new PayCallback() {
                @Override
                public void onFinishPayCallBack(LocationResult locationResult) {
                    try {
                        // 返回
                        String status = locationResult.getStringValue("status");
                        JSONObject res = new JSONObject();
                        res.put("status",status);
                        // resData is turned into a string and reparsed, so it must be a JSON
                        // object. Otherwise the status goes back without it.
                        if (locationResult.getValue("resData") != null) {
                            String resData = locationResult.getValue("resData").toString();
                            res.put("resData",new JSONObject(resData));
                            returnRes(res);
                        } else {
                            returnRes(res);
                        }
                    } catch (JSONException e) {
                        // Reached when the resData text is not a JSON object, for example a JSON
                        // array like [1,2], so the fallback replies with the status alone.
                        e.printStackTrace();
                        try {
                            // put returns the same JSONObject, so the status-only reply is built
                            // and sent in one expression.
                            returnRes(new JSONObject().put("status", locationResult.getStringValue("status")));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            });
        }catch (Throwable ex) {
            // Covers throws before the callback, from parse or startRefund, and replies with the
            // exception message.
            returnFailRes(ex.getMessage());
        }
    }
}
