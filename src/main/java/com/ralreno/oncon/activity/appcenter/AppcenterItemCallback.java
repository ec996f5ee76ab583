/*
 * Passes the value of each ApiResult it receives to the result listener of the adapter reached
 * through its holder, and does nothing when that listener is null.
 */
package com.ralreno.oncon.activity.appcenter;

import unnamed.ApiResult;
import unnamed.ResultCallback;

class AppcenterItemCallback implements ResultCallback {
    final AppcenterAllAdapter.AppcenterCallbackHolder holder;

    AppcenterItemCallback(AppcenterAllAdapter.AppcenterCallbackHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onResult(ApiResult result) {
        if (holder.adapter.resultListener != null) {
            holder.adapter.resultListener.onResult(result.getValue());
        }
    }
}
