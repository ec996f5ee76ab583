/*
 * Holds a tip's text, link and prefix, read from a JSON object; any missing key becomes "".
 */
package com.ralreno.oncon.data;

import com.ralreno.core.util.Log;

import org.json.JSONObject;

public class TipData {
    public static final String CASETYPE_videolive_reserve="videolive_reserve";
    public String text;
    public String href;
    public String prefix;
    public void parseFromJson(JSONObject jo) {
        // A null object leaves all three fields as they were, which is null on a fresh instance.
        if (jo==null) {
            return;
        }
        try {
            text = jo.has("text") ? jo.getString("text"):"";
            href = jo.has("href") ? jo.getString("href"):"";
            prefix = jo.has("prefix") ? jo.getString("prefix"):"";
            
        } catch (Throwable e) {
            Log.error(e);
        }
    }
}
