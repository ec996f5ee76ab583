// Stand-in for BaseRecyclerViewAdapterHelper's com.chad.library.adapter.base.listener.OnLoadMoreListener.
package com.chad.library.adapter.base.listener;

public interface OnLoadMoreListener {
    void onLoadMore();
}
