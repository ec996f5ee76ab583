/*
 * Keeps the user's client IP, region code and ISP as fields and caches them as a JSON string under
 * "net_info" in the "user_net_info" preferences. A lazily created singleton holds the fields; init
 * loads any stored JSON into them. init must run before setLocal, because sp is assigned only
 * there. It must also run before clear, which relies on the static context. setLocal only stores a
 * string; the fields change only through fromJson.
 */
package com.ralreno.oncon.api.core.im.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ralreno.core.util.Log;

import org.json.JSONObject;

public class UserNetInfo {

    /**
     * clear sets this to null, so the next getInstance builds a fresh object with empty fields.
     */
    private static UserNetInfo instance = null;
    private static final Object lock = new Object();
    public String clientIp = "";
    public String regionCode = "";
    public String ISP = "";
    /**
     * Set by init. ThirdIMCore.init checks it for null to decide whether init is still needed.
     */
    public static Context context;

    private SharedPreferences sp = null;
    private SharedPreferences.Editor editor = null;

    public static UserNetInfo getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new UserNetInfo();
                }
            }
        }
        return instance;
    }

    /**
     * A missing or empty stored value leaves all three fields at "".
     */
    public void init(Context context) {
        UserNetInfo.context = context;
        sp = context.getSharedPreferences(
                "user_net_info",
                Context.MODE_PRIVATE);
        editor = sp.edit();
        String tmp = sp.getString("net_info", "");
        if (TextUtils.isEmpty(tmp)) {
            return;
        }
        fromJson(tmp);
    }

    /**
     * Commits the removal synchronously, then drops the singleton.
     */
    public static void clear() {
        SharedPreferences sp = context.getSharedPreferences(
                "user_net_info",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("net_info");
        editor.commit();
        instance = null;
    }

    public void fromJson(String netinfo) {
        try {
            JSONObject jsonObject = new JSONObject(netinfo);
            fromJson(jsonObject);
        } catch (Throwable throwable) {
            Log.error(throwable);
        }
    }

    /**
     * Writes the string as given without parsing it, so the in-memory fields are unchanged until
     * fromJson is called.
     */
    public void setLocal(String local) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("net_info", local);
        editor.commit();
    }

    /**
     * Uses the same keys fromJson reads, so the output can be stored with setLocal and loaded
     * again.
     */
    public JSONObject toJson(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("clientIp",clientIp);
            jsonObject.put("regionCode",regionCode);
            jsonObject.put("ISP",ISP);
        } catch (Throwable e) {
            Log.error(e);
        }
        return jsonObject;
    }

    /**
     * getString throws on a missing key, and the fields are assigned in order. For example, JSON
     * with only clientIp updates clientIp, then throws on regionCode, leaving regionCode and ISP
     * unchanged.
     */
    public void fromJson(JSONObject jsonObject){
        try {
            clientIp = jsonObject.getString("clientIp");
            regionCode = jsonObject.getString("regionCode");
            ISP = jsonObject.getString("ISP");
        } catch (Throwable e) {
            Log.error(e);
        }
    }
}
