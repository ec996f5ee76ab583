/*
 * A TimerTask whose run, on the Timer's background thread, hands the stored activity, fragment,
 * app id and version to the activity's UI thread through RunDelayedInstallTask.
 */
package com.ralreno.oncon.controller;

import android.app.Activity;

import com.ralreno.oncon.weex.WeexBaseFragment;

import java.util.TimerTask;

class DelayedInstallTask extends TimerTask {
    final AppController appController;
    final Activity activity;
    final WeexBaseFragment fragment;
    final String appId;
    final String appVersion;

    DelayedInstallTask(AppController appController, Activity activity, WeexBaseFragment fragment, String appId, String appVersion) {
        this.appController = appController;
        this.activity = activity;
        this.fragment = fragment;
        this.appId = appId;
        this.appVersion = appVersion;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new RunDelayedInstallTask(this));
    }
}
