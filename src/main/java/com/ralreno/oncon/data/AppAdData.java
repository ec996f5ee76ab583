/*
 * Holds one app advert read from JSON: pid goes to appad_id, url to url, and hrefUrlMob to
 * messageurl.
 */
package com.ralreno.oncon.data;

import com.ralreno.core.util.Log;

import org.json.JSONObject;

public class AppAdData {

    public String appad_id;
    public String url;
    public String messageurl;
    public String upd_time;

    /**
     * Every field starts as an empty string, so a field left unread is not null.
     */
    public AppAdData() {
        appad_id = "";
        url = "";
        messageurl = "";
        upd_time = "";
    }

    /**
     * An absent key gives an empty string. upd_time is not read here and keeps its current value.
     */
    public void parseFromJSON(JSONObject jsonObj) {
        try {
            appad_id = jsonObj.has("pid") ? jsonObj.getString("pid") : "";
            url = jsonObj.has("url") ? jsonObj.getString("url") : "";
            messageurl = jsonObj.has("hrefUrlMob") ? jsonObj.getString("hrefUrlMob") : "";
        } catch (Throwable e) {
            Log.printThrowable(e);
        }
    }
}
