/*
 * Places visible children in rows with an 8 dp gap between them and between rows, wrapping when
 * the next child would pass the right padding. onMeasure and onLayout apply the same wrap rule,
 * one counting x from 0 inside the padding and one from the left padding, so the rows chosen in
 * measure match those laid out.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/** Lays its children out left to right and starts a new line when one does not fit, like words. */
public class AutoWrapViewGroup extends ViewGroup {

    private final int gap;
    /**
     * Height of the first row plus the gap, set while measuring and read through getLineHeight.
     */
    private int rowHeight;

    public AutoWrapViewGroup(Context context) {
        this(context, null);
    }

    public AutoWrapViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = (int) (8 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // x > 0 keeps a child wider than the row on a line of its own instead of leaving an
            // empty line. Example: width 300, gap 16, children 120 wide: x goes 0, 136, 272, and
            // the third wraps since 272 + 120 > 300.
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                if (y == 0) {
                    rowHeight = lineHeight + gap;
                }
                x = 0;
                y += lineHeight + gap;
                lineHeight = 0;
            }
            x += child.getMeasuredWidth() + gap;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        // No wrap happened, so the single row sets rowHeight; with no visible child of any height
        // it is 0.
        if (y == 0) {
            rowHeight = lineHeight > 0 ? lineHeight + gap : 0;
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                resolveSize(y + lineHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    /** The height of one line with its gap, from the last measure; 0 before the first. */
    public int getLineHeight() {
        return rowHeight;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxWidth = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > maxWidth) {
                x = getPaddingLeft();
                y += lineHeight + gap;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + gap;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
