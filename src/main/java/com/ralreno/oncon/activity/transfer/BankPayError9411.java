/*
 * Runs on the UI thread after bank pay returns code 9999411. It hides the loading indicator and
 * toasts the server message, and the popup stays dismissed.
 */
package com.ralreno.oncon.activity.transfer;

import android.widget.Toast;

import unnamed.ApiResult;

class BankPayError9411 implements Runnable {

    final BankPayTask task;
    final ApiResult result;

    BankPayError9411(BankPayTask task, ApiResult result) {
        this.task = task;
        this.result = result;
    }

    public void run() {
        task.popup.hideLoading();
        Toast.makeText(task.activity, result.getMessage(), Toast.LENGTH_LONG).show();
    }
}
