/*
 * Holds an authResult and authDesc read from a JSON object.
 */
package com.ralreno.oncon.data;

import com.ralreno.core.util.JsonUtils;
import com.ralreno.core.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

public class AccountAuthResultData implements Serializable {

    public String authResult;
    public String authDesc;
    /**
     * Reads authResult before authDesc. A throwable goes to Log.printThrowable instead of
     * propagating, so a field that was already read keeps its value.
     */
    public void parseFromJson(JSONObject jsonObject) {
        try {
            authResult =  JsonUtils.getString(jsonObject, "authResult");
            authDesc =  JsonUtils.getString(jsonObject, "authDesc");
        } catch (Throwable e) {
            Log.printThrowable(e);
        }
    }
}
