/*
 * Search bar for places that adds a trimmed read of the current keyword.
 */
package com.ralreno.oncon.app.loc;

import android.content.Context;
import android.util.AttributeSet;

import com.ralreno.oncon.widget.SearchBar;

/**
 * 位置搜索栏：SearchBar 加上取当前关键字
 */
public class LocSearchBar extends SearchBar {

    public LocSearchBar(Context context) {
        super(context);
    }

    public LocSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 输入框中的关键字，去掉首尾空格 */
    public String getSearchStr() {
        // Trimmed, so input of only spaces yields an empty string.
        return editText.getText().toString().trim();
    }
}
