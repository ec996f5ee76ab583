/*
 * Obtains a single sign-on ticket and installs it as a web cookie for the page. Parameters are
 * read and defaulted on the calling thread, and update "1" first empties the cached
 * AppSettings.ticket. A worker thread resolves the login URL and calls SsoLoginUtil.login, then
 * clears web cookies and sets one holding AppSettings.ticket for the login URL's host. The reply
 * is sent on the UI thread with status "1" once the worker has run, and cookiesStatus tells
 * whether the login and cookie steps succeeded.
 */
package com.ralreno.core.util.js.handler;

import android.app.Activity;
import android.text.TextUtils;

import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.CryptoUtil;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.SsoLoginUtil;
import com.ralreno.oncon.controller.WebUrlController;

import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class SSOTicketInfoJSHandler extends BaseJSHandler {

    @Override
    public void deal() throws JSONException {
        //解析数据
        final JSONObject err = new JSONObject();

        try {

            JSONObject params = req.getJSONObject("params");

            // Absent keys default to empty strings, except update, which defaults to "0". The
            // cookie name and path also fall back to the SsoLoginUtil defaults when they are
            // present but empty.
            final String service = params.has("service") ? params.getString("service") : "";
            final String loginat = params.has("loginat") ? params.getString("loginat") : "";
            final String update = params.has("update") ? params.getString("update") : "0";
            final String cookiesName = params.has("cookiesName") && !TextUtils.isEmpty(params.getString("cookiesName")) ? params.getString("cookiesName") : SsoLoginUtil.defaultCookiesName;
            final String cookiesPath = params.has("cookiesPath") && !TextUtils.isEmpty(params.getString("cookiesPath")) ? params.getString("cookiesPath") : SsoLoginUtil.defaultCookiesPath;
            final String url = params.has("url") && !TextUtils.isEmpty(params.getString("url")) ? params.getString("url") : "";

            final String sign = params.has("sign") ? params.getString("sign") : "";

            // Any other update value, including the default "0", keeps the current cached ticket.
            if(TextUtils.equals("1",update)){
                AppSettings.ticket = "";//清空ticket
            }

            new Thread() {
                @Override
                public void run() {
                    try{
                        // A non-empty url parameter is decrypted with AppSettings.urlKey. If it is
                        // empty, or decrypts to an empty string, the default login URL is used.
                        String am = url;
                        if(!TextUtils.isEmpty(am))
                            am = CryptoUtil.decrypt(am, AppSettings.urlKey);
                        if(TextUtils.isEmpty(am))
                            am = SsoLoginUtil.defaultLoginUrl;

                        // The cookie is scoped to the host of the resolved login URL. A malformed
                        // URL throws here and leads to the cookiesStatus "0" reply.
                        URL amUrl=new URL(am);
                        final String host=amUrl.getHost();
                        SsoLoginUtil.login(am,loginat,service,sign);

                        // The cookie write comes after login, so it reads AppSettings.ticket as it
                        // stands once SsoLoginUtil.login has returned.
                        WebUrlController.clearCookies();
                        WebUrlController.setWebCookie(cookiesName, cookiesPath,host, AppSettings.ticket);

                        ((Activity)webView.getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    err.put("status", "1");
                                    err.put("cookiesStatus", "1");
                                    returnResNew(err);
                                } catch (Throwable e) {
                                    Log.error(e);
                                }
                            }
                        });

                    } catch (Throwable e) {
                        Log.error(e);
                        ((Activity) webView.getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Status stays "1" even on failure, so the page must check for
                                    // cookiesStatus "0" to detect a failed login or cookie step.
                                    err.put("status", "1");
                                    err.put("cookiesStatus", "0");
                                    returnResNew(err);
                                } catch (Throwable e) {
                                    Log.error(e);
                                }
                            }
                        });


                    }
                }
            }.start();

        }catch (Throwable error){
            // Reached only when reading parameters on the calling thread fails, for example when
            // params is missing; no worker is started.
            err.put("status", "0");
            returnResNew( err);
        }
    }

}
