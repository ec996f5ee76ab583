/*
 * Runs the balance payment through PayApiClient.tokenPay on a background thread, then posts
 * exactly one Runnable to the UI thread. The choices are success, 100802, five listed codes, or a
 * generic failure. Its Runnables report through onFinish and requestResultJson instead of
 * onResult.
 */
package unnamed;

import android.app.Activity;

import com.ralreno.oncon.application.MyApplication;

class PayRequestThread extends Thread {
    final PasswordPopupWindow popup;
    final Activity activity;
    final String passwordInput;

    PayRequestThread(PasswordPopupWindow popup, Activity activity, String passwordInput) {
        this.popup = popup;
        this.activity = activity;
        this.passwordInput = passwordInput;
    }

    public void run() {
        PayApiClient payApiClient = new PayApiClient(this.activity);
        // No card fields are sent on this path; serviceCode, payMode and remark come from
        // setAccountInfo, and channelType and orderNo come from whichever setter ran last.
        ApiResult apiResult = payApiClient.tokenPay(MyApplication.getInstance().settings.getMobile(), this.popup.channelType, this.passwordInput, this.popup.orderNo, this.popup.serviceCode, this.popup.payMode, this.popup.remark, this.popup.extraData);
        // Success is tested first, and each branch returns, so later code checks never run after a
        // match.
        if (apiResult.isSuccess()) {
            this.activity.runOnUiThread(new PaySuccessRunnable(this, apiResult));
            return;
        }
        if ("100802".equals(apiResult.getCode())) {
            this.activity.runOnUiThread(new WrongPasswordRunnable(this));
            return;
        }
        if ("9999600".equals(apiResult.getCode())) {
            this.activity.runOnUiThread(new ErrorCode9999600Runnable(this, apiResult));
            return;
        }
        if ("9999433".equals(apiResult.getCode())) {
            this.activity.runOnUiThread(new ErrorCode9999433Runnable(this, apiResult));
            return;
        }
        if ("9999418".equals(apiResult.getCode())) {
            this.activity.runOnUiThread(new ErrorCode9999418Runnable(this, apiResult));
            return;
        }
        if ("9999417".equals(apiResult.getCode())) {
            this.activity.runOnUiThread(new ErrorCode9999417Runnable(this, apiResult));
            return;
        }
        if ("9999411".equals(apiResult.getCode())) {
            this.activity.runOnUiThread(new ErrorCode9999411Runnable(this, apiResult));
            return;
        }
        this.activity.runOnUiThread(new GenericFailRunnable(this, apiResult));
    }
}
