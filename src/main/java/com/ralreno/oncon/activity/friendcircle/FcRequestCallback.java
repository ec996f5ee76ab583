package com.ralreno.oncon.activity.friendcircle;

import android.view.View;

import unnamed.ApiResult;

/**
 * Told, on the request's thread, how a request started by a tap on a post's button ended: the
 * post id, the view tapped, and the result (null when the request could not be made).
 */
public interface FcRequestCallback {
    void onResult(String feedId, View view, ApiResult request);
}
