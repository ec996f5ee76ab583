/*
 * Answers the page's getPhotoFile call by asking GetPhotoFile for a photo; its listener sends the
 * result string to the page and then clears GetPhotoFile's static state. Missing params give
 * source "" and rate "1", and a params object without a rate key also gives "1".
 */
package com.ralreno.core.util.js.handler;

import com.ralreno.core.util.Log;
import com.ralreno.core.util.js.GetPhotoFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：取一张照片的文件（GetPhotoFileActivity，params.source 来源、rate 压缩），结果为 imagePath
 */
public class GetPhotoFileJSHandler extends BaseJSHandler {

    @Override
    public void deal() throws JSONException {
        JSONObject params = req.optJSONObject("params");
        GetPhotoFile.getInstance(webView.getContext(), new GetPhotoFile.GetPhotoListener() {
            @Override
            public void getPhoto(String result, String fileName) {
                try {
                    returnResNew(result);
                } catch (JSONException e) {
                    Log.error(e);
                }
                GetPhotoFile.clear();
            }
        }).getPhoto(params == null ? "" : params.optString("source"), params == null ? "1" : params.optString("rate", "1"));
    }
}
