/*
 * Holds the fields of one conference call request and fills them from a JSON object; mode starts
 * as "0", and parsing never sets mode or remark.
 */
package com.ralreno.oncon.app.conf;

import com.ralreno.core.util.Log;

import org.json.JSONObject;

/**
 * 会议呼叫信息
 */
public class ConfCallInfo {

    public String mode = "0";
    public String caller;
    public String target;
    public String targetName;
    public String confPass;
    // 音视频会议类型
    public String callType;
    public String remark;

    public void parseFrom(JSONObject json) {
        try {
            // Each key is copied only when present, so a missing key keeps whatever the field held
            // before.
            if (json.has("caller")) {
                caller = json.getString("caller");
            }
            if (json.has("target")) {
                target = json.getString("target");
            }
            if (json.has("targetName")) {
                targetName = json.getString("targetName");
            }
            if (json.has("confPass")) {
                confPass = json.getString("confPass");
            }
            if (json.has("callType")) {
                callType = json.getString("callType");
            }

        } catch (Throwable ex) {
            // Any failure, including a null json, is logged and stops parsing, and fields already
            // set keep their new values.
            Log.error(ex);
        }
    }

}
