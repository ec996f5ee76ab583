/*
 * Holds an industry's code and display name, filled from JSON; an error is logged and leaves
 * fields set before the failure as they are.
 */
package com.ralreno.oncon.app.industry;

import com.ralreno.core.util.JsonUtils;
import com.ralreno.core.util.Log;

import org.json.JSONObject;

public class Industry {

    public String industryCode;
    public String industryName;


    public void fromJson(JSONObject jo) {
        try {
            industryCode = JsonUtils.getString(jo, "industryCode");
            industryName = JsonUtils.getString(jo, "industryName");
        } catch (Throwable e) {
            Log.error(e);
        }
    }
}
