/*
 * Holds one skin entry and fills it from a JSON object string. SkinRejectData stores these entries
 * keyed by priority.
 */
package com.ralreno.oncon.data;

import com.ralreno.core.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 类描述：皮肤相关数据
 */
public class SkinRejectSubData implements Serializable {

    public String priority      = "";//优先级
    public String model_version = "";//模版版本
    public String model_url     = "";//模版地址
    public String md5           = "";//md5

    public void parse(String value) {

        try {
            JSONObject json = new JSONObject(value);

            // Missing keys become "". If the string is not valid JSON, the fields keep their
            // previous values and the error is only logged.
            priority = json.has("priority") ? json.getString("priority") : "";
            model_version = json.has("model_version") ? json.getString("model_version") : "";
            model_url = json.has("model_url") ? json.getString("model_url") : "";
            md5 = json.has("md5") ? json.getString("md5") : "";

        } catch (Throwable t) {
            Log.error(t);
        }
    }

}
