/*
 * Holds the page index in curScreen and turns it into a horizontal scroll offset of curScreen
 * times the view width. Layout puts child i at x = i × width. While a finger drags, scrollBy moves
 * the content directly; on release, snapToScreen picks the page from the fling speed or from the
 * nearest page, then animates there with a Scroller that computeScroll steps frame by frame.
 * onInterceptTouchEvent takes the gesture away from the children once sideways movement passes the
 * touch slop, or at once if the animation is still running.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Lays its children side by side, one screen wide each, and pages between them with a horizontal
 * swipe. On each new page it tells the page listener and asks the data listener for its data.
 */
public class ScrollLayout extends ViewGroup {

    public interface OnScrollPageListener {
        void onPageChanged(View view, int page);
    }

    public interface OnPageDataListener {
        void onPageDataLoad(View view, int page);
    }

    /**
     * The fling speed in pixels per second, matching computeCurrentVelocity(1000) below; a slower
     * release snaps to the nearest page.
     */
    private static final int SNAP_VELOCITY = 600;

    private final Scroller scroller;
    private final int touchSlop;
    private VelocityTracker velocityTracker;
    private int curScreen;
    private float lastMotionX;
    private boolean dragging;
    private OnScrollPageListener pageListener;
    private OnPageDataListener pageDataListener;

    public ScrollLayout(Context context) {
        this(context, null);
    }

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPageListener(OnScrollPageListener listener) {
        this.pageListener = listener;
    }

    public void setPageDataListener(OnPageDataListener listener) {
        this.pageDataListener = listener;
    }

    public int getCurScreen() {
        return curScreen;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            // Every child is measured with the group's own specs, so each one is as wide as the
            // whole view.
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // A GONE child is skipped but keeps its slot i, so its page stays empty.
                child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
            }
        }
        // Puts the current page back in view after a layout or a resize: page 2 at a width of 720
        // gives scrollX = 1440.
        scrollTo(curScreen * width, 0);
    }

    public void snapToScreen(int whichScreen) {
        // Clamps the target to the existing pages: with 3 children, 5 becomes 2 and -1 becomes 0;
        // with no children, the target becomes 0.
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        int delta = whichScreen * getWidth() - getScrollX();
        if (delta != 0) {
            // The animation takes 2 ms per pixel: 360 px left to go gives 720 ms.
            scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
            invalidate();
        }
        // The listeners are called when the animation starts, before the page is fully in view,
        // and not at all when the page stays the same.
        if (whichScreen != curScreen) {
            curScreen = whichScreen;
            if (pageListener != null) {
                pageListener.onPageChanged(this, curScreen);
            }
            if (pageDataListener != null) {
                pageDataListener.onPageDataLoad(this, curScreen);
            }
        }
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset is true while the animation runs; postInvalidate asks for the next
        // frame, which calls this method again.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastMotionX = ev.getX();
                // A touch that lands during an animation is taken at once, so onTouchEvent can
                // stop the moving page.
                dragging = !scroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - lastMotionX) > touchSlop) {
                    dragging = true;
                    // Moving lastMotionX here makes the drag start from this point, so the content
                    // does not jump by the slop distance.
                    lastMotionX = ev.getX();
                }
                break;
            default:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastMotionX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving right gives a negative deltaX, which scrolls toward earlier
                // pages.
                int deltaX = (int) (lastMotionX - event.getX());
                lastMotionX = event.getX();
                scrollBy(deltaX, 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                int velocityX = (int) velocityTracker.getXVelocity();
                // A positive speed means the finger moved right, so the previous page is chosen.
                if (velocityX > SNAP_VELOCITY && curScreen > 0) {
                    snapToScreen(curScreen - 1);
                } else if (velocityX < -SNAP_VELOCITY && curScreen < getChildCount() - 1) {
                    snapToScreen(curScreen + 1);
                } else if (getWidth() > 0) {
                    // Picks the nearest page: scrollX = 1000 on a width of 720 gives (1000 + 360)
                    // / 720 = 1.
                    snapToScreen((getScrollX() + getWidth() / 2) / getWidth());
                }
                // The tracker is released and set to null, so the next gesture obtains a fresh
                // one.
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        return true;
    }
}
