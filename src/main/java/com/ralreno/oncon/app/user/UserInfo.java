/*
 * Holds a user's profile parsed from a JSON object by fromJson; each missing string key becomes an
 * empty string.
 */
package com.ralreno.oncon.app.user;

import com.ralreno.core.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserInfo {
    /** 用户ID*/
    public String userUuid;
    /** 用户昵称*/
    public String nickname;
    /** 用户拥有的标签*/
    public List<String> labels = new ArrayList<>();
    /** 用户当前所在企业代码*/
    public String enterCode;
    /** 用户当前所在企业名*/
    public String enterName;
    /** 用户小头像url*/
    public String imageUrl;
    /** 用户大头像url*/
    public String bigImageUrl;

    public UserInfo() {

    }

    public void fromJson(JSONObject jobj) {
        try {
            userUuid = jobj.has("userUUID") ? jobj.getString("userUUID") : "";
            nickname = jobj.has("nickname") ? jobj.getString("nickname") : "";
            // labels is only appended to, never cleared, so a second fromJson call on the same
            // object keeps the first call's labels; a "label" value that is not an array is
            // skipped.
            if(jobj.has("label")) {
                JSONArray tmpArray = jobj.optJSONArray("label");
                if(tmpArray != null) {
                    for(int i = 0; i < tmpArray.length(); i++) {
                        labels.add(tmpArray.getString(i));
                    }
                }
            }
            enterCode = jobj.has("enterCode") ? jobj.getString("enterCode") : "";
            enterName = jobj.has("enterName") ? jobj.getString("enterName") : "";
            imageUrl = jobj.has("imageUrl") ? jobj.getString("imageUrl") : "";
            bigImageUrl = jobj.has("bigImageUrl") ? jobj.getString("bigImageUrl") : "";
        } catch (Throwable e) {
            // If any read throws, the error is logged and the fields after it keep their previous
            // values, null on a new object.
            Log.logException(e);
        }
    }
}
