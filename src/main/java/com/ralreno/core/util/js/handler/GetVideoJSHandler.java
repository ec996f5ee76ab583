/*
 * Answers the page's getVideo call through GetVideo.getVideoLocal, whose listener sends the result
 * to the page and then clears GetVideo's static state. Without a params object the source is "",
 * and org.json's optString also gives "" when params has no source key.
 */
package com.ralreno.core.util.js.handler;

import com.ralreno.core.util.Log;
import com.ralreno.core.util.js.GetVideo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：取一段视频（params.source 为"2"时录像，否则从相册选），结果为 videoPath、videoType
 */
public class GetVideoJSHandler extends BaseJSHandler {

    @Override
    public void deal() throws JSONException {
        JSONObject params = req.optJSONObject("params");
        GetVideo.getInstance(webView.getContext(), new GetVideo.GetVideoListener() {
            @Override
            public void getVideo(String result) {
                try {
                    returnResNew(result);
                } catch (JSONException e) {
                    Log.error(e);
                }
                GetVideo.clear();
            }
        }).getVideoLocal(params == null ? "" : params.optString("source"));
    }
}
