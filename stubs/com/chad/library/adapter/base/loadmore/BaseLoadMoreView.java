// Stand-in for BaseRecyclerViewAdapterHelper's com.chad.library.adapter.base.loadmore.BaseLoadMoreView: one footer layout, one view shown per state.
package com.chad.library.adapter.base.loadmore;

import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

public abstract class BaseLoadMoreView {
    public abstract View getRootView(ViewGroup parent);

    public abstract View getLoadingView(BaseViewHolder holder);

    public abstract View getLoadComplete(BaseViewHolder holder);

    public abstract View getLoadEndView(BaseViewHolder holder);

    public abstract View getLoadFailView(BaseViewHolder holder);

    /**
     * Takes no position argument, unlike the library's convert(holder, position, status).
     */
    public void convert(BaseViewHolder holder, LoadMoreStatus status) {
        getLoadingView(holder).setVisibility(View.GONE);
        getLoadComplete(holder).setVisibility(View.GONE);
        getLoadEndView(holder).setVisibility(View.GONE);
        getLoadFailView(holder).setVisibility(View.GONE);
        View shown = status == LoadMoreStatus.Loading ? getLoadingView(holder)
                : status == LoadMoreStatus.End ? getLoadEndView(holder)
                : status == LoadMoreStatus.Fail ? getLoadFailView(holder) : getLoadComplete(holder);
        shown.setVisibility(View.VISIBLE);
    }
}
