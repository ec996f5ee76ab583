/*
 * Sets the title text and an optional icon on each of the web view's two title bars that exists,
 * doing all view work on the UI thread. An empty or absent iconUrl hides the icon on both bars;
 * otherwise the icon is shown and loaded with Glide into each. The success reply is sent from
 * inside the UI block after the views change, while a failure before scheduling replies status "0"
 * directly.
 */
package com.ralreno.core.util.js.handler;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：修改H5容器当前标题和图标。callback作为预留参数暂时不用。
 * */
public class SetWebTitleJSHandler extends BaseJSHandler {
    @Override
    public void deal() throws JSONException {
        JSONObject res = new JSONObject();
        try {
            JSONObject params = req.getJSONObject("params");
            // title is required: getString throws when it is missing, which leads to the outer
            // catch and status "0".
            String title = params.getString("title");
            // Absent optional keys become empty strings, so later checks only test for emptiness.
            String iconUrl = params.has("iconUrl") ? params.getString("iconUrl") : "";
            String callback = params.has("callback") ? params.getString("callback") : "";
            // 设置图标
            Activity activity = (Activity) webView.getContext();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 1.标题栏
                        if (webView.titleView != null) {
                            webView.titleView.setTitle(title);
                        }
                        // 2.yx风格标题栏
                        if (webView.yxTitleView != null) {
                            webView.yxTitleView.setYxTitleCenterTxt(title);
                        }
                        // 3.设置图标
                        if (TextUtils.isEmpty(iconUrl)) {
                            if (webView.titleView != null) {
                                webView.titleView.titleIcon.setVisibility(View.GONE);
                            }
                            if (webView.yxTitleView != null) {
                                webView.yxTitleView.titleIcon.setVisibility(View.GONE);
                            }
                        } else {
                            if (webView.titleView != null) {
                                webView.titleView.titleIcon.setVisibility(View.VISIBLE);
                                // Loads are bound to the application instance rather than the
                                // activity, so they are not tied to the activity lifecycle.
                                Glide.with(MyApplication.getInstance()).load(iconUrl).fitCenter().into(webView.titleView.titleIcon);
                            }
                            if (webView.yxTitleView != null) {
                                webView.yxTitleView.titleIcon.setVisibility(View.VISIBLE);
                                Glide.with(MyApplication.getInstance()).load(iconUrl).fitCenter().into(webView.yxTitleView.titleIcon);
                            }
                        }
                        // 返回
                        res.put("status", "1");
                        // 返回
                        returnResNew(res);
                    }catch (Throwable tx) {
                        Log.error(tx);
                    }
                }
            });
        } catch (Throwable tx) {
            res.put("status","0");
            returnResNew(res);
        }
    }
}
