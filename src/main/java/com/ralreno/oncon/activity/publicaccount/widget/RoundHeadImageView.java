/*
 * A HeadImageView that routes setMobile into setUser with the flag set to true, and makes the
 * default-image setter public.
 */
package com.ralreno.oncon.activity.publicaccount.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.ralreno.oncon.widget.HeadImageView;

/**
 * 公众号头像：圆形显示的 HeadImageView
 */
public class RoundHeadImageView extends HeadImageView {

    public RoundHeadImageView(Context context) {
        super(context);
    }

    public RoundHeadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setMobile(String mobile) {
        // Every setMobile call, including the ones the base class receives, goes through setUser
        // with true.
        setUser(mobile, true);
    }

    public void setDefaultImage(int resId) {
        setDefaultImgResId(resId);
    }
}
