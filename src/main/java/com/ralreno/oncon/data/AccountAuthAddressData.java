/*
 * Holds a url and a bizId read from a JSON object; parseFromJson passes any throwable to
 * Log.printThrowable, so a field read before the failure keeps its value.
 */
package com.ralreno.oncon.data;

import com.ralreno.core.util.JsonUtils;
import com.ralreno.core.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

public class AccountAuthAddressData implements Serializable {

    public String url;
    public String bizId;
    public void parseFromJson(JSONObject jsonObject) {
        try {
            url =  JsonUtils.getString(jsonObject, "url");
            bizId =  JsonUtils.getString(jsonObject, "bizId");
        } catch (Throwable e) {
            Log.printThrowable(e);
        }
    }
}
