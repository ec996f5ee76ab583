/*
 * Runs on the UI thread after each progress report, and only once the byte count reaches the total
 * does it hide the dialog and open the app by id and version in the web view.
 */
package com.ralreno.oncon.controller;

class DownloadDoneWebViewTask implements Runnable {
    final WebViewDownloadListener listener;

    DownloadDoneWebViewTask(WebViewDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener.data.downloadedSize >= listener.data.maxSize) {
            listener.appController.hideProgressDialog();
            listener.appController.openAppInWebView(listener.webView, listener.appId, listener.appVersion);
        }
    }
}
