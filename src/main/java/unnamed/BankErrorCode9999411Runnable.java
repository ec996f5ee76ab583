/*
 * On the UI thread, after a bank payment fails with code 9999411, hides the loading indicator and
 * toasts the server message without calling resetAndShow.
 */
package unnamed;

import android.widget.Toast;

class BankErrorCode9999411Runnable implements Runnable {
    final BankPayThread thread;
    final ApiResult apiResult;

    BankErrorCode9999411Runnable(BankPayThread thread, ApiResult apiResult) {
        this.thread = thread;
        this.apiResult = apiResult;
    }

    public void run() {
        this.thread.popup.hideLoading();
        Toast.makeText(this.thread.activity, this.apiResult.getMessage(), Toast.LENGTH_LONG).show();
    }
}
