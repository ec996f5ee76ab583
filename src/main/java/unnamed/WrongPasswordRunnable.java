/*
 * Handles code 100802 for balance payments: hides loading, toasts the localized wrong-password
 * text, and reopens the popup for re-entry.
 */
package unnamed;

import android.widget.Toast;

import com.ralreno.oncon.R;

class WrongPasswordRunnable implements Runnable {
    final PayRequestThread thread;

    WrongPasswordRunnable(PayRequestThread thread) {
        this.thread = thread;
    }

    public void run() {
        this.thread.popup.hideLoading();
        Toast.makeText(this.thread.activity, this.thread.popup.context.getResources().getString(R.string.pay_wrong_password), Toast.LENGTH_LONG).show();
        this.thread.popup.resetAndShow();
    }
}
