/*
 * Reads right-menu data from the request, stores it on the web view, and then fills the title
 * bar's two right-hand slots on the UI thread. One item goes to the primary slot, two items are
 * split across both slots, and more than two collapse to one fixed icon. Every item shares a
 * listener that, on selection, writes status "1" and the item id into one shared result object and
 * sends it. So each tap replies again with the same object. An empty item list or a missing title
 * view replies status "0" instead.
 */
package com.ralreno.core.util.js.handler;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.app.web.WebViewRightMenuData;
import com.ralreno.oncon.app.web.WebViewRightMenuItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：修改H5容器右上角的菜单按钮
 * */
public class SetWebRightMenuJSHandler extends BaseJSHandler {
    /**
     * Makes the slot visible, then shows the item's text when it has no icon URL, or otherwise
     * loads the icon with Glide resized to a square of the title-bar image width.
     */
    private void loadIcon(TextView view, WebViewRightMenuItem item) {
        view.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(item.iconUrl)) {
            view.setText(item.text);
        }else {
            int iconWidth = webView.getContext().getResources().getDimensionPixelSize(R.dimen.titleview_right_img_w);
            Glide.with(webView.getContext())
                    .load(item.iconUrl)
                    .apply(new RequestOptions().override(iconWidth, iconWidth))
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            // Only bitmap results are applied; other drawable types are ignored,
                            // leaving the slot visible but empty.
                            if (resource instanceof BitmapDrawable) {
                                view.setBackground(resource);
                            }
                        }
                    });
        }
    }

    @Override
    public void deal() throws JSONException {
        JSONObject res = new JSONObject();
        try {
            JSONObject params = req.getJSONObject("params");
            // 获取数据
            WebViewRightMenuData webRightMenuData = new WebViewRightMenuData();
            webRightMenuData.fromJson(params);
            // Stored before the UI step, so the web view keeps the data even when no title view
            // exists.
            webView.setWebRightMenuData(webRightMenuData);
            // 点击监听
            WebViewRightMenuItem.ItemActionListener opListener = new WebViewRightMenuItem.ItemActionListener() {
                @Override
                public void onItemSelected(WebViewRightMenuItem item) {
                    // 此处 res使用匿名内部类需要使用final特性
                    try {
                        // res is the same object on every selection, so a later tap overwrites
                        // "id" before sending again.
                        res.put("status", "1");
                        res.put("id", item.id);
                        // 返回
                        returnResNew(res);
                    }catch (Throwable tx) {
                        Log.error(tx);
                    }
                }
            };
            // 显示图标
            Activity activity = (Activity) webView.getContext();
            // runOnUiThread runs the block at once when already on the main thread and otherwise
            // posts it, so view changes always happen on the main thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if(webView.titleView!=null && webRightMenuData.items.size() >0) {
                            // 绑定点击事件
                            for (WebViewRightMenuItem item : webRightMenuData.items) {
                                item.action = opListener;
                            }
                            // 显示图标和更多
                            if(webRightMenuData.items.size()==1) {
                                WebViewRightMenuItem item = webRightMenuData.items.get(0);
                                // 第一个图标
                                loadIcon(webView.titleView.getRightView(),item);
                                // 隐藏掉后面的
                                webView.titleView.getRightView2().setVisibility(View.GONE);
                            }else if(webRightMenuData.items.size()==2) {
                                WebViewRightMenuItem item = webRightMenuData.items.get(0);
                                // 第一个图标
                                loadIcon(webView.titleView.getRightView2(),item);
                                WebViewRightMenuItem item2 = webRightMenuData.items.get(1);
                                // 第2个图标
                                loadIcon(webView.titleView.getRightView(),item2);
                            }else {
                                // 更多图标
                                webView.titleView.setRightImg(R.drawable.ic_scan);
                                // 隐藏第2个图标
                                webView.titleView.getRightView2().setVisibility(View.GONE);
                            }
                        }else {
                            // 返回
                            res.put("status", "0");
                            // 返回
                            returnResNew(res);
                        }
                    }catch (Throwable tx) {
                        Log.error(tx);
                    }
                }
            });
        } catch (Throwable tx) {
            // Reached before the UI step, for example when "params" is missing or the context is
            // not an Activity and the cast throws.
            res.put("status","0");
            returnResNew(res);
        }
    }
}
