/*
 * Opens IMGroupListActivity with the flag true and a listener that replies to the page. A non-null
 * result object is returned as is, a null result sends the no-argument failure reply, and a
 * JSONException while replying is only printed.
 */
package com.ralreno.core.util.js.handler;

import com.ralreno.oncon.app.im.ui.IMGroupListActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectMyGroupJSHandler extends BaseJSHandler {

    @Override
    public void deal() throws JSONException {
        IMGroupListActivity.start(webView.getContext(), true, new JSHandlerListener() {

            @Override
            public void dealed(JSONObject result) {
                try {
                    if(result!=null) {
                       returnRes(result);
                    }else {
                        returnFailRes();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
