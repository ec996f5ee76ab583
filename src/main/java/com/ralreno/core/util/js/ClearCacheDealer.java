package com.ralreno.core.util.js;

import android.content.Context;

import com.ralreno.core.util.AppDataHelper;
import com.ralreno.core.util.Log;

/**
 * Clears the caches of the web pages. A product may name its own cleaner class, a subclass of
 * this one; without it, the web views' caches, cookies and saved passwords are cleared.
 */
public class ClearCacheDealer {
    protected Context context;

    public static ClearCacheDealer getInstance(String className) {
        try {
            return (ClearCacheDealer) Class.forName(className).newInstance();
        } catch (Throwable e) {
            Log.info("ClearCacheDealer " + className + " not present, the web caches are cleared");
            return new ClearCacheDealer();
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void dealCache() {
        AppDataHelper.clearAllWebCaches(context);
        AppDataHelper.clearCookiesAndPasswords(context);
    }
}
