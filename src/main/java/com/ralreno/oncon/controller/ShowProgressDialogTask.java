/*
 * Shows the progress dialog with the wait message on the UI thread once the activity listener has
 * received the download's total size.
 */
package com.ralreno.oncon.controller;

import com.ralreno.oncon.R;

class ShowProgressDialogTask implements Runnable {
    final ActivityDownloadListener listener;

    ShowProgressDialogTask(ActivityDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.appController.showProgressDialog(R.string.wait, true);
    }
}
