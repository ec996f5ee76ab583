/*
 * Makes an auto-advancing ad carousel work inside up to two scrolling parents. On each touch it
 * tells those parents whether they may take over the gesture. Auto-advance pauses while a finger
 * is down and resumes on release or cancel. Gesture handling itself stays with the base class.
 */
package com.ralreno.oncon.activity.appcenter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.ralreno.appad.widget.ViewFlow;

public class AppAdViewFlow extends ViewFlow {

    /**
     * Both parents are optional and set from outside. A null one is skipped when touch
     * interception is toggled.
     */
    public ViewGroup parentGroup;// 空间的父视图
    public ViewGroup parentGroup2;// 空间的父视图

    public AppAdViewFlow(Context context) {
        super(context);
    }

    public AppAdViewFlow(Context context, int sideBuffer) {
        super(context, sideBuffer);
    }

    public AppAdViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Passing true stops the parents from intercepting touch events, so a drag stays with the
     * carousel; passing false lets them intercept again.
     */
    private void setParentScrollEnabled(boolean enable) {
        if (parentGroup != null) {
            parentGroup.requestDisallowInterceptTouchEvent(enable);
        }
        if (parentGroup2 != null) {
            parentGroup2.requestDisallowInterceptTouchEvent(enable);
        }
    }

    /**
     * 为了能够让滚动视图和父类滚动视图共存
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // DOWN and MOVE keep the parents from intercepting and pause the auto flow. UP and CANCEL
        // give interception back and restart it, so a drag never scrolls the parent by accident.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setParentScrollEnabled(true);
                stopAutoFlow();
                break;
            case MotionEvent.ACTION_CANCEL:
                setParentScrollEnabled(false);
                startAutoFlow();
                break;
            case MotionEvent.ACTION_MOVE:
                setParentScrollEnabled(true);
                break;
            case MotionEvent.ACTION_UP:
                setParentScrollEnabled(false);
                startAutoFlow();
                break;
        }
        // The intercept decision is left to the base class; the switch above only has side
        // effects.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Pauses and resumes the auto flow for events that come straight to this view, without
        // touching the parents.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                stopAutoFlow();
                break;
            case MotionEvent.ACTION_CANCEL:
                startAutoFlow();
                break;
            case MotionEvent.ACTION_UP:
                startAutoFlow();
                break;
        }
        return super.onTouchEvent(ev);
    }

}
