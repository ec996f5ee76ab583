/*
 * Builds an entry row in code with no layout file: a horizontal LinearLayout that holds an icon
 * and, beside it, a vertical column with the title above the description. Callers fill the three
 * public views directly.
 */
package com.ralreno.oncon.app.team;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 未进入企业提示中的一个入口按钮：左侧图标，右侧标题和描述
 */
public class NoEnterAccountPromptViewBtn extends LinearLayout {

    public ImageView iconView;
    public TextView titleView;
    public TextView descView;

    public NoEnterAccountPromptViewBtn(Context context) {
        this(context, null);
    }

    public NoEnterAccountPromptViewBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        // This is 12 dp in pixels, for example 24 px at density 2.0. It is used as padding around
        // the row and as the gap between the icon and the text.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        iconView = new ImageView(context);
        addView(iconView);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(pad, 0, 0, 0);
        titleView = new TextView(context);
        descView = new TextView(context);
        texts.addView(titleView);
        texts.addView(descView);
        // Width 0 with weight 1 makes the text column take all the width the icon leaves.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }
}
