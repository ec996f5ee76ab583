/*
 * Subclass of the generic tab indicator with no added behaviour; its two constructors only forward
 * to the parent's matching ones.
 */
package com.ralreno.oncon.app.search.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.ralreno.oncon.widget.viewpagerindicator.TabPageIndicator;

/**
 * 搜索页顶部的分类标签条
 */
public class SearchTabPageIndicator extends TabPageIndicator {

    public SearchTabPageIndicator(Context context) {
        super(context);
    }

    public SearchTabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
