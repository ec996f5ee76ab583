/*
 * Answers the page's getElectronicSeal call. A listener that sends the seal result back to the
 * page is handed to GetElectronicSeal before the signing screen is started. After answering, the
 * listener clears GetElectronicSeal's static state, so each call sets up its own listener.
 */
package com.ralreno.core.util.js.handler;

import android.content.Intent;

import com.ralreno.core.util.Log;
import com.ralreno.core.util.js.GetElectronicSeal;
import com.ralreno.oncon.activity.ElectronicSealActivity;

import org.json.JSONException;

/**
 * 功能描述：在签章页（ElectronicSealActivity）手写签章，结果为签章图片（Base64 PNG）
 */
public class GetElectronicSealJSHandler extends BaseJSHandler {

    @Override
    public void deal() throws JSONException {
        GetElectronicSeal.getInstance(webView.getContext(), new GetElectronicSeal.GetElectronicSealListener() {
            @Override
            public void getElectronicSeal(String result) {
                try {
                    returnResNew(result);
                } catch (JSONException e) {
                    Log.error(e);
                }
                GetElectronicSeal.clear();
            }
        });
        webView.getContext().startActivity(new Intent(webView.getContext(), ElectronicSealActivity.class));
    }
}
