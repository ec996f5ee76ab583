/*
 * Adapter base class for the search result lists. For each bound row it shows the content, picks
 * between the per-item divider and the full-width divider, and attaches a click handler that
 * passes the row's data object to itemClickListener.
 */
package com.ralreno.oncon.app.search;

import android.view.View;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.app.search.holder.BaseHolder;

import java.util.List;

public class MainSearchAdapter2<V, K extends BaseHolder> extends BaseQuickAdapter<Object, BaseHolder> implements LoadMoreModule {

    public String label;

    public ItemClickListener itemClickListener;
    //设置设置true时，每条信息根据是否最后一条状态添加分割线
    //设置false时，分割线为通栏状态，在itemView的最后位置添加
    protected boolean showDivider = true;

    public MainSearchAdapter2(int layoutResId, @Nullable List<Object> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseHolder holder, Object item) {
        // The position comes from looking the item up in the data, not from the holder.
        int position = getItemPosition(item);
        // Rows at or beyond the data size are only logged; nothing is bound for them.
        if (position < getData().size()) {
            // contentLayout and fullDivider may be absent from a layout, so they are null-checked;
            // divider and root are used without a check.
            if (holder.contentLayout != null) {
                holder.contentLayout.setVisibility(View.VISIBLE);
            }
            if (showDivider) {
                holder.divider.setVisibility(View.VISIBLE);
                // With per-item dividers on, only the last row also shows the full-width divider.
                // For example, with 3 items, position 2 shows it and positions 0 and 1 hide it.
                if (position == getData().size() - 1) {//最后一个位置，需要显示全通栏分割线。
                    if (holder.fullDivider != null) {
                        holder.fullDivider.setVisibility(View.VISIBLE);
                    }
                } else {
                    //不是最后一个位置，要间隔显示。
                    if (holder.fullDivider != null) {
                        holder.fullDivider.setVisibility(View.GONE);
                    }
                }
            } else {
                holder.divider.setVisibility(View.GONE);
                if (holder.fullDivider != null) {
                    holder.fullDivider.setVisibility(View.VISIBLE);
                }
            }

            // The handler is attached only if a listener is set when the row is bound. A listener
            // set later reaches only rows bound after that.
            if (this.itemClickListener != null) {
                holder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickListener.onItemClick(item);
                    }
                });
            }
        } else {
            Log.error(getContext().getString(R.string.invalid_index));
        }
    }


    public interface ItemClickListener {

        public void onItemClick(Object item);
    }
}
