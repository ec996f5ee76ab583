package com.ralreno.onloc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;

/**
 * 易位页面的标题栏：左图片、标题、右图片
 */
public class TitleView extends LinearLayout {
    protected ImageView leftImage;
    protected TextView titleText;
    protected ImageView rightImage;

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.w_onloc_title, this);
        leftImage = (ImageView) findViewById(R.id.onloc_title_left_iv);
        titleText = (TextView) findViewById(R.id.onloc_title_tv);
        rightImage = (ImageView) findViewById(R.id.onloc_title_right_iv);
    }

    public void setTitle(CharSequence title) {
        titleText.setText(title);
    }

    public void setLeftImageSrc(int resId) {
        leftImage.setImageResource(resId);
    }

    public void setLeftImageOnClickListener(View.OnClickListener listener) {
        leftImage.setOnClickListener(listener);
    }

    public void setRightImageOnClickListener(View.OnClickListener listener) {
        rightImage.setOnClickListener(listener);
    }
}
