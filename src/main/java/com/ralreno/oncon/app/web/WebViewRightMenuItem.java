/*
 * One entry of the web right menu: id, icon URL and text come from JSON, defaulting to empty
 * strings, while action is attached in code and run by performAction.
 */
package com.ralreno.oncon.app.web;

import com.ralreno.core.util.Log;

import org.json.JSONObject;

public class WebViewRightMenuItem {

    public interface ItemActionListener{
        void onItemSelected(WebViewRightMenuItem item);
    }
    public String id;
    /** icon图标*/
    public String iconUrl;
    /** 文本*/
    public String text;
    /** 可选，点击回调 */
    public ItemActionListener action;


    /**
     * Does nothing when no action is attached.
     */
    public void performAction() {
        if(action != null) {
            action.onItemSelected(this);
        }
    }


    public void fromJson(JSONObject obj) {
        try {
            id = obj.has("id") ? obj.getString("id") : "";
            iconUrl = obj.has("iconUrl") ? obj.getString("iconUrl") : "";
            text = obj.has("text") ? obj.getString("text") : "";
        } catch (Throwable e) {
            Log.logException(e);
        }
    }


}
