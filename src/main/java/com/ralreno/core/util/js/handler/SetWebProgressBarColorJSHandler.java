/*
 * Recolors the host web view's progress bar from a color string in the request, replying status
 * "1" on success or "0" when reading or parsing fails; the reply is sent on both paths.
 */
package com.ralreno.core.util.js.handler;

import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;

import com.ralreno.core.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：修改当前容器的进度条颜色
 * */
public class SetWebProgressBarColorJSHandler extends BaseJSHandler {
    @Override
    public void deal() throws JSONException {
        JSONObject res = new JSONObject();
        try {
            JSONObject params = req.getJSONObject("params");
            String color = params.getString("color");
            // 设置颜色
            ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(color));
            // A horizontal ClipDrawable anchored left draws only the fraction of the color given
            // by its level, so the bar still shows progress instead of a solid strip.
            ClipDrawable process = new ClipDrawable(colorDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
            if(webView.progressBar!=null){
                webView.progressBar.setProgressDrawable(process);
            }
            // 返回
            res.put("status", "1");
        } catch (Throwable tx) {
            res.put("status","0");
            Log.error(tx);
        }
        returnResNew(res);
    }
}
