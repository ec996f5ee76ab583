package com.ralreno.oncon.app.luckypacket;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;

/**
 * 红包页面标题栏：左侧返回（id common_title_TV_left，点击交给页面的 onClick），中间标题，右侧文字。
 */
public class TitleView extends RelativeLayout {

    public TextView leftText;
    public TextView titleText;
    public TextView rightText;

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        setMinimumHeight(height);
        leftText = newText(context, "<");
        leftText.setId(R.id.common_title_TV_left);
        if (context instanceof OnClickListener) {
            leftText.setOnClickListener((OnClickListener) context);
        }
        addView(leftText, params(height, RelativeLayout.ALIGN_PARENT_LEFT));
        titleText = newText(context, "");
        addView(titleText, params(height, RelativeLayout.CENTER_IN_PARENT));
        rightText = newText(context, "");
        rightText.setId(R.id.common_title_TV_right);
        if (context instanceof OnClickListener) {
            rightText.setOnClickListener((OnClickListener) context);
        }
        addView(rightText, params(height, RelativeLayout.ALIGN_PARENT_RIGHT));
    }

    private static TextView newText(Context context, String text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        tv.setGravity(Gravity.CENTER);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        tv.setPadding(pad, 0, pad, 0);
        return tv;
    }

    private static LayoutParams params(int height, int rule) {
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        lp.addRule(rule);
        return lp;
    }

    /** 标题栏背景色（颜色资源） */
    public void setBG(int colorRes) {
        setBackgroundColor(getResources().getColor(colorRes));
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setRightValue(String value) {
        rightText.setText(value);
        rightText.setVisibility(View.VISIBLE);
    }

    public void setRightImgVisible(boolean visible) {
        rightText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
