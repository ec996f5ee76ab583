/*
 * Holds two switches, online search and deep thinking, each kept as a string: STATUS_ON,
 * STATUS_OFF, or EMPTY when unknown. Values are read from server JSON by fromJson. They are
 * written as a JSON string by toJsonString and restored by fromJsonString. Two instances are equal
 * when both fields match.
 */
package com.ralreno.oncon.app.ai;

import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.core.util.JsonUtils;

import java.io.Serializable;
import java.util.Objects;

import org.json.JSONObject;

public class AiSearchStatus implements Serializable {
    public static final String ONLINE_SEARCH = "onlineSearch";
    public static final String DEEP_THINK = "deepthink";
    public static final String ONLINE_SEARCH_URL = "ai://" + ONLINE_SEARCH;
    public static final String DEEP_THINK_URL = "ai://" + DEEP_THINK;
    public static final String EMPTY = "";
    public static final String STATUS_ON = "1";
    public static final String STATUS_OFF = "0";

    public String onlineSearchStatus;  //联网搜索状态
    public String deepThinkStatus;     //深度思考状态

    public AiSearchStatus() {
        onlineSearchStatus = EMPTY;
        deepThinkStatus = EMPTY;
    }

    /**
     * Overwrites both fields with whatever JsonUtils.getString yields for the keys. If an
     * exception occurs, any field already assigned keeps its new value.
     */
    public void fromJson(JSONObject jsonObject) {
        try {
            onlineSearchStatus = JsonUtils.getString(jsonObject, "onlineSearchStatus");
            deepThinkStatus = JsonUtils.getString(jsonObject, "deepThinkStatus");
        } catch (Throwable e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * A null or empty string returns before parsing and leaves the current values in place, which
     * is how a row with no stored tag keeps its defaults.
     */
    public void fromJsonString(String jsonString) {
        try {
            if (TextUtils.isEmpty(jsonString))
                return;
            JSONObject jsonObject = new JSONObject(jsonString);
            onlineSearchStatus = JsonUtils.getString(jsonObject, "onlineSearchStatus");
            deepThinkStatus = JsonUtils.getString(jsonObject, "deepThinkStatus");
        } catch (Throwable e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * With online search on and deep thinking off, the output is
     * {"onlineSearchStatus":"1","deepThinkStatus":"0"}. A null field is left out, because
     * JSONObject.put with a null value removes the key.
     */
    public String toJsonString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("onlineSearchStatus", onlineSearchStatus);
            jsonObject.put("deepThinkStatus", deepThinkStatus);
        } catch (Throwable e) {
            Log.printStackTrace(e);
        }
        return jsonObject.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        //类型判断
        if (o == null || AiSearchStatus.class != o.getClass()) {
            return false;
        }

        AiSearchStatus other = (AiSearchStatus) o;

        return Objects.equals(onlineSearchStatus, other.onlineSearchStatus)
                && Objects.equals(deepThinkStatus, other.deepThinkStatus);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal objects always get equal
        // hashes.
        return Objects.hash(onlineSearchStatus, deepThinkStatus);
    }
}
