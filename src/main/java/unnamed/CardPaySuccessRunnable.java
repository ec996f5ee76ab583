/*
 * Runs on the UI thread after a successful card payment: hides loading, wraps the encoded response
 * data in a status "1" result, keeps its string in cardResultJson and hands it to
 * callback.onResult.
 */
package unnamed;

import org.json.JSONObject;

class CardPaySuccessRunnable implements Runnable {
    final CardPayThread thread;
    final ApiResult apiResult;

    CardPaySuccessRunnable(CardPayThread thread, ApiResult apiResult) {
        this.thread = thread;
        this.apiResult = apiResult;
    }

    public void run() {
        this.thread.popup.hideLoading();
        JSONObject data = (JSONObject) this.apiResult.getData();
        LocationResult locationResult = new LocationResult();
        locationResult.put("status", "1");
        locationResult.put("resData", ResultEncoder.encode(data.toString()));
        this.thread.popup.cardResultJson = locationResult.toString();
        this.thread.popup.callback.onResult(locationResult);
    }
}
