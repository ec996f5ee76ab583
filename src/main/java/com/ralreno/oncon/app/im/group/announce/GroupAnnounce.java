/*
 * Serializable announcement record passed between the API, the cache and the screens, including as
 * the "data" Intent extra.
 */
package com.ralreno.oncon.app.im.group.announce;

import com.ralreno.core.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

public class GroupAnnounce implements Serializable {
    public String content = "";
    public String pid = "";
    public String groupId;
    public String operator;
    public String updateTime;

    public void fromJson(JSONObject json){
        try{
            // The server field username maps to operator. A missing key yields an empty string,
            // and groupId is never set here.
            this.pid = json.has("pid")?json.getString("pid"):"";
            this.content = json.has("content")?json.getString("content"):"";
            this.operator = json.has("username")?json.getString("username"):"";
            this.updateTime = json.has("updateTime")?json.getString("updateTime"):"";
        }catch (Throwable e){
            Log.error(e);
        }

    }

}
