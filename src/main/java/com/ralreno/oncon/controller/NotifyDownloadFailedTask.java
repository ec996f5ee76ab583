/*
 * Runs on the UI thread when a temp-file download fails, showing the download-failed toast and
 * then hiding the progress dialog.
 */
package com.ralreno.oncon.controller;

import com.ralreno.oncon.R;

class NotifyDownloadFailedTask implements Runnable {
    final TempFileDownloadListener listener;

    NotifyDownloadFailedTask(TempFileDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.appController.toastToMessage(R.string.download_failed);
        listener.appController.hideProgressDialog();
    }
}
