/*
 * Binds a mobile number by polling. It requests a registration token in bind mode, sends the
 * returned mobile to the controller's handler, then calls requestBindToken every 5 seconds, up to
 * 16 times in all. On success it either binds Weibo or fills the session with the bound mobile and
 * password and posts RetryOneKeyRunnable to log in on the UI thread. Failures are reported through
 * callback as "1" or "-2". Because it sleeps for at least 5 seconds, it blocks whatever thread
 * runs it.
 */
package com.ralreno.oncon.controller;

import android.app.Activity;
import android.content.Context;

import com.ralreno.analytics.AnalyticsAgent;
import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.EventIds;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.activity.BaseRegisterActivity2;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiResult;
import unnamed.UserSession;

class MobileBindPollTask implements Runnable {
    final AccountController controller;
    final UserSession session;
    final boolean forceLogin;
    final BaseRegisterActivity2.ResultCallback callback;
    final boolean weiboBind;

    MobileBindPollTask(AccountController controller, boolean weiboBind, UserSession session, boolean forceLogin, BaseRegisterActivity2.ResultCallback callback) {
        this.controller = controller;
        this.weiboBind = weiboBind;
        this.session = session;
        this.forceLogin = forceLogin;
        this.callback = callback;
    }

    @Override // java.lang.Runnable
    public void run() {
        // maxRetry is a controller field; it is reset here and raised to 15 only if the first bind
        // poll fails.
        this.controller.maxRetry = 0;
        ApiResult requestRegisterToken = this.controller.requestRegisterToken("key_mode_bind");
        // With no login listener nothing is reported, and only the loading dialog is dismissed.
        if (this.controller.getLoginListener() != null) {
            if (requestRegisterToken.isSuccess()) {
                JSONObject tokenJson = (JSONObject) requestRegisterToken.getData();
                try {
                    if (!tokenJson.isNull("mobile")) {
                        String mobile = tokenJson.getString("mobile");
                        if (mobile != null && mobile.length() > 0) {
                            // Message 25 passes the mobile to the controller's handler before
                            // polling starts.
                            this.controller.messageHandler.obtainMessage(25, mobile).sendToTarget();
                            try {
                                // An interrupt is only printed, and the poll goes ahead at once.
                                Thread.sleep(5000L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            ApiResult requestBindToken = this.controller.requestBindToken();
                            if (!requestBindToken.isSuccess()) {
                                this.controller.maxRetry = 15;
                                // Example: if the first poll fails and the fourth loop attempt
                                // succeeds, break exits after 5 attempts and about 25 seconds of
                                // sleeping.
                                for (int i = 0; i < this.controller.maxRetry; i++) {
                                    try {
                                        Thread.sleep(5000L);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    requestBindToken = this.controller.requestBindToken();
                                    if (requestBindToken.isSuccess()) {
                                        break;
                                    }
                                }
                            }
                            if (requestBindToken.isSuccess()) {
                                AnalyticsAgent.onEvent(this.controller.mContext, EventIds.BIND_MOBILE_SUCCESS, null, null);
                                JSONObject bindJson = (JSONObject) requestBindToken.getData();
                                // A successful result with null data does nothing more here apart
                                // from the final dialog dismissal.
                                if (bindJson != null) {
                                    String boundMobile = bindJson.getString("mobile");
                                    if (this.controller.loadingDialog.isShowing()) {
                                        this.controller.loadingDialog.dismiss();
                                    }
                                    if (this.weiboBind) {
                                        this.controller.bindWeibo(boundMobile, requestBindToken);
                                    } else {
                                        // The session is cleared first, so only the bound mobile,
                                        // the password and country code "0086" are set afterward.
                                        this.session.clearSession();
                                        this.session.setMobile(boundMobile);
                                        this.session.setPassword(bindJson.getString("password"));
                                        this.session.setCountryCode("0086");
                                        Context context = this.controller.mContext;
                                        // The one-key login starts only when the context is an
                                        // Activity.
                                        if (context instanceof Activity) {
                                            ((Activity) context).runOnUiThread(new RetryOneKeyRunnable(this));
                                        }
                                    }
                                }
                            } else if ("-2".equals(requestBindToken.getCode())) {
                                // A "-2" from the bind poll is passed on as "-2"; any other
                                // failure is reported as "1".
                                UserSession.getInstance().clearSession();
                                this.callback.onResult("-2", "", this.session);
                            } else {
                                UserSession.getInstance().clearSession();
                                this.callback.onResult("1", "", this.session);
                            }
                        } else {
                            // Reached when the mobile string is empty.
                            AnalyticsAgent.onEvent(this.controller.mContext, EventIds.BIND_MOBILE_FAIL, null, null);
                            this.callback.onResult("1", "", this.session);
                        }
                    } else {
                        // Reached when the token has no mobile or its value is JSON null.
                        AnalyticsAgent.onEvent(this.controller.mContext, EventIds.BIND_MOBILE_FAIL, null, null);
                        this.callback.onResult("1", "", this.session);
                    }
                } catch (JSONException e) {
                    // A JSON error is only logged, and callback is not called.
                    Log.w(AppSettings.LOG_TAG, e.getMessage(), e);
                }
            } else {
                AnalyticsAgent.onEvent(this.controller.mContext, EventIds.BIND_MOBILE_FAIL, null, null);
                // A failed registration token is reported as "-2".
                this.callback.onResult("-2", "", this.session);
            }
        }
        // Runs on every path, including after a JSON error.
        if (this.controller.loadingDialog.isShowing()) {
            this.controller.loadingDialog.dismiss();
        }
    }
}
