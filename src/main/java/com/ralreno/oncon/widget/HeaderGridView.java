/*
 * A GridView subclass that adds nothing: both constructors pass straight to the platform grid, so
 * it lays out and scrolls like any GridView.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** The member grid of the group pages. */
public class HeaderGridView extends GridView {

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
