package com.ralreno.onloc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.ralreno.oncon.R;

/**
 * 带刷新的标题栏：左图片为刷新按钮，刷新中旋转
 */
public class RefreshTitleView extends TitleView {

    public RefreshTitleView(Context context) {
        this(context, null);
    }

    public RefreshTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        leftImage.setImageResource(R.drawable.app_im_msg_213_menu_refresh);
    }

    public void startRefreshAnimation() {
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        leftImage.startAnimation(rotate);
    }

    public void endRefreshAnimation() {
        leftImage.clearAnimation();
    }
}
