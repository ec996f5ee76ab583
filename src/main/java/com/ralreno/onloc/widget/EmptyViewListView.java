package com.ralreno.onloc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;

/**
 * 列表为空时显示“暂无数据”的 ListView
 */
public class EmptyViewListView extends ListView {

    public EmptyViewListView(Context context) {
        super(context);
    }

    public EmptyViewListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 在本列表之后放一个“暂无数据”文字作空视图；须在列表已放入界面后调用 */
    public void setEmptyView() {
        TextView empty = new TextView(getContext());
        empty.setText(R.string.no_data);
        empty.setGravity(Gravity.CENTER);
        ViewGroup parent = (ViewGroup) getParent();
        parent.addView(empty, parent.indexOfChild(this) + 1, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setEmptyView(empty);
    }
}
