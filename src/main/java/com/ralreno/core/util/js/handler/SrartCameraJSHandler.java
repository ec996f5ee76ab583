/*
 * Opens the camera through MediaSelector with four optional string settings from the request, each
 * empty when absent. It posts the selector's result back to the page on the web view's thread,
 * then clears the selector.
 */
package com.ralreno.core.util.js.handler;

import com.ralreno.core.network.upfile.MediaSelector;
import com.ralreno.core.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LocationResult;

/**
 * 功能描述: 打开相机
 * */
public class SrartCameraJSHandler extends BaseJSHandler {

    @Override
    public void deal() throws JSONException {
        // Logs the whole request, params included.
        Log.info("js接口 SrartCameraJSHandler params：" + req);
        //获取params值
        JSONObject params = req.getJSONObject("params");
        if (params == null) {
            returnFailRes("req params not exists");
            return;
        }
        String type = "";
        if (params.has("type")) {
            type = params.getString("type");
        }
        String videoMaxTime = "";
        if (params.has("videoMaxTime")) {
            videoMaxTime = params.getString("videoMaxTime");
        }
        String isImageEdit = "";
        if (params.has("isImageEdit")) {
            isImageEdit = params.getString("isImageEdit");
        }
        String isWatermark = "";
        if (params.has("isWatermark")) {
            isWatermark = params.getString("isWatermark");
        }

        MediaSelector.create(webView.getContext(), new MediaSelector.ResultCallback(){
            @Override
            public void deal(LocationResult res) throws JSONException {

                // webView.post runs the reply on the view's UI thread whichever thread delivers
                // the callback.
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
                // clear runs right after posting, before the posted reply itself runs.
                MediaSelector.clear();
            }
        }).openCamera(type, videoMaxTime, isImageEdit, isWatermark);

    }
}
