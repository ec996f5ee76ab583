/*
 * Holds app-wide IM settings: a few static switches that other code reads directly, plus
 * per-instance push and app keys that loadConfig fills from the application's manifest meta-data.
 * getInstance hands out one lazily created object. loadConfig must run on that object
 * (OnconIMCore.init does this) before its instance fields hold anything but their empty-string
 * defaults. Each key is read in its own try block, so one bad entry only logs and the remaining
 * keys still load.
 */
package com.ralreno.oncon.api.core.im.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.ralreno.core.util.Log;

/**
 * 配置管理类
 *
 */
public class IMConfig {

    //true时只处理push消息
    public static boolean ONLY_DEAL_PUSH_MSG = false;

    //是否使用wss，true只能使用wss
    public static boolean USE_SSL = true;

    //华为集成
    public String HUAWEI_APPID = "";
    //第三方推送集成
    public String XIAOMI_APPID = "";
    public String XIAOMI_APPKEY = "";

    public String OPPO_APPID = "";
    public String OPPO_APPKEY = "";
    public String OPPO_APPSECRET = "";

    public String VIVO_APPID = "";
    public String HONOR_APPID = "";

    //google FB用户id
    public static String USE_GOOGLE_FIREBASE_ID = "";
    public static String USE_GOOGLE_FIREBASE_TOKEN = "";
    public static boolean USE_GOOGLE_FIREBASE = false;


    /**
     * Created on the first getInstance call and reused after that; nothing resets it.
     */
    private static IMConfig instance;
    //appkey
    public String APPKEY = "";
    //appid
    public String ONCON_APPID = "";

    public static IMConfig getInstance() {
        if (instance == null)
            instance = new IMConfig();
        return instance;
    }

    /**
     * Returns true whenever it does not throw. The two failures it cannot recover from, an unknown
     * package and absent meta-data, surface as RuntimeException, which OnconIMCore.init catches,
     * so its hasInit stays false.
     */
    public boolean loadConfig(Context context) {
        String pkg = context.getPackageName();
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo appInfo;
        try {
            appInfo = packageManager.getApplicationInfo(pkg, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Log.v("conf", e.getMessage());
            throw new RuntimeException("找不到ApplicationInfo");
        }
        if (appInfo.metaData == null) {
            throw new RuntimeException("请确认meta属性写在清单文件里的application节点以内");
        }
        Bundle metaData = appInfo.metaData;
        try {
            // Bundle.getString yields null for a missing key, so after this call a field can hold
            // null rather than its initial empty string.
            APPKEY = metaData.getString("ONCONIM_APPKEY");
        } catch (Throwable e) {
            Log.error(e);
        }
        try {
            XIAOMI_APPID = metaData.getString("xiaomi_appid");
        } catch (Throwable e) {
            Log.error(e);
        }
        try {
            XIAOMI_APPKEY = metaData.getString("xiaomi_appkey");
        } catch (Throwable e) {
            Log.error(e);
        }
        try {
            HUAWEI_APPID = metaData.getString("huawei_appid");
        } catch (Throwable e) {
            Log.error(e);
        }
        try {
            OPPO_APPID = metaData.getString("oppo_appid");
        } catch (Throwable e) {
            Log.error(e);
        }
        try {
            OPPO_APPKEY = metaData.getString("oppo_appkey");
        } catch (Throwable e) {
            Log.error(e);
        }
        try {
            OPPO_APPSECRET = metaData.getString("oppo_appsecret");
        } catch (Throwable e) {
            Log.error(e);
        }
        try {
            VIVO_APPID = metaData.getString("vivo_appid");
        } catch (Throwable e) {
            Log.error(e);
        }
        try {
            // The presence check matters because getInt returns 0 for a missing key; without it an
            // absent entry would become "0" instead of "". A stored int such as 12345 becomes the
            // text "12345".
            if (metaData.get("com.hihonor.push.app_id") == null) {
                HONOR_APPID = "";
            } else {
                HONOR_APPID = metaData.getInt("com.hihonor.push.app_id") + "";
            }
        } catch (Throwable e) {
            Log.error(e);
        }
        try {
            ONCON_APPID = metaData.getString("oncon_appid");
        } catch (Throwable e) {
            e.printStackTrace();
        }


        return true;
    }


    /**
     * Each constant carries a fixed string code read through getValue: PRODUCT gives "0" and DEBUG
     * gives "1".
     */
    public static enum Sandbox {

        PRODUCT("0"), DEBUG("1");
        private String value;

        private Sandbox(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Same pattern as Sandbox: OPEN maps to "0" and CLOSE to "1".
     */
    public static enum Ntfyopen {

        OPEN("0"), CLOSE("1");
        private String value;

        private Ntfyopen(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
