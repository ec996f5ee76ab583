/*
 * Runs on the UI thread after quick pay returns code 9999418. It hides loading, toasts the server
 * message, then puts the password popup back at its last position.
 */
package com.ralreno.oncon.activity.transfer;

import android.widget.Toast;

import unnamed.ApiResult;

class QuickPayError9418 implements Runnable {

    final QuickPayTask task;
    final ApiResult result;

    QuickPayError9418(QuickPayTask task, ApiResult result) {
        this.task = task;
        this.result = result;
    }

    public void run() {
        task.popup.hideLoading();
        Toast.makeText(task.activity, result.getMessage(), Toast.LENGTH_LONG).show();
        task.popup.reshowPopup();
    }
}
