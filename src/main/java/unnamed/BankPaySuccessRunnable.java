/*
 * Runs on the UI thread after a successful bank payment: hides loading, wraps the
 * ResultEncoder-encoded response data in a status "1" result, stores its string in bankResultJson
 * and passes it to callback.onResult.
 */
package unnamed;

import org.json.JSONObject;

class BankPaySuccessRunnable implements Runnable {
    final BankPayThread thread;
    final ApiResult apiResult;

    BankPaySuccessRunnable(BankPayThread thread, ApiResult apiResult) {
        this.thread = thread;
        this.apiResult = apiResult;
    }

    public void run() {
        this.thread.popup.hideLoading();
        JSONObject data = (JSONObject) this.apiResult.getData();
        LocationResult locationResult = new LocationResult();
        locationResult.put("status", "1");
        locationResult.put("resData", ResultEncoder.encode(data.toString()));
        this.thread.popup.bankResultJson = locationResult.toString();
        this.thread.popup.callback.onResult(locationResult);
    }
}
