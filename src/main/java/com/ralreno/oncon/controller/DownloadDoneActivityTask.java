/*
 * Runs on the UI thread after each progress report, and only when downloadedSize has reached
 * maxSize does it hide the dialog and check and open the app.
 */
package com.ralreno.oncon.controller;

class DownloadDoneActivityTask implements Runnable {
    final ActivityDownloadListener listener;

    DownloadDoneActivityTask(ActivityDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener.data.downloadedSize >= listener.data.maxSize) {
            listener.appController.hideProgressDialog();
            listener.appController.checkAndOpenApp(listener.data, listener.member, null, listener.webView);
        }
    }
}
