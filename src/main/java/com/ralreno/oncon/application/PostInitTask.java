/*
 * Finishes login start-up on the UI thread: hides the dialog LoginInitTask showed, then either
 * opens the main activity or notifies the LISTENER_WEBVIEW callbacks, and in every case finishes
 * the login activity. The main activity opens when web views are disabled or a tab or URL was
 * requested; the activity's class is then stored as the launcher class and
 * AppUtil.copyActivityExtras fills the intent.
 */
package com.ralreno.oncon.application;

import android.content.Intent;
import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.core.util.AppSettings;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.FragmentBaseActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.WebViewCallback;

class PostInitTask implements Runnable {
    final LoginInitTask loginTask;

    PostInitTask(LoginInitTask loginTask) {
        this.loginTask = loginTask;
    }

    @Override
    public void run() {
        try {
            if (loginTask.activity instanceof BaseActivity) {
                BaseActivity ba = (BaseActivity) loginTask.activity;
                ba.hideProgressDialog();
            } else if (loginTask.activity instanceof FragmentBaseActivity) {
                FragmentBaseActivity ba =
                        (FragmentBaseActivity) loginTask.activity;
                ba.hideProgressDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Example: selectedBar "" and openUrl "" with web views enabled run the listeners' onReady
        // and start no activity; selectedBar "msg" alone opens the main activity with that extra.
        if (AppSettings.webViewDisabled
                || !(TextUtils.isEmpty(loginTask.selectedBar)
                && TextUtils.isEmpty(loginTask.openUrl))) {
            MyApplication.getInstance().activityStack
                    .setLauncherClass(loginTask.activity.getClass());
            Intent intent = AppUtil.getMainIntent(loginTask.activity);
            AppUtil.copyActivityExtras(loginTask.activity, intent, loginTask.selectedBar, loginTask.openUrl);
            loginTask.activity.startActivity(intent);
        } else {
            try {
                List objs = new ArrayList();
                objs.addAll(MyApplication.getInstance().getListeners("LISTENER_WEBVIEW"));
                // Null entries are skipped, and one callback's failure is logged without stopping
                // the others.
                for (WebViewCallback ap : (List<WebViewCallback>) objs) {
                    if (ap != null) {
                        try {
                            ap.onReady();
                        } catch (Exception e) {
                            Log.w(AppSettings.TAG, e.getMessage(), e);
                        }
                    }
                }
            } catch (Exception e) {
                Log.w(AppSettings.TAG, e.getMessage(), e);
            }
        }
        loginTask.activity.finish();
    }
}
