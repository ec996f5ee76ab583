/*
 * Sends a page's JS-API signature data to the server's checkJsapiTicket service, version 1.0, and
 * returns the server's ApiResult.
 */
package com.ralreno.oncon.app.web;

import android.content.Context;

import com.ralreno.core.util.Log;

import org.json.JSONObject;

import unnamed.ApiConstants;
import unnamed.ApiResult;
import unnamed.NetworkClient;

public class JsapiTicketController extends NetworkClient {
    public JsapiTicketController(Context context) {
        super(context);
    }

    public ApiResult requestJsapiTicket(JsCheckTicketData item){
        ApiResult result = new ApiResult();
        try{
            // The request carries the six signature fields from item in addition to whatever
            // buildFullRequest adds.
            JSONObject data = buildFullRequest("1.0", "checkJsapiTicket");
            data.put("url", item.url);
            data.put("nonceStr", item.nonceStr);
            data.put("timeStamp", item.timeStamp);
            data.put("agentId", item.agentId);
            data.put("corpId", item.corpId);
            data.put("signature", item.signature);
            result = requestJson(ApiConstants.SERVICE_ID,"checkJsapiTicket",
                    "1.0", data);

        }catch (Exception e){
            Log.logException(e);
            // On any exception the caller gets the empty ApiResult made above rather than null.
            return result;
        }
        return result;

    }

}
