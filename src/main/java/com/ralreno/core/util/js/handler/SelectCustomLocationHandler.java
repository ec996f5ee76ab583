/*
 * Opens a location picker seeded with optional latitude, longitude and address text from the page,
 * then returns the chosen LocationResult to the page. The class is package-private, so only code
 * in this package can create it.
 */
package com.ralreno.core.util.js.handler;

import com.ralreno.core.network.upfile.MediaSelector;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LocationResult;

class SelectCustomLocationHandler extends BaseJSHandler {

    @Override
    public void deal() throws JSONException {
        //解析数据
        JSONObject params = req.getJSONObject("params");

        if(params==null){
            returnFailRes("req params not exists");
            return;
        }

        //解析默认解析经度longitude
        String longitude = params.has("longitude") ? params.getString("longitude") : "";
        //解析默认解析纬度latitude
        String latitude = params.has("latitude") ? params.getString("latitude") : "";
        //解析默认地址locationStr
        String locationStr = params.has("locationStr") ? params.getString("locationStr") : "";
        // Note the argument order: openLocationPicker takes latitude before longitude. Each absent
        // parameter is passed as an empty string.
        MediaSelector.create(webView.getContext(), new MediaSelector.ResultCallback() {


            @Override
            public void deal(final LocationResult res) throws JSONException {
                // The reply is posted to the web view so it runs on the UI thread.
                // MediaSelector.clear() runs right away, before that posted reply executes.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            returnResNew(res);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                MediaSelector.clear();
            }
        }).openLocationPicker(latitude,longitude,locationStr);
    }
}
