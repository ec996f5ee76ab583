/*
 * Clears web view state at three depths: QbSdk's own cache clearing, the cookie and saved-password
 * stores, and a full delete of the app's cache, webview, cache and database folders followed by a
 * cookie wipe. reset and clearUserData combine these steps for two cases. reset keeps cookies and
 * then tells the app lists to reload. clearUserData also drops cookies and stored credentials. The
 * two static exiting flags are process-wide state that setExiting marks for other code to read.
 */
package com.ralreno.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ralreno.oncon.application.AppUtil;
import android.os.Build;

import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebViewDatabase;

import java.io.File;

/**
 * APP 数据清理
 */
public class AppDataHelper {

    /**
     * Names passed to Context.getDir, which keeps them as "app_"-prefixed folders in the app's
     * private data directory; clearAllWebCaches deletes both.
     */
    public static final String CACHE_DIR_NAME = "cache";
    public static final String WEBVIEW_DIR_NAME = "webview";


    /**
     * 清除WEB缓存主要代码
     *
     * @param context
     */
    public static void clearWebViewCache(Context context, boolean isClearCookie) {
        // Hands all the clearing to QbSdk and only logs the elapsed milliseconds; with
        // isClearCookie false, cookies are kept.
        long l = System.currentTimeMillis();
        QbSdk.clearAllWebViewCache(context, isClearCookie);
        Log.print("isClearCookie:" + isClearCookie + ";cost:" + (System.currentTimeMillis() - l));
    }

    /**
     * 清空cookie和用户名密码信息
     *
     * @param context
     */
    public static void clearCookiesAndPasswords(Context context) {
        // Both managers are singletons, so the context only selects the credential database;
        // cookies go first, then the saved form passwords and HTTP-auth passwords.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(null);
        WebViewDatabase.getInstance(context).clearUsernamePassword();
        WebViewDatabase.getInstance(context).clearHttpAuthUsernamePassword();
    }

    /**
     * Deletes the plain cache dir and the getDir folders, then removes cookies. getDir creates a
     * folder when it is missing, so those three exists checks pass and each folder is removed
     * together with its contents.
     */
    public static void clearAllWebCaches(Context context) {
        File dir = new File(context.getCacheDir().getAbsolutePath());
        Log.v(LogConfig.LOG_TAG, "CacheDir path=" + context.getCacheDir().getAbsolutePath());
        File webviewCacheDir = new File(context.getDir(
                AppDataHelper.WEBVIEW_DIR_NAME, 0).getAbsolutePath());
        Log.v(LogConfig.LOG_TAG, "webviewCacheDir path=" + context.getDir(
                AppDataHelper.WEBVIEW_DIR_NAME, 0).getAbsolutePath());
        File cacheDir = new File(context.getDir(CACHE_DIR_NAME, 0)
                .getAbsolutePath());
        Log.v(LogConfig.LOG_TAG, "webviewCacheDir path=" + context.getDir(CACHE_DIR_NAME, 0)
                .getAbsolutePath());
        File database = new File(context.getDir("database", 0)
                .getAbsolutePath());
        Log.v(LogConfig.LOG_TAG, "webviewCacheDir path=" + context.getDir("database", 0)
                .getAbsolutePath());
        if (webviewCacheDir.exists()) {
            deleteRecursively(webviewCacheDir);
        }
        if (dir.exists()) {
            deleteRecursively(dir);
        }
        if (cacheDir.exists()) {
            deleteRecursively(cacheDir);
        }
        if (database.exists()) {
            deleteRecursively(database);
        }
        // Below API 21 the no-argument call is used; newer levels use the callback form with a
        // null callback.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().removeAllCookie();
        } else {
            CookieManager.getInstance().removeAllCookies(null);
        }
    }

    //递归删除 
    public static void deleteRecursively(File file) {
        // Children are deleted before their directory because File.delete fails on a directory
        // that is not empty; delete results are ignored.
        Log.debug(LogConfig.LOG_TAG, "delete file path=" + file.getAbsolutePath());
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteRecursively(files[i]);
                }
            }
            file.delete();
        } else {
            Log.v(LogConfig.LOG_TAG, "delete file no exists " + file.getAbsolutePath());
        }
    }


    /**
     * Marked while the app is being left; toLogin tells whether the login screen follows.
     */
    public static boolean exiting;
    public static boolean exitingToLogin;

    /**
     * Sets both flags together; nothing in this class sets exiting back to false.
     */
    public static void setExiting(Activity activity, boolean toLogin) {
        exiting = true;
        exitingToLogin = toLogin;
    }

    /** The web apps' caches of the current enterprise. */
    public static void clearAppData(Context context) {
        // Passes false, so cookies survive and only cached web content goes.
        clearWebViewCache(context, false);
    }

    /** Tells the app lists to load their data again. */
    public static void reloadAppData(Context context) {
        // Receivers must listen for exactly this action string on the app's local broadcast
        // channel.
        AppUtil.sendAppLocalBroadcast(new Intent("ONCON_MYAPP_CHANGEED"));
    }

    public static void reset(Context context) {
        // Caches are cleared before the reload broadcast, so lists that reload start from empty
        // web caches.
        clearAppData(context);
        reloadAppData(context);
    }

    /** What the last user left in the web views: caches, cookies and saved passwords. */
    public static void clearUserData(Context context) {
        // Clears caches along with cookies, then clearCookiesAndPasswords removes cookies again
        // and also the stored usernames and passwords.
        clearWebViewCache(context, true);
        clearCookiesAndPasswords(context);
    }
}
