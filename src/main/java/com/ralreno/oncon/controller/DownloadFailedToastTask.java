/*
 * Runs on the UI thread when an activity-driven download fails, showing the download-failed toast
 * before hiding the progress dialog.
 */
package com.ralreno.oncon.controller;

import com.ralreno.oncon.R;

class DownloadFailedToastTask implements Runnable {
    final ActivityDownloadListener listener;

    DownloadFailedToastTask(ActivityDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.appController.toastToMessage(R.string.download_failed);
        listener.appController.hideProgressDialog();
    }
}
