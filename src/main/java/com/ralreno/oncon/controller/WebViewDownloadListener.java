/*
 * Follows a download that feeds an app opened in a WebViewUI, keeping size and progress in
 * PersonAppData. The total shows a waiting dialog, a failure clears the downloading flag and
 * toasts, and every other report posts a task that opens the app by id and version once the count
 * reaches the total. UI work goes through the controller's context, which must be an Activity for
 * the casts.
 */
package com.ralreno.oncon.controller;

import android.app.Activity;

import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.widget.WebViewUI;

import unnamed.DownloadListener;

class WebViewDownloadListener implements DownloadListener {
    final AppController appController;
    final PersonAppData data;
    final WebViewUI webView;
    final String appId;
    final String appVersion;

    WebViewDownloadListener(AppController appController, PersonAppData data, WebViewUI webView, String appId, String appVersion) {
        this.appController = appController;
        this.data = data;
        this.webView = webView;
        this.appId = appId;
        this.appVersion = appVersion;
    }

    @Override
    public void onMaxSize(String key, int maxSize) {
        // runOnUiThread runs the task at once when already on the UI thread and queues it
        // otherwise.
        data.maxSize = maxSize;
        ((Activity) appController.mContext).runOnUiThread(new ShowWaitingDialogTask(this));
    }

    @Override
    public void onProgress(String key, int progress, int status) {
        //下载失败
        if (status == 2) {
            // Failure returns early, so neither the byte count nor the completion task is touched.
            data.isDownloading.set(false);
            appController.getWorkHelper().removeDownload(data.app_install_url);
            ((Activity) appController.mContext).runOnUiThread(new DownloadFailedWebViewTask(this));
            return;
        }
        // status 0 reports a chunk, status 1 the total downloaded so far
        if (status == 0) {
            data.downloadedSize += progress;
        } else if (status == 1) {
            data.downloadedSize = progress;
        }
        // Example: maxSize 1000 with chunks of 300, 300 and 400 reaches 1000 and unregisters the
        // URL. A later report finds the flag already false, and compareAndSet leaves it unchanged.
        if (data.downloadedSize >= data.maxSize) {
            data.isDownloading.compareAndSet(true, false);
            appController.getWorkHelper().removeDownload(data.app_install_url);
        }
        ((Activity) appController.mContext).runOnUiThread(new DownloadDoneWebViewTask(this));
    }
}
