/*
 * Looks up the shared row views by id once when a row holder is built, so adapters reach them
 * without repeated lookups.
 */
package com.ralreno.oncon.app.search.holder;

import android.view.View;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ralreno.oncon.R;

/**
 * 搜索结果行的公共部分：内容区、行间分割线（divider）、通栏分割线（fullDivider，可无）和点击区域（整行）
 */
public class BaseHolder extends BaseViewHolder {

    public View contentLayout;
    public View divider;
    public View fullDivider;
    public View root;

    public BaseHolder(View view) {
        super(view);
        contentLayout = view.findViewById(R.id.content_layout);
        divider = view.findViewById(R.id.divider);
        // Null in row layouts without a full_divider view.
        fullDivider = view.findViewById(R.id.full_divider);
        root = view;
    }
}
