package com.ralreno.oncon.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralreno.core.util.CryptoUtil;
import com.ralreno.oncon.application.MyApplication;

import unnamed.ApiResult;
import unnamed.ConfigApi;

/**
 * The keys the server hands out by type (ConfigRefreshHelper saves type "1"); passwords are sent
 * AES-encrypted with the type "1" key and Base64-encoded ("aesbase64").
 */
public class SecretKeyStore {

    private static final String TYPE_PASSWORD = "1";
    private static SecretKeyStore instance;
    private final SharedPreferences prefs;

    private SecretKeyStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("secret_keys", Context.MODE_PRIVATE);
    }

    public static synchronized SecretKeyStore getInstance(Context context) {
        if (instance == null) {
            instance = new SecretKeyStore(context);
        }
        return instance;
    }

    public void saveKey(String type, String key) {
        prefs.edit().putString(type, key).apply();
    }

    public String getKey(String type) {
        return prefs.getString(type, "");
    }

    /** Call it off the UI thread: with no key yet (it is fetched at start and after login) it asks the server first. */
    public static String encryptToBase64(String text) {
        SecretKeyStore store = getInstance(MyApplication.getInstance());
        if (store.getKey(TYPE_PASSWORD).isEmpty()) {
            ApiResult result = new ConfigApi(MyApplication.getInstance()).queryByType(TYPE_PASSWORD);
            if (result.isSuccess() && result.getResult() instanceof String) {
                store.saveKey(TYPE_PASSWORD, (String) result.getResult());
            }
        }
        return CryptoUtil.encryptEncoded(text, store.getKey(TYPE_PASSWORD));
    }

    public static String encrypt(String text) {
        return encryptToBase64(text);
    }
}
