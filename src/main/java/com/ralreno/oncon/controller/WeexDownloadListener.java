/*
 * Follows a download that feeds an app opened in a Weex fragment, keeping size and progress in
 * PersonAppData. The total shows a progress dialog on the given activity's UI thread, and a
 * failure clears the flag, unregisters the URL and toasts. Every other report posts
 * DownloadDoneWeexTask, which opens the app once the count reaches the total.
 */
package com.ralreno.oncon.controller;

import android.app.Activity;

import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.weex.WeexBaseFragment;

import unnamed.DownloadListener;

class WeexDownloadListener implements DownloadListener {
    final AppController appController;
    final PersonAppData data;
    final Activity activity;
    final MemberData member;
    final WeexBaseFragment fragment;

    WeexDownloadListener(AppController appController, PersonAppData data, Activity activity,
                         MemberData member, WeexBaseFragment fragment) {
        this.appController = appController;
        this.data = data;
        this.activity = activity;
        this.member = member;
        this.fragment = fragment;
    }

    @Override
    public void onMaxSize(String key, int maxSize) {
        // The total must be stored before progress arrives, since completion is judged by
        // comparing downloadedSize against it.
        data.maxSize = maxSize;
        activity.runOnUiThread(new ShowProgressWeexTask(this));
    }

    @Override
    public void onProgress(String key, int progress, int status) {
        //下载失败
        if (status == 2) {
            // Status 2 is the failure case: the flag is cleared unconditionally and the method
            // returns before any completion task is posted.
            data.isDownloading.set(false);
            appController.getWorkHelper().removeDownload(data.app_install_url);
            activity.runOnUiThread(new DownloadFailedWeexTask(this));
            return;
        }
        if (status == 0) {
            data.downloadedSize += progress;
        } else if (status == 1) {
            data.downloadedSize = progress;
        }
        // Example: with maxSize 800, status 0 chunks of 500 and 300 reach 800. A status 1 report
        // of 800 would set the same count directly.
        if (data.downloadedSize >= data.maxSize) {
            data.isDownloading.compareAndSet(true, false);
            appController.getWorkHelper().removeDownload(data.app_install_url);
        }
        activity.runOnUiThread(new DownloadDoneWeexTask(this));
    }
}
