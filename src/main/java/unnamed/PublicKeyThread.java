/*
 * First step of the encrypted payment: fetches the public key off the main thread, then posts
 * DecryptAndPayRunnable on success or KeyFetchFailRunnable otherwise, both on the UI thread.
 */
package unnamed;

import android.app.Activity;

class PublicKeyThread extends Thread {
    final PasswordPopupWindow popup;
    final Activity activity;
    final String passwordInput;

    PublicKeyThread(PasswordPopupWindow popup, Activity activity, String passwordInput) {
        this.popup = popup;
        this.activity = activity;
        this.passwordInput = passwordInput;
    }

    public void run() {
        PayApiClient payApiClient = new PayApiClient(this.activity);
        ApiResult apiResult = payApiClient.fetchPublicKey();
        if (apiResult.isSuccess()) {
            this.activity.runOnUiThread(new DecryptAndPayRunnable(this, apiResult));
            return;
        }
        this.activity.runOnUiThread(new KeyFetchFailRunnable(this));
    }
}
