/*
 * Runs one pay call on AsyncTask's background thread, passing the request's params and typed
 * password to PayApiClient.orderPay, then hands the ApiResult to the callback on the main thread.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Pays a WalletPayRequest off the main thread; the result reaches the callback on it.
 */
public class WalletPayTask extends AsyncTask<WalletPayRequest, Integer, ApiResult> {
    public interface WalletPayCallback {
        void onResult(ApiResult result);
    }

    private final Context context;
    private final WalletPayCallback callback;

    public WalletPayTask(Context context, WalletPayCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected ApiResult doInBackground(WalletPayRequest... requests) {
        // Only the first request given to execute is paid; any others are ignored.
        return new PayApiClient(context).orderPay(requests[0].params, requests[0].password);
    }

    @Override
    protected void onPostExecute(ApiResult result) {
        callback.onResult(result);
    }
}
