/*
 * When an image request fails, closes the activity's progress dialog and shows the result's
 * message in a short toast.
 */
package com.ralreno.oncon.activity;

import android.widget.Toast;

import unnamed.ApiResult;

class ShowImgErrorRunnable implements Runnable {
    final ShowImgActivity activity;
    final ApiResult source;

    ShowImgErrorRunnable(ShowImgActivity activity, ApiResult source) {
        this.activity = activity;
        this.source = source;
    }

    public void run() {
        activity.hideProgressDialog();
        // Concatenating with an empty string turns a null message into the text "null" rather than
        // throwing.
        Toast.makeText(activity, "" + source.getMessage(), Toast.LENGTH_SHORT).show();
    }
}
