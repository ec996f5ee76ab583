package com.ralreno.oncon.activity.friendcircle;

import android.content.Context;

import unnamed.ApiResult;
import unnamed.CircleBlogApi;
import unnamed.UserSession;

/**
 * The cancel-top button of the user's own top post: takes the post whose id the button carries
 * (tag R.id.id1) off the top and tells callback.
 */
public class FcCancelTopClick extends FcPostClick {
    /** bizType of setTopBlog that takes a post off the top. */
    private static final String BIZ_TYPE_CANCEL_TOP = "0";

    public FcCancelTopClick(Context context) {
        super(context);
    }

    @Override
    protected ApiResult request(String feedId) {
        return new CircleBlogApi(context).setTopBlog(feedId, UserSession.getInstance().getMobile(),
                BIZ_TYPE_CANCEL_TOP);
    }
}
