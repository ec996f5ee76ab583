/*
 * Follows a download written to a temporary file, keeping the total and running byte count in
 * PersonAppData. Each progress report posts RenameTempFileTask to the UI thread of the
 * controller's context, cast to Activity, and that task renames the file once the count meets the
 * total. A failure status instead clears the flag, unregisters the URL and posts the failure
 * toast.
 */
package com.ralreno.oncon.controller;

import android.app.Activity;

import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.data.PersonAppData;

import unnamed.DownloadListener;

class TempFileDownloadListener implements DownloadListener {
    final AppController appController;
    final PersonAppData data;

    TempFileDownloadListener(AppController appController, PersonAppData data) {
        this.appController = appController;
        this.data = data;
    }

    @Override
    public void onMaxSize(String key, int maxSize) {
        data.maxSize = maxSize;
    }

    @Override
    public void onProgress(String key, int progress, int status) {
        //下载失败
        if (status == 2) {
            // The flag is cleared unconditionally here, unlike the compareAndSet on completion.
            data.isDownloading.set(false);
            appController.getWorkHelper().removeDownload(data.app_install_url);
            ((Activity) appController.mContext).runOnUiThread(new NotifyDownloadFailedTask(this));
            return;
        }

        if (status == 0) {
            data.downloadedSize += progress;
        } else if (status == 1) {
            data.downloadedSize = progress;
        }
        // Example: with maxSize 500, a status 1 report of 500 sets the count to 500, which meets
        // the total and unregisters the URL.
        if (data.downloadedSize >= data.maxSize) {
            data.isDownloading.compareAndSet(true, false);
            appController.getWorkHelper().removeDownload(data.app_install_url);
            Log.v(AppSettings.LOG_TAG, "下载完成 ---- " + System.currentTimeMillis());
        }
        ((Activity) appController.mContext).runOnUiThread(new RenameTempFileTask(this));
    }
}
