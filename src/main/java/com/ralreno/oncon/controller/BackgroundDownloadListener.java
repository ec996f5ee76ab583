/*
 * Records a download's total and progress in PersonAppData without showing a dialog of its own.
 * Results go to the UI thread through the controller's context, which is cast to Activity and so
 * must be one.
 */
package com.ralreno.oncon.controller;

import android.app.Activity;

import com.ralreno.oncon.data.PersonAppData;

import unnamed.DownloadListener;

class BackgroundDownloadListener implements DownloadListener {
    final AppController appController;
    final PersonAppData data;

    BackgroundDownloadListener(AppController appController, PersonAppData data) {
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
            // On failure the flag is set to false unconditionally and the URL is unregistered
            // before the toast task is posted.
            data.isDownloading.set(false);
            appController.getWorkHelper().removeDownload(data.app_install_url);
            ((Activity) appController.mContext).runOnUiThread(new BackgroundDownloadFailedTask(this));
            return;
        }
        if (status == 0) {
            data.downloadedSize += progress;
        } else if (status == 1) {
            data.downloadedSize = progress;
        }
        // Reaching the total clears the flag only if it is still set. The rename task is posted on
        // every callback and rechecks the size itself.
        if (data.downloadedSize >= data.maxSize) {
            data.isDownloading.compareAndSet(true, false);
            appController.getWorkHelper().removeDownload(data.app_install_url);
        }

        ((Activity) appController.mContext).runOnUiThread(new BackgroundRenameTask(this));
    }
}
