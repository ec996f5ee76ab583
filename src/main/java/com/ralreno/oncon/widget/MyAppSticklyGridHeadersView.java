package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.ralreno.oncon.adapter.MyAppAdapter;

/**
 * The grid of my apps, MyAppAdapter.COLUMNS to a row; the adapter starts each category with a
 * header row, so the categories' titles stand above their apps.
 */
public class MyAppSticklyGridHeadersView extends GridView {

    public MyAppSticklyGridHeadersView(Context context) {
        this(context, null);
    }

    public MyAppSticklyGridHeadersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(MyAppAdapter.COLUMNS);
    }
}
