package com.ralreno.oncon.activity.friendcircle;

import android.content.Context;
import android.view.View;

import unnamed.ApiResult;
import unnamed.CircleBlogApi;
import unnamed.UserSession;

/**
 * The cancel-top button of the user's own top post: takes the post whose id the button carries
 * (tag R.id.id1) off the top and tells callback.
 */
public class FcCancelTopClick implements View.OnClickListener {
    /** bizType of setTopBlog that takes a post off the top. */
    private static final String BIZ_TYPE_CANCEL_TOP = "0";

    private final Context context;
    public FcRequestCallback callback;

    public FcCancelTopClick(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(final View v) {
        final String feedId = (String) v.getTag(com.ralreno.oncon.R.id.id1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiResult result = new CircleBlogApi(context).setTopBlog(feedId, UserSession.getInstance().getMobile(),
                        BIZ_TYPE_CANCEL_TOP);
                if (callback != null) {
                    callback.onResult(feedId, v, result);
                }
            }
        }).start();
    }
}
