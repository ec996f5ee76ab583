/*
 * UI-thread handler for balance payment code 9999411: hides the loading indicator, toasts the
 * server's message, and reopens the password popup through resetAndShow.
 */
package unnamed;

import android.widget.Toast;

class ErrorCode9999411Runnable implements Runnable {
    final PayRequestThread thread;
    final ApiResult apiResult;

    ErrorCode9999411Runnable(PayRequestThread thread, ApiResult apiResult) {
        this.thread = thread;
        this.apiResult = apiResult;
    }

    public void run() {
        this.thread.popup.hideLoading();
        Toast.makeText(this.thread.activity, this.apiResult.getMessage(), Toast.LENGTH_LONG).show();
        this.thread.popup.resetAndShow();
    }
}
