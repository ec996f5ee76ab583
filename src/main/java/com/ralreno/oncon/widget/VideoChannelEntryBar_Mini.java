/*
 * Adds a single child of its own, a small 8 dp red oval pinned to the top end corner and hidden
 * until setNoti(true); other content goes in as ordinary FrameLayout children.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/** The small video channel entry of the app center; a red dot in its corner marks news. */
public class VideoChannelEntryBar_Mini extends FrameLayout {

    private final View dot;

    public VideoChannelEntryBar_Mini(Context context) {
        this(context, null);
    }

    public VideoChannelEntryBar_Mini(Context context, AttributeSet attrs) {
        super(context, attrs);
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        GradientDrawable red = new GradientDrawable();
        red.setShape(GradientDrawable.OVAL);
        red.setColor(0xffff3b30);
        dot = new View(context);
        dot.setBackground(red);
        dot.setVisibility(GONE);
        addView(dot, new LayoutParams(size, size, Gravity.TOP | Gravity.END));
    }

    public void setNoti(boolean show) {
        dot.setVisibility(show ? VISIBLE : GONE);
        // Children added after the constructor would otherwise draw over the dot, so each call
        // moves it to the top.
        dot.bringToFront();
    }
}
