/*
 * Holds a login live time and an action type read from JSON. An absent key falls back to the
 * declared default.
 */
package com.ralreno.oncon.data;

import com.ralreno.core.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginLiveTime {

    public static final int	DEFAULT_LIVE_TIME = 43200;
    public static final int DEFAULT_ACTION_TYPE = 1;

    public int liveTime = DEFAULT_LIVE_TIME;
    public int actionType = DEFAULT_ACTION_TYPE;

    /**
     * If a key is present but not an integer, getInt throws. The error is logged and the field
     * keeps its previous value, and when liveTime fails, actionType is not read at all.
     */
    public void parse(JSONObject json) {
        try {
            liveTime = json.has("liveTime")?json.getInt("liveTime"):DEFAULT_LIVE_TIME;
            actionType = json.has("actionType")?json.getInt("actionType"):DEFAULT_ACTION_TYPE;
        } catch (JSONException e) {
            Log.error(e);
        }
    }
}
