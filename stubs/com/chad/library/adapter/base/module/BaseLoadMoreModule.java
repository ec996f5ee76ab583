// Stand-in for BaseRecyclerViewAdapterHelper's com.chad.library.adapter.base.module.BaseLoadMoreModule: the footer's state and the load-more call.
package com.chad.library.adapter.base.module;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.loadmore.BaseLoadMoreView;
import com.chad.library.adapter.base.loadmore.LoadMoreStatus;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

public class BaseLoadMoreModule {
    private final BaseQuickAdapter<?, ?> adapter;
    private OnLoadMoreListener listener;
    private BaseLoadMoreView loadMoreView;
    private LoadMoreStatus status = LoadMoreStatus.Complete;

    public BaseLoadMoreModule(BaseQuickAdapter<?, ?> adapter) {
        this.adapter = adapter;
    }

    public void setLoadMoreView(BaseLoadMoreView loadMoreView) {
        this.loadMoreView = loadMoreView;
    }

    public BaseLoadMoreView getLoadMoreView() {
        return loadMoreView;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.listener = listener;
    }

    /** The footer shows while a listener and a view are set and the list has rows. */
    public boolean hasLoadMoreView() {
        return listener != null && loadMoreView != null && !adapter.getData().isEmpty();
    }

    public int getLoadMoreViewPosition() {
        return adapter.getData().size();
    }

    /** Binds the footer to the current state; reaching it while idle asks for the next page. */
    public void convert(BaseViewHolder holder) {
        loadMoreView.convert(holder, status);
        if (status == LoadMoreStatus.Complete && listener != null) {
            status = LoadMoreStatus.Loading;
            loadMoreView.convert(holder, status);
            holder.itemView.post(listener::onLoadMore);
        }
    }

    public void loadMoreComplete() {
        setStatus(LoadMoreStatus.Complete);
    }

    public void loadMoreEnd() {
        setStatus(LoadMoreStatus.End);
    }

    public void loadMoreFail() {
        setStatus(LoadMoreStatus.Fail);
    }

    private void setStatus(LoadMoreStatus status) {
        this.status = status;
        if (hasLoadMoreView()) {
            adapter.notifyItemChanged(getLoadMoreViewPosition());
        }
    }
}
