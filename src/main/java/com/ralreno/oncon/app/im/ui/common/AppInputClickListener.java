/*
 * Row-bound callback: on a successful ApiResult it passes the result to
 * IMMessageAppInputAboveAdapter.handleResult, then posts message 1001 with the row position as
 * arg1 to the adapter's handler; failed results do nothing.
 */
package com.ralreno.oncon.app.im.ui.common;

import unnamed.ApiResult;
import unnamed.ResultCallback;

class AppInputClickListener implements ResultCallback {
    final IMMessageAppInputAboveAdapter.ViewHolder holder;
    final int position;

    AppInputClickListener (IMMessageAppInputAboveAdapter.ViewHolder holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onResult(ApiResult result) {
        if (result.isSuccess()) {
            IMMessageAppInputAboveAdapter.handleResult(result);
            holder.adapter.handler.obtainMessage(1001, position, 0).sendToTarget();
        }
    }
}
