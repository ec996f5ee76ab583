/*
 * Runs on the UI thread for any failed token pay result that no more specific code matched. It
 * hides loading and toasts the server message, or transaction_fail when that message is empty. It
 * then reports status "0" through onTokenResult, not onSuccess, and keeps the string in
 * cardResult.
 */
package com.ralreno.oncon.activity.transfer;

import android.text.TextUtils;
import android.widget.Toast;

import com.ralreno.oncon.R;

import org.json.JSONObject;

import unnamed.ApiResult;
import unnamed.LocationResult;
import unnamed.ResultEncoder;

class TokenPayFailure implements Runnable {

    final TokenPayTask task;
    final ApiResult result;

    TokenPayFailure(TokenPayTask task, ApiResult result) {
        this.task = task;
        this.result = result;
    }

    public void run() {
        task.popup.hideLoading();
        Toast.makeText(
                task.activity,
                TextUtils.isEmpty(result.getMessage()) ? task.popup.context.getResources().getString(R.string.transaction_fail)
                        : result.getMessage(), Toast.LENGTH_LONG).show();
        JSONObject respJsonObject = (JSONObject) result.getData();
        LocationResult locationResult = new LocationResult();
        locationResult.put("status", "0");
        // A failure may carry no data. In that case resData is left out and the listener sees only
        // the status.
        if (respJsonObject != null) {
            locationResult.put("resData", ResultEncoder.encode(respJsonObject.toString()));
        }
        task.popup.cardResult = locationResult.toString();
        task.popup.resultListener.onTokenResult(locationResult);
    }
}
