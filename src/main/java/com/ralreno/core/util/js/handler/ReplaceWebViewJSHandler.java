/*
 * Replaces the current page with a new WebViewActivity opened on a URL supplied by the page. On
 * the UI thread it starts the new activity, replies status "1" and then finishes the calling
 * activity. A missing params object or url replies status "0" instead.
 */
package com.ralreno.core.util.js.handler;

import android.app.Activity;
import android.content.Intent;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.activity.WebViewActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplaceWebViewJSHandler extends BaseJSHandler {

    @Override
    public void deal() throws JSONException {
        // One reply object is shared by the UI-thread success path and the failure path below;
        // only one of them writes to it.
        final JSONObject err = new JSONObject();
        try{
            JSONObject params = req.getJSONObject("params");

            final String url = params.getString("url");

            ((Activity)webView.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try{
                        // Order matters here: the new activity starts, the reply goes back, and
                        // only then is the calling activity finished. An exception at any step is
                        // only logged, so no reply is sent from this block.
                        Intent intent=new Intent(webView.getContext(),WebViewActivity.class);
                        intent.putExtra("url",url);
                        webView.getContext().startActivity(intent);

                        err.put("status", "1");

                        returnResNew(err);

                        ((Activity)webView.getContext()).finish();
                    } catch (Throwable e) {
                        Log.error(e);
                    }
                }
            });

        }catch (Throwable error){
            err.put("status", "0");
            returnResNew( err);
        }
    }
}
