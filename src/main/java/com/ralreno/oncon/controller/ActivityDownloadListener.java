/*
 * Tracks one download in the shared PersonAppData and drives the activity's UI from it. The total
 * size opens a progress dialog, and a failure clears the downloading flag and shows a toast. Each
 * other progress report posts a task that opens the app once the byte count reaches the total.
 */
package com.ralreno.oncon.controller;

import android.app.Activity;

import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.widget.WebViewUI;

import unnamed.DownloadListener;

class ActivityDownloadListener implements DownloadListener {
    final AppController appController;
    final PersonAppData data;
    final Activity activity;
    final MemberData member;
    final WebViewUI webView;

    ActivityDownloadListener(AppController appController, PersonAppData data, Activity activity,
                             MemberData member, WebViewUI webView) {
        this.appController = appController;
        this.data = data;
        this.activity = activity;
        this.member = member;
        this.webView = webView;
    }

    /**
     * Stores the total before any completion check can compare against it, then shows the wait
     * dialog on the UI thread.
     */
    @Override
    public void onMaxSize(String key, int maxSize) {
        data.maxSize = maxSize;
        activity.runOnUiThread(new ShowProgressDialogTask(this));
    }

    @Override
    public void onProgress(String key, int progress, int status) {
        // Status 2 ends the download, and the method returns before touching the byte count, so no
        // completion task is posted.
        if (status == 2) {
            data.isDownloading.set(false);
            appController.getWorkHelper().removeDownload(data.app_install_url);
            activity.runOnUiThread(new DownloadFailedToastTask(this));
            return;
        }

        if (status == 0) {
            data.downloadedSize += progress;
        } else if (status == 1) {
            data.downloadedSize = progress;
        }
        // Example: with maxSize 1000, status 0 chunks of 400 and 600 reach 1000. The flag is
        // cleared only if still set, and the URL is unregistered.
        if (data.downloadedSize >= data.maxSize) {
            data.isDownloading.compareAndSet(true, false);
            appController.getWorkHelper().removeDownload(data.app_install_url);
        }

        activity.runOnUiThread(new DownloadDoneActivityTask(this));
    }
}
