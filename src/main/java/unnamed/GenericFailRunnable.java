/*
 * Fallback, on the UI thread, for balance payment failures that PayRequestThread did not match to
 * a code. It toasts the server message, or transaction_fail when that is null or empty. It then
 * builds a status "0" result carrying encoded data when present. Unlike the bank and card
 * versions, it stores the string in requestResultJson and delivers the result through onFinish
 * instead of onResult.
 */
package unnamed;

import android.text.TextUtils;
import android.widget.Toast;

import com.ralreno.oncon.R;

import org.json.JSONObject;

class GenericFailRunnable implements Runnable {
    final PayRequestThread thread;
    final ApiResult apiResult;

    GenericFailRunnable(PayRequestThread thread, ApiResult apiResult) {
        this.thread = thread;
        this.apiResult = apiResult;
    }

    public void run() {
        this.thread.popup.hideLoading();
        Toast.makeText(this.thread.activity, (TextUtils.isEmpty(this.apiResult.getMessage()) ? this.thread.popup.context.getResources().getString(R.string.transaction_fail) : this.apiResult.getMessage()), Toast.LENGTH_LONG).show();
        JSONObject data = (JSONObject) this.apiResult.getData();
        LocationResult locationResult = new LocationResult();
        locationResult.put("status", "0");
        if (data != null)
            locationResult.put("resData", ResultEncoder.encode(data.toString()));
        this.thread.popup.requestResultJson = locationResult.toString();
        this.thread.popup.callback.onFinish(locationResult);
    }
}
