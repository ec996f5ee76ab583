/*
 * Submits a bank payment off the main thread and routes the outcome back to the UI. run reads
 * order fields from the shared PasswordPopupWindow and calls PayApiClient.bankPay synchronously.
 * Each branch returns after posting, so exactly one Runnable reaches the activity's UI thread:
 * success, wrong password (100802), one of five listed error codes, or a generic failure. Those
 * Runnables reach popup and activity through this thread's fields.
 */
package unnamed;

import android.app.Activity;

import com.ralreno.oncon.application.MyApplication;

class BankPayThread extends Thread {
    final PasswordPopupWindow popup;
    final Activity activity;
    final String passwordInput;

    BankPayThread(PasswordPopupWindow popup, Activity activity, String passwordInput) {
        this.popup = popup;
        this.activity = activity;
        this.passwordInput = passwordInput;
    }

    public void run() {
        // Card fields are sent only when channelType is "0". Any other value, null included, sends
        // "B000", "" and "" for bank number, account and token; for example, channelType "1" sends
        // ("B000", "", "").
        ApiResult apiResult = (new PayApiClient(this.activity))
                .bankPay(
                        MyApplication.getInstance().settings.getMobile(),
                        popup.channelType,
                        passwordInput,
                        ("0".equals(popup.channelType)) ? popup.paymentData.bankNo : "B000",
                        ("0".equals(popup.channelType)) ? popup.paymentData.bankAccount : "",
                        ("0".equals(popup.channelType)) ? popup.paymentData.bankCardToken : "",
                        popup.bizCode,
                        popup.notifyUrl,
                        popup.orderNo,
                        popup.extraData,
                        popup.sessionId,
                        popup.extInfo
                );
        // Success is tested before any code, so a successful result is never routed by its code.
        if (apiResult.isSuccess()) {
            this.activity.runOnUiThread(new BankPaySuccessRunnable(this, apiResult));
            return;
        }
        // Comparing with the constant first means a null code just falls through to the generic
        // failure.
        if ("100802".equals(apiResult.getCode())) {
            this.activity.runOnUiThread(new BankWrongPasswordRunnable(this));
            return;
        }
        if ("9999600".equals(apiResult.getCode())) {
            this.activity.runOnUiThread(new BankErrorCode9999600Runnable(this, apiResult));
            return;
        }
        if ("9999433".equals(apiResult.getCode())) {
            this.activity.runOnUiThread(new BankErrorCode9999433Runnable(this, apiResult));
            return;
        }
        if ("9999418".equals(apiResult.getCode())) {
            this.activity.runOnUiThread(new BankErrorCode9999418Runnable(this, apiResult));
            return;
        }
        if ("9999417".equals(apiResult.getCode())) {
            this.activity.runOnUiThread(new BankErrorCode9999417Runnable(this, apiResult));
            return;
        }
        if ("9999411".equals(apiResult.getCode())) {
            this.activity.runOnUiThread(new BankErrorCode9999411Runnable(this, apiResult));
            return;
        }
        this.activity.runOnUiThread(new BankGenericFailRunnable(this, apiResult));
    }
}
