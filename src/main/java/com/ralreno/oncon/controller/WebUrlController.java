package com.ralreno.oncon.controller;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralreno.core.util.CryptoUtil;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.widget.WebViewUI;
import com.ralreno.oncon.widget.webview.MyWebView;
import com.tencent.smtt.sdk.CookieManager;

import org.json.JSONObject;

import java.net.URLEncoder;

import unnamed.UserSession;

/**
 * Opens web pages of the app: in the web screen or in a given web view. A page of an app that
 * has a transact key gets the user's identity appended, encrypted with that key ("encryptInfo").
 * Also keeps the web views' cookies.
 */
public class WebUrlController {

    private final Context mContext;

    public WebUrlController(Context context) {
        this.mContext = context;
    }

    /** url with params ("a=1&b=2") appended, then suffix. */
    public static String buildUrl(String url, String params, String suffix) {
        if (TextUtils.isEmpty(params)) {
            return url + suffix;
        }
        return url + (url.contains("?") ? "&" : "?") + params + suffix;
    }

    /** url with the user's identity for the app appended, encrypted with its transact key. */
    public static String buildUrl(String url, String transactKey, String enterCode, String enterId, String name) {
        if (TextUtils.isEmpty(transactKey) || TextUtils.isEmpty(url)) {
            return url;
        }
        try {
            JSONObject info = new JSONObject();
            info.put("mobile", UserSession.getInstance().getMobile());
            info.put("username", UserSession.getInstance().getUsername());
            info.put("enter_code", enterCode);
            info.put("enter_id", enterId);
            info.put("name", name);
            info.put("time", System.currentTimeMillis());
            String encrypted = CryptoUtil.encryptEncoded(info.toString(), transactKey);
            return buildUrl(url, "encryptInfo=" + URLEncoder.encode(encrypted, "UTF-8"), "");
        } catch (Exception e) {
            return url;
        }
    }

    public static String resolveUrl(String url, String transactKey, String enterCode) {
        return buildUrl(url, transactKey, enterCode, "", "");
    }

    public static void loadUrlInWebView(MyWebView webView, String url) {
        webView.innerWebView.loadUrl(url);
    }

    public static void loadUrl(MyWebView webView, String url) {
        loadUrlInWebView(webView, url);
    }

    /** Loads url telling the server which app asks (the X-Requested-With header). */
    public static void loadUrlWithHeaders(WebViewUI webView, String url) {
        java.util.HashMap<String, String> headers = new java.util.HashMap<String, String>();
        headers.put("X-Requested-With", webView.getContext().getPackageName());
        webView.loadUrl(url, headers);
    }

    public static void openWebViewActivity(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void openUrlSimple(String url, String title, boolean showTitle) {
        Intent intent = new Intent(mContext, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("hideTitle", showTitle ? "0" : "1");
        if (!(mContext instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
    }

    /**
     * Opens an app's page: in webViewUi when given, else in the web screen, which gets the app,
     * its transact key and the chat it was opened from.
     */
    public void openUrl(String appId, String url, String name, boolean showTitle, String transactKey, String memberName,
                        String groupId, String enterId, WebViewUI webViewUi, boolean hideTitle, String chatId, String chatType) {
        if (webViewUi != null) {
            webViewUi.loadUrl(buildUrl(url, transactKey, "", enterId, memberName));
            return;
        }
        Intent intent = new Intent(mContext, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", showTitle ? name : "");
        intent.putExtra("app_id", appId);
        intent.putExtra("transact_key", transactKey);
        intent.putExtra("hideTitle", hideTitle ? "1" : "0");
        intent.putExtra("groupId", groupId);
        intent.putExtra("chatid", chatId);
        intent.putExtra("chattype", chatType);
        if (!(mContext instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
    }

    public static void clearCookies() {
        CookieManager.getInstance().removeAllCookie();
    }

    public static void setWebCookie(String name, String path, String host, String value) {
        CookieManager manager = CookieManager.getInstance();
        manager.setAcceptCookie(true);
        manager.setCookie(host, name + "=" + value + "; path=" + path);
        manager.flush();
    }

    /** Writes the web views' cookies to storage, so pages opened next see the current session. */
    public static void syncDefaultCookies() {
        CookieManager.getInstance().flush();
    }
}
