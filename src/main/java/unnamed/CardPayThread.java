/*
 * Submits a card payment through PayApiClient.quickPay on a background thread and posts exactly
 * one matching Runnable to the UI thread. The routing is the same as the bank path: success,
 * 100802, five listed codes, then a generic fallback. Only the request differs: no mobile number,
 * bizCode, notifyUrl, sessionId or extInfo is sent.
 */
package unnamed;

import android.app.Activity;

class CardPayThread extends Thread {
    final PasswordPopupWindow popup;
    final Activity activity;
    final String passwordInput;

    CardPayThread(PasswordPopupWindow popup, Activity activity, String passwordInput) {
        this.popup = popup;
        this.activity = activity;
        this.passwordInput = passwordInput;
    }

    public void run() {
        PayApiClient payApiClient = new PayApiClient(this.activity);
        // As in the bank path, card fields come from paymentData only when channelType is "0"; any
        // other value sends "B000" with an empty account and token.
        ApiResult apiResult = payApiClient.quickPay(this.popup.channelType, this.passwordInput, ("0".equals(this.popup.channelType)) ? this.popup.paymentData.bankNo : "B000", ("0".equals(this.popup.channelType)) ? this.popup.paymentData.bankAccount : "", ("0".equals(this.popup.channelType)) ? this.popup.paymentData.bankCardToken : "", this.popup.orderNo, this.popup.extraData);
        if (apiResult.isSuccess()) {
            this.activity.runOnUiThread(new CardPaySuccessRunnable(this, apiResult));
            return;
        }
        if ("100802".equals(apiResult.getCode())) {
            this.activity.runOnUiThread(new CardWrongPasswordRunnable(this));
            return;
        }
        if ("9999600".equals(apiResult.getCode())) {
            this.activity.runOnUiThread(new CardErrorCode9999600Runnable(this, apiResult));
            return;
        }
        if ("9999433".equals(apiResult.getCode())) {
            this.activity.runOnUiThread(new CardErrorCode9999433Runnable(this, apiResult));
            return;
        }
        if ("9999418".equals(apiResult.getCode())) {
            this.activity.runOnUiThread(new CardErrorCode9999418Runnable(this, apiResult));
            return;
        }
        if ("9999417".equals(apiResult.getCode())) {
            this.activity.runOnUiThread(new CardErrorCode9999417Runnable(this, apiResult));
            return;
        }
        if ("9999411".equals(apiResult.getCode())) {
            this.activity.runOnUiThread(new CardErrorCode9999411Runnable(this, apiResult));
            return;
        }
        this.activity.runOnUiThread(new CardGenericFailRunnable(this, apiResult));
    }
}
