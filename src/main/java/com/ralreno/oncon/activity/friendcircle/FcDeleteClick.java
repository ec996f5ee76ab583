package com.ralreno.oncon.activity.friendcircle;

import android.content.Context;

import unnamed.ApiResult;
import unnamed.CircleBlogApi;
import unnamed.UserSession;

/**
 * The delete button of the user's own post: deletes the post whose id the button carries (tag
 * R.id.id1) and tells callback.
 */
public class FcDeleteClick extends FcPostClick {

    public FcDeleteClick(Context context) {
        super(context);
    }

    @Override
    protected ApiResult request(String feedId) {
        return new CircleBlogApi(context).deleteUserBlog(feedId, UserSession.getInstance().getMobile());
    }
}
