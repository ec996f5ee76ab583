/*
 * UI-thread handler for card payment code 9999418: hides the loading indicator, toasts the message
 * returned by the server, and reopens the password popup through resetAndShow.
 */
package unnamed;

import android.widget.Toast;

class CardErrorCode9999418Runnable implements Runnable {
    final CardPayThread thread;
    final ApiResult apiResult;

    CardErrorCode9999418Runnable(CardPayThread thread, ApiResult apiResult) {
        this.thread = thread;
        this.apiResult = apiResult;
    }

    public void run() {
        this.thread.popup.hideLoading();
        Toast.makeText(this.thread.activity, this.apiResult.getMessage(), Toast.LENGTH_LONG).show();
        this.thread.popup.resetAndShow();
    }
}
