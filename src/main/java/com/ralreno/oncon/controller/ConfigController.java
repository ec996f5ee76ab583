package com.ralreno.oncon.controller;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * The platform settings that the server sends (ConfigRefreshHelper.refreshMetadata): key to
 * value, mostly page URLs and titles, some with ${name} placeholders. Kept in preferences, so
 * the last ones stay known after a restart.
 */
public class ConfigController {

    private static ConfigController instance;
    private final SharedPreferences prefs;

    private ConfigController(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("platform_config", Context.MODE_PRIVATE);
    }

    public static synchronized ConfigController getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigController(context);
        }
        return instance;
    }

    /** Replaces the stored settings with the server's. */
    public void applyConfig(Map config) {
        SharedPreferences.Editor editor = prefs.edit().clear();
        for (Object key : config.keySet()) {
            Object value = config.get(key);
            editor.putString(String.valueOf(key), value == null ? "" : String.valueOf(value));
        }
        editor.apply();
    }

    /** The setting's value, or "" when the server sent none. */
    public String getValue(String key) {
        return prefs.getString(key, "");
    }

    public String getString(String key) {
        return getValue(key);
    }

    public String getConfig(String key) {
        return getValue(key);
    }

    public String getUrl(String key) {
        return getValue(key);
    }

    /** Puts each value of params in place of ${key} in text; a missing value becomes def. */
    public String replaceParams(String text, Map<String, String> params, String def) {
        if (text == null) {
            return "";
        }
        for (Map.Entry<String, String> e : params.entrySet()) {
            text = text.replace("${" + e.getKey() + "}", e.getValue() == null ? def : e.getValue());
        }
        return text;
    }
}
