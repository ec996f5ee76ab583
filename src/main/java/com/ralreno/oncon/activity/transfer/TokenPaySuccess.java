/*
 * Runs on the UI thread when tokenPay succeeds. It wraps the encoded response data with status
 * "1", stores it in cardResult and delivers it through onTokenResult.
 */
package com.ralreno.oncon.activity.transfer;

import org.json.JSONObject;

import unnamed.ApiResult;
import unnamed.LocationResult;
import unnamed.ResultEncoder;

class TokenPaySuccess implements Runnable {

	final TokenPayTask task;
	final ApiResult result;

	TokenPaySuccess(TokenPayTask task, ApiResult result) {
		this.task = task;
		this.result = result;
	}

	public void run() {
		task.popup.hideLoading();
		JSONObject respJsonObject = (JSONObject) result.getData();
		LocationResult locationResult = new LocationResult();
		locationResult.put("status", "1");
		// There is no null check here, so this path relies on a successful result carrying a
		// JSONObject.
		locationResult.put("resData", ResultEncoder.encode(respJsonObject.toString()));
		task.popup.cardResult = locationResult.toString();
		task.popup.resultListener.onTokenResult(locationResult);
	}
}
