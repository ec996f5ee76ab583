/*
 * Worker thread for token-mode payments. run() calls PayApiClient.tokenPay synchronously with the
 * account, payType, password, orderNo, the three extras from setupOrder and remark. It then posts
 * one TokenPay Runnable to the UI thread. Every path out of it reaches the listener, if at all,
 * through onTokenResult.
 */
package com.ralreno.oncon.activity.transfer;

import android.app.Activity;

import com.ralreno.oncon.application.MyApplication;

import unnamed.ApiResult;
import unnamed.PayApiClient;

class TokenPayTask extends Thread {

    final TransferPasswordPopup popup;
    final Activity activity;
    final String password;

    TokenPayTask(TransferPasswordPopup popup, Activity activity, String password) {
        this.popup = popup;
        this.activity = activity;
        this.password = password;
    }

    public void run() {
        PayApiClient client = new PayApiClient(activity);
        // No card fields are sent here, so paymentData is not needed. The extras are null unless
        // setupOrder ran.
        ApiResult result = client.tokenPay(MyApplication.getInstance().settings.getAccount(), popup.payType, password,
                popup.orderNo, popup.extraOne, popup.extraTwo, popup.extraThree, popup.remark);
        // isSuccess is tested first, then 100802, then the five error codes. Anything else goes to
        // TokenPayFailure.
        if (result.isSuccess()) {
        	activity.runOnUiThread(new TokenPaySuccess(this, result));
        } else if ("100802".equals(result.getCode())) {
        	activity.runOnUiThread(new TokenPayWrongPassword(this));
        } else if ("9999600".equals(result.getCode())) {
        	activity.runOnUiThread(new TokenPayError9600(this, result));
        } else if ("9999433".equals(result.getCode())) {
        	activity.runOnUiThread(new TokenPayError9433(this, result));
        } else if ("9999418".equals(result.getCode())) {
        	activity.runOnUiThread(new TokenPayError9418(this, result));
        } else if ("9999417".equals(result.getCode())) {
        	activity.runOnUiThread(new TokenPayError9417(this, result));
        } else if ("9999411".equals(result.getCode())) {
        	activity.runOnUiThread(new TokenPayError9411(this, result));
        } else {
        	activity.runOnUiThread(new TokenPayFailure(this, result));
        }
    }
}
