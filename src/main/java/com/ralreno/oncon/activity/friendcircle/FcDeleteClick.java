package com.ralreno.oncon.activity.friendcircle;

import android.content.Context;
import android.view.View;

import unnamed.ApiResult;
import unnamed.CircleBlogApi;
import unnamed.UserSession;

/**
 * The delete button of the user's own post: deletes the post whose id the button carries (tag
 * R.id.id1) and tells callback.
 */
public class FcDeleteClick implements View.OnClickListener {
    private final Context context;
    public FcRequestCallback callback;

    public FcDeleteClick(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(final View v) {
        final String feedId = (String) v.getTag(com.ralreno.oncon.R.id.id1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiResult result = new CircleBlogApi(context).deleteUserBlog(feedId, UserSession.getInstance().getMobile());
                if (callback != null) {
                    callback.onResult(feedId, v, result);
                }
            }
        }).start();
    }
}
