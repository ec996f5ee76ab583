/*
 * Runs PayApiClient.orderRefund with the request's params and password in doInBackground;
 * AsyncTask then hands the ApiResult to the callback in onPostExecute.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Refunds a CardPayRequest off the main thread; the result reaches the callback on it.
 */
public class CardPayTask extends AsyncTask<CardPayRequest, Integer, ApiResult> {
    public interface CardPayCallback {
        void onResult(ApiResult result);
    }

    private final Context context;
    private final CardPayCallback callback;

    public CardPayTask(Context context, CardPayCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected ApiResult doInBackground(CardPayRequest... requests) {
        // Only the first request passed to execute is used.
        return new PayApiClient(context).orderRefund(requests[0].params, requests[0].password);
    }

    @Override
    protected void onPostExecute(ApiResult result) {
        // The callback must be non-null; it is called for every result, whatever its status.
        callback.onResult(result);
    }
}
