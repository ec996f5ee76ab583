/*
 * Lays out a horizontal bar in which a RecyclerView takes all the width left over by a padded text
 * button at the right end.
 */
package com.ralreno.oncon.app.im.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.oncon.R;

/**
 * 会话列表头部的消息分类栏：横向的分类列表，右侧是打开"@我"弹窗的按钮。IMListView 给列表设置
 * 布局管理器和适配器，给按钮设置点击事件；分类栏滚到顶部时在列表头部和悬浮布局之间移动。
 */
public class IMListMsgCatView extends LinearLayout {

    public RecyclerView categoryList;
    public TextView popupButton;

    public IMListMsgCatView(Context context) {
        this(context, null);
    }

    public IMListMsgCatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The dp10 dimension in pixels, used as padding on all four sides of the button.
        int pad = getResources().getDimensionPixelSize(R.dimen.dp10);
        categoryList = new RecyclerView(context);
        // A width of 0 with weight 1 lets the list fill whatever space the button, measured at
        // wrap_content, leaves.
        addView(categoryList, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        popupButton = new TextView(context);
        popupButton.setText(R.string.im_list_at_me);
        popupButton.setPadding(pad, pad, pad, pad);
        addView(popupButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
}
