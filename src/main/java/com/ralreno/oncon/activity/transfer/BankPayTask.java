/*
 * Worker thread that submits one bank pay request and routes the outcome back to the UI thread.
 * run() reads the popup's order fields and calls PayApiClient.bankPay synchronously. It then picks
 * exactly one Runnable: success first, then code 100802 for a wrong password, then five specific
 * error codes, else the generic failure. Each Runnable is posted with runOnUiThread because it
 * touches views and the listener.
 */
package com.ralreno.oncon.activity.transfer;

import android.app.Activity;

import com.ralreno.oncon.application.MyApplication;

import unnamed.ApiResult;
import unnamed.PayApiClient;

class BankPayTask extends Thread {

    final TransferPasswordPopup popup;
    final Activity activity;
    final String password;

    BankPayTask(TransferPasswordPopup popup, Activity activity, String password) {
        this.popup = popup;
        this.activity = activity;
        this.password = password;
    }

    public void run() {
        PayApiClient client = new PayApiClient(activity);
        // With payType "0" the bank number, account and card token come from paymentData, which
        // must then be set. Any other payType sends "B000", "" and "". For example, payType "1"
        // sends bank "B000", account "" and token "".
        ApiResult result = client.bankPay(MyApplication.getInstance().settings.getAccount(),
                popup.payType, password,
                "0".equals(popup.payType) ? popup.paymentData.bankNo : "B000",
                "0".equals(popup.payType) ? popup.paymentData.bankAccount : "",
                "0".equals(popup.payType) ? popup.paymentData.bankCardToken	: "",
                popup.bizCode, popup.bizType, popup.orderNo, popup.remark,
                popup.channel, popup.channelExtra);
        // isSuccess is tested before any code, so the codes only decide which failure handler
        // runs.
        if (result.isSuccess()) {
        	activity.runOnUiThread(new BankPaySuccess(this, result));
        } else if ("100802".equals(result.getCode())) {
        	activity.runOnUiThread(new BankPayWrongPassword(this));
        } else if ("9999600".equals(result.getCode())) {
        	activity.runOnUiThread(new BankPayError9600(this, result));
        } else if ("9999433".equals(result.getCode())) {
        	activity.runOnUiThread(new BankPayError9433(this, result));
        } else if ("9999418".equals(result.getCode())) {
        	activity.runOnUiThread(new BankPayError9418(this, result));
        } else if ("9999417".equals(result.getCode())) {
        	activity.runOnUiThread(new BankPayError9417(this, result));
        } else if ("9999411".equals(result.getCode())) {
        	activity.runOnUiThread(new BankPayError9411(this, result));
        } else {
        	activity.runOnUiThread(new BankPayFailure(this, result));
        }
    }
}
