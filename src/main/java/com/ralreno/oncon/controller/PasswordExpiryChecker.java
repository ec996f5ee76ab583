package com.ralreno.oncon.controller;

import android.app.Activity;

import com.ralreno.oncon.application.MyApplication;

import org.json.JSONObject;

import unnamed.ApiResult;
import unnamed.UserLoginApi;
import unnamed.UserSession;

/**
 * After login, asks the server whether the user's password has expired (check_userpwd_expire)
 * and, if so, shows the change-password prompt on the screen in front. Not before the time the
 * prompt was last put off to (AccountController.setPwdExpiredPromptDays).
 */
public class PasswordExpiryChecker {

    /** Runs the request on the calling thread; call it off the UI thread. */
    public static void checkPasswordExpiry() {
        if (System.currentTimeMillis() < MyApplication.getInstance().settings.getNextChangePwdPromptTime()) {
            return;
        }
        ApiResult result = new UserLoginApi(MyApplication.getInstance())
                .checkPasswordExpire(UserSession.getInstance().getUsername());
        if (!result.isSuccess() || !(result.getData() instanceof JSONObject)
                || !"1".equals(((JSONObject) result.getData()).optString("expire"))) {
            return;
        }
        final Activity activity = MyApplication.getInstance().activityStack.getTopActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AccountController(activity).showPwdExpiredDialog();
            }
        });
    }
}
