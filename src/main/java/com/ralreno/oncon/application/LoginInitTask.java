/*
 * Runs the post-login start-up on a worker thread. After a 100 ms pause it posts a non-cancellable
 * "prepare data" dialog to the activity's UI thread, then calls AppUtil's MyService stop, IM
 * login, live room, polling, group sync, SIP and incremental contact sync one after another on
 * this thread. It ends by posting a PostInitTask, which reads this task's activity, selectedBar
 * and openUrl fields.
 */
package com.ralreno.oncon.application;

import android.app.Activity;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.FragmentBaseActivity;

class LoginInitTask implements Runnable {
    final Activity activity;
    final String selectedBar;
    final String openUrl;

    LoginInitTask(Activity activity, String selectedBar, String openUrl) {
        this.activity = activity;
        this.selectedBar = selectedBar;
        this.openUrl = openUrl;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (activity instanceof BaseActivity) {
                        BaseActivity ba = (BaseActivity) activity;
                        ba.showProgressDialog(
                                R.string.prepare_data,
                                false);
                    } else if (activity instanceof FragmentBaseActivity) {
                        FragmentBaseActivity ba =
                                (FragmentBaseActivity) activity;
                        ba.showProgressDialog(
                                R.string.prepare_data,
                                false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Each step applies its own gates (needsSyncCheck, a set mobile, feature flags), so some
        // of these calls may do nothing.
        AppUtil.stopMyService();
        AppUtil.loginIm();
        AppUtil.initNvService();
        AppUtil.startPollingService();
        AppUtil.syncGroups();
        AppUtil.initSipUi();
        Log.print("AppUtil.initAppAfterLoginSuccess 调用同步通讯录");
        AppUtil.syncMessagesIncremental();
        activity.runOnUiThread(new PostInitTask(this));
    }
}
