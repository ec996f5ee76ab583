/*
 * Worker thread that submits one quick pay request and hands the result back to the UI thread.
 * run() reads payType, the card fields, orderNo and remark from the popup and calls
 * PayApiClient.quickPay synchronously. Unlike bank pay, it sends no account, business or channel
 * fields. The outcome selects one QuickPay Runnable, posted with runOnUiThread.
 */
package com.ralreno.oncon.activity.transfer;

import android.app.Activity;

import unnamed.ApiResult;
import unnamed.PayApiClient;

class QuickPayTask extends Thread {

    final TransferPasswordPopup popup;
    final Activity activity;
    final String password;

    QuickPayTask(TransferPasswordPopup popup, Activity activity, String password) {
        this.popup = popup;
        this.activity = activity;
        this.password = password;
    }

    public void run() {
        PayApiClient client = new PayApiClient(activity);
        // payType "0" takes bankNo, bankAccount and bankCardToken from paymentData, which must be
        // set. Otherwise "B000", "" and "" are sent.
        ApiResult result = client.quickPay(popup.payType, password,
        		"0".equals(popup.payType) ? popup.paymentData.bankNo : "B000",
                "0".equals(popup.payType) ? popup.paymentData.bankAccount : "",
                "0".equals(popup.payType) ? popup.paymentData.bankCardToken	: "",
                popup.orderNo, popup.remark);
        // The order of tests is success, 100802, then the five error codes. Any other code ends in
        // QuickPayFailure.
        if (result.isSuccess()) {
        	activity.runOnUiThread(new QuickPaySuccess(this, result));
        } else if ("100802".equals(result.getCode())) {
        	activity.runOnUiThread(new QuickPayWrongPassword(this));
        } else if ("9999600".equals(result.getCode())) {
        	activity.runOnUiThread(new QuickPayError9600(this, result));
        } else if ("9999433".equals(result.getCode())) {
        	activity.runOnUiThread(new QuickPayError9433(this, result));
        } else if ("9999418".equals(result.getCode())) {
        	activity.runOnUiThread(new QuickPayError9418(this, result));
        } else if ("9999417".equals(result.getCode())) {
        	activity.runOnUiThread(new QuickPayError9417(this, result));
        } else if ("9999411".equals(result.getCode())) {
        	activity.runOnUiThread(new QuickPayError9411(this, result));
        } else {
        	activity.runOnUiThread(new QuickPayFailure(this, result));
        }
    }
}
