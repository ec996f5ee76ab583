package unnamed;

import android.widget.Toast;

class BankErrorCode9999411Runnable implements Runnable {
    final BankPayThread thread;
    final ApiResult apiResult;

    BankErrorCode9999411Runnable(BankPayThread paramBankPayThread, ApiResult paramApiResult) {
        this.thread = paramBankPayThread;
        this.apiResult = paramApiResult;
    }

    /**
     * Only shows the server message. The popup stays dismissed and no callback is made.
     */
    public void run() {
        this.thread.popup.hideLoading();
        Toast.makeText(this.thread.activity, this.apiResult.getMessage(), 1).show();
    }
}
