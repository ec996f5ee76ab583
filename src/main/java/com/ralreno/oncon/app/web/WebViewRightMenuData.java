/*
 * Parses a web page's right-hand menu description: optional bgColor and textColor strings and a
 * required items array of WebViewRightMenuItem.
 */
package com.ralreno.oncon.app.web;

import com.ralreno.core.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebViewRightMenuData {

    public List<WebViewRightMenuItem> items;
    /** 背景色*/
    public String bgColor;
    /** 文本颜色*/
    public String textColor;

    public WebViewRightMenuData() {
        items = new ArrayList<>();
    }


    public void fromJson(JSONObject obj) {
        try {
            bgColor = obj.has("bgColor") ? obj.getString("bgColor") : "";
            textColor = obj.has("textColor") ? obj.getString("textColor") : "";
            // getJSONArray throws when items is absent, so the old items survive in that case; a
            // non-object element stops the loop, keeping the items parsed before it.
            JSONArray array = obj.getJSONArray("items");
            items.clear();
            for(int i = 0; i < array.length(); i++) {
                WebViewRightMenuItem item = new WebViewRightMenuItem();
                item.fromJson(array.getJSONObject(i));
                items.add(item);
            }
        } catch (Throwable e) {
            Log.logException(e);
        }
    }


}
