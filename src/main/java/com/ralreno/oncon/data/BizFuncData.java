package com.ralreno.oncon.data;

import android.text.TextUtils;

import com.ralreno.core.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

public class BizFuncData implements Serializable {

    public static final String Status_Close = "0";
    public static final String Status_Open = "1";

    public String appid;
    public String app_name;
    public String app_logo;
    public String app_type;
    public String app_version;
    public String platform;
    public String install_url;
    public String load_url;
    public String transact_key;
    public String packagename;
    public String sort;
    /**
     * Not read from JSON. It stays 0 unless a caller sets it, and so does TextViewResourceId.
     */
    public int ImageResourceId;
    public int TextViewResourceId;
    public String position;
    public String roomType;

    public static final String Url_Secret_Chat = "plugin://default_secret_chat";

    public String status;
    public String logo;
    public String biz_code;
    //浏览器id
    public String browser;
    //语言
    public String lang;
   //基础应用ID
    public String baseAppId;

    public String getAIBizType(){
        String type="";
        if(isAI()){
            type = load_url.substring("ai://".length());
        }
        return type;
    }
    public boolean isAI(){
        return !TextUtils.isEmpty(load_url)&&load_url.startsWith("ai://");
    }

    /**
     * Compares status with "1" only and does not check isAI, so a non-AI entry can also report
     * open.
     */
    public boolean isAIOpen(){
     return Status_Open.equals(status);
    }

    /**
     * The has/getString keys fall back to an empty string when absent. The optString keys give an
     * empty string when missing. A throwable stops the parse and keeps every field set before it.
     * Fields not named here keep their current values.
     */
    public void parseFromJsonA(JSONObject jsonObject) {
        try {
            appid = jsonObject.has("appId") ? jsonObject.getString("appId") : "";
            app_name = jsonObject.has("appName") ? jsonObject.getString("appName") : "";
            app_type = jsonObject.has("appType") ? jsonObject.getString("appType") : "";
            app_logo = jsonObject.has("appLogo") ? jsonObject.getString("appLogo") : "";
            app_version = jsonObject.has("appVersion") ? jsonObject.getString("appVersion") : "";
            platform = jsonObject.has("platform") ? jsonObject.getString("platform") : "";
            install_url = jsonObject.has("installUrl") ? jsonObject.getString("installUrl") : "";
            load_url = jsonObject.has("loadUrl") ? jsonObject.getString("loadUrl") : "";
            transact_key = jsonObject.has("transactKey") ? jsonObject.getString("transactKey") : "";
            packagename = jsonObject.has("packageName") ? jsonObject.getString("packageName") : "";
            position = jsonObject.has("position") ? jsonObject.getString("position") : "";
            sort = jsonObject.has("sort") ? jsonObject.getString("sort") : "";
            roomType = jsonObject.has("roomType") ? jsonObject.getString("roomType") : "";
            baseAppId = jsonObject.optString("baseAppId");
            browser = jsonObject.optString("browser");
            lang = jsonObject.optString("lang");
            logo = jsonObject.optString("logo");
            // "appPosition" overrides "position" when present
            if(jsonObject.has("appPosition")){
                position = jsonObject.getString("appPosition");
            }
        } catch (Throwable e) {
            Log.printThrowable(e);
        }
    }

    public static final String POSITION_dialog_inputbox_more = "dialog-inputbox-more";
    public static final String POSITION_dialog_inputbox_above = "dialog-inputbox-above";
    public static final String POSITION_dialog_up_right = "dialog-up-right";
    public static final String ROOM_TYPE_P2P = "0";//单聊
    public String groupId;
}
