package com.ralreno.onloc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Adapter;
import android.widget.LinearLayout;

/**
 * 不滚动的信息列表：把适配器的每一行依次排下，可几个叠放在同一页
 */
public class SelfControlInfoListView extends LinearLayout {

    public SelfControlInfoListView(Context context) {
        this(context, null);
    }

    public SelfControlInfoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(Adapter adapter) {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getView(i, null, this));
        }
    }
}
