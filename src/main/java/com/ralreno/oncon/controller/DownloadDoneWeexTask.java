/*
 * Runs on the UI thread after each progress report, and once downloadedSize reaches maxSize it
 * hides the dialog and opens the app in the Weex fragment.
 */
package com.ralreno.oncon.controller;

class DownloadDoneWeexTask implements Runnable {
    final WeexDownloadListener listener;

    DownloadDoneWeexTask(WeexDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener.data.downloadedSize >= listener.data.maxSize) {
            listener.appController.hideProgressDialog();
            listener.appController.openApp(listener.data, listener.member, null, listener.fragment);
        }
    }
}
