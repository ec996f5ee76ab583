/*
 * Runs on the UI thread after a successful balance payment: hides loading, builds a status "1"
 * result with encoded data, stores it in requestResultJson and calls onFinish.
 */
package unnamed;

import org.json.JSONObject;

class PaySuccessRunnable implements Runnable {
    final PayRequestThread thread;
    final ApiResult apiResult;

    PaySuccessRunnable(PayRequestThread thread, ApiResult apiResult) {
        this.thread = thread;
        this.apiResult = apiResult;
    }

    public void run() {
        this.thread.popup.hideLoading();
        JSONObject data = (JSONObject) this.apiResult.getData();
        LocationResult locationResult = new LocationResult();
        locationResult.put("status", "1");
        locationResult.put("resData", ResultEncoder.encode(data.toString()));
        this.thread.popup.requestResultJson = locationResult.toString();
        this.thread.popup.callback.onFinish(locationResult);
    }
}
