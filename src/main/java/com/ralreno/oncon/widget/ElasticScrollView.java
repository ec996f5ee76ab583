/*
 * Adds pull-to-refresh and load-more signals to a ScrollView. While the view is scrolled to its
 * top, touch moves shift only the first child by translationY, measured from startY. Release
 * springs it back, and scroll callbacks watch for the bottom edge.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * A scroll view that can be pulled down past its top: the content follows the finger at half
 * speed and springs back on release; a pull farther than 60 dp asks the listener to refresh.
 * Scrolling to the bottom asks it to load more.
 */
public class ElasticScrollView extends ScrollView {

    public interface OnRefreshListener {
        void onRefresh(View view);

        void onLoadMore(View view);
    }

    private OnRefreshListener refreshListener;
    /**
     * -1 means no pull is in progress; every up or cancel resets it.
     */
    private float startY = -1;
    private final float threshold;

    public ElasticScrollView(Context context) {
        this(context, null);
    }

    public ElasticScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        threshold = 60 * getResources().getDisplayMetrics().density;
    }

    public void setonRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        // Fires once per arrival at the end: only on a downward scroll whose new bottom reaches
        // the child's end while the old bottom did not. With an 800 px view and a 2000 px child, t
        // moving from 1150 to 1210 fires, because 1950 < 2000 <= 2010.
        if (t > oldt && child != null && refreshListener != null && t + getHeight() >= child.getHeight()
                && oldt + getHeight() < child.getHeight()) {
            refreshListener.onLoadMore(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (getScrollY() == 0 && child != null) {
                    if (startY < 0) {
                        startY = ev.getY();
                    }
                    // The distance is halved: a finger 200 px below startY moves the content 100
                    // px.
                    float pull = (ev.getY() - startY) / 2;
                    if (pull > 0) {
                        child.setTranslationY(pull);
                        // Consuming the event stops normal scrolling during a pull. A finger back
                        // above startY resets the offset and falls through to the ScrollView.
                        return true;
                    }
                    child.setTranslationY(0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (child != null && child.getTranslationY() > 0) {
                    // Read before the spring-back animation changes it. At density 2 the threshold
                    // is 120 px, which needs a finger move of more than 240 px.
                    boolean refresh = child.getTranslationY() > threshold;
                    child.animate().translationY(0).start();
                    startY = -1;
                    if (refresh && refreshListener != null) {
                        refreshListener.onRefresh(this);
                    }
                    return true;
                }
                startY = -1;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
