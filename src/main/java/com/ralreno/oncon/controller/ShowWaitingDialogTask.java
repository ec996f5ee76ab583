/*
 * Shows the progress dialog with the waiting message on the UI thread once the web-view listener
 * has received the total size.
 */
package com.ralreno.oncon.controller;

import com.ralreno.oncon.R;

class ShowWaitingDialogTask implements Runnable {
    final WebViewDownloadListener listener;

    ShowWaitingDialogTask(WebViewDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.appController.showProgressDialog(R.string.waiting, true);
    }
}
