/*
 * Runs on the UI thread after a background download fails, showing the download-failed toast and
 * then closing the progress dialog.
 */
package com.ralreno.oncon.controller;

import com.ralreno.oncon.R;

class BackgroundDownloadFailedTask implements Runnable {
    final BackgroundDownloadListener listener;

    BackgroundDownloadFailedTask(BackgroundDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.appController.toastToMessage(R.string.download_failed);
        listener.appController.hideProgressDialog();
    }
}
