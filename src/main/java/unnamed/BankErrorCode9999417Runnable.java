/*
 * UI-thread handler for bank payment code 9999417: hides the loading indicator, toasts the
 * server's message, then reopens the password popup through resetAndShow for another try.
 */
package unnamed;

import android.widget.Toast;

class BankErrorCode9999417Runnable implements Runnable {
    final BankPayThread thread;
    final ApiResult apiResult;

    BankErrorCode9999417Runnable(BankPayThread thread, ApiResult apiResult) {
        this.thread = thread;
        this.apiResult = apiResult;
    }

    public void run() {
        this.thread.popup.hideLoading();
        Toast.makeText(this.thread.activity, this.apiResult.getMessage(), Toast.LENGTH_LONG).show();
        this.thread.popup.resetAndShow();
    }
}
