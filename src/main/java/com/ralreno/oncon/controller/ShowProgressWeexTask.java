/*
 * Shows the progress dialog with the wait message on the UI thread once the Weex listener has
 * received the total size.
 */
package com.ralreno.oncon.controller;

import com.ralreno.oncon.R;

class ShowProgressWeexTask implements Runnable {
    final WeexDownloadListener listener;

    ShowProgressWeexTask(WeexDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.appController.showProgressDialog(R.string.wait, true);
    }
}
