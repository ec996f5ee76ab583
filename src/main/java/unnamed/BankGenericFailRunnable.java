/*
 * Handles, on the UI thread, any bank payment failure that BankPayThread did not match to a
 * specific code. It toasts the server message, or the transaction_fail string when that message is
 * null or empty. It then builds a status "0" result, attaching data encoded with ResultEncoder
 * only when data is present. The result's string goes into bankResultJson, and the result itself
 * goes to the popup callback's onResult.
 */
package unnamed;

import android.text.TextUtils;
import android.widget.Toast;

import com.ralreno.oncon.R;

import org.json.JSONObject;

class BankGenericFailRunnable implements Runnable {
    final BankPayThread thread;
    final ApiResult apiResult;

    BankGenericFailRunnable(BankPayThread thread, ApiResult apiResult) {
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
        this.thread.popup.bankResultJson = locationResult.toString();
        this.thread.popup.callback.onResult(locationResult);
    }
}
