/*
 * Runs on the UI thread after bank pay returns code 9999418. It hides loading, toasts the server
 * message, then puts the password popup back at its last position.
 */
package com.ralreno.oncon.activity.transfer;

import android.widget.Toast;

import unnamed.ApiResult;

class BankPayError9418 implements Runnable {

    final BankPayTask task;
    final ApiResult result;

    BankPayError9418(BankPayTask task, ApiResult result) {
        this.task = task;
        this.result = result;
    }

    public void run() {
        task.popup.hideLoading();
        Toast.makeText(task.activity, result.getMessage(), Toast.LENGTH_LONG).show();
        task.popup.reshowPopup();
    }
}
