package com.ralreno.appad.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A horizontal flow of views (the ad banner) that the user swipes through, and that flips to the
 * next view by itself every few seconds while auto flow is on. sideBuffer is the number of views
 * kept on each side of the current one.
 */
public class ViewFlow extends ViewPager {
    /** Time between two automatic flips, in milliseconds. */
    private static final long AUTO_FLOW_INTERVAL = 5000;

    private boolean autoFlow;

    private final Runnable flipRunnable = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
            }
            if (autoFlow) {
                postDelayed(this, AUTO_FLOW_INTERVAL);
            }
        }
    };

    public ViewFlow(Context context) {
        super(context);
    }

    public ViewFlow(Context context, int sideBuffer) {
        super(context);
        setOffscreenPageLimit(sideBuffer);
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoFlow() {
        removeCallbacks(flipRunnable);
        autoFlow = true;
        postDelayed(flipRunnable, AUTO_FLOW_INTERVAL);
    }

    public void stopAutoFlow() {
        autoFlow = false;
        removeCallbacks(flipRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(flipRunnable);
        super.onDetachedFromWindow();
    }
}
