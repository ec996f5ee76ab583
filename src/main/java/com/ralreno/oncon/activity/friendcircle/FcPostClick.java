package com.ralreno.oncon.activity.friendcircle;

import android.content.Context;
import android.view.View;

import unnamed.ApiResult;

/**
 * A button of the user's own post: sends request for the post whose id the button carries (tag
 * R.id.id1) off the main thread and tells callback.
 */
public abstract class FcPostClick implements View.OnClickListener {
    protected final Context context;
    public FcRequestCallback callback;

    protected FcPostClick(Context context) {
        this.context = context;
    }

    protected abstract ApiResult request(String feedId);

    @Override
    public void onClick(final View v) {
        final String feedId = (String) v.getTag(com.ralreno.oncon.R.id.id1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiResult result = request(feedId);
                if (callback != null) {
                    callback.onResult(feedId, v, result);
                }
            }
        }).start();
    }
}
