/*
 * Runs on the UI thread for code 100802 from token pay. It hides loading, toasts the localized
 * pay_wrong_password text and reshows the popup.
 */
package com.ralreno.oncon.activity.transfer;

import android.widget.Toast;

import com.ralreno.oncon.R;

/**密码错误**/
class TokenPayWrongPassword implements Runnable {

    final TokenPayTask task;

    TokenPayWrongPassword(TokenPayTask task) {
        this.task = task;
    }

    public void run() {
        task.popup.hideLoading();
        Toast.makeText(task.activity, task.popup.context.getResources().getString(R.string.pay_wrong_password),
                Toast.LENGTH_LONG).show();
        task.popup.reshowPopup();
    }
}
