package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;

/**
 * A list that loads its rows page by page. Tapping the footer, or scrolling to the end, asks the
 * listener for the next page; a page shorter than pageSize means there is no more, which hides the
 * footer and tells the listener.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener, View.OnClickListener {

    public interface LoadMoreListener {
        void onLoadMore();

        void onLoadMoreEnd();
    }

    public int pageSize = 20;
    private final TextView footerView;
    private LoadMoreListener listener;
    private boolean loading;
    private boolean hasMore = true;

    public LoadMoreListView(Context context) {
        this(context, null);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        footerView.setPadding(pad, pad, pad, pad);
        footerView.setText(R.string.look_for_more);
        footerView.setOnClickListener(this);
        addFooterView(footerView, null, false);
        setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(LoadMoreListener listener) {
        this.listener = listener;
    }

    /** Ends the running load; count is the number of rows the page brought. */
    public void onLoadComplete(int count) {
        loading = false;
        hasMore = count >= pageSize;
        if (hasMore) {
            footerView.setText(R.string.look_for_more);
            footerView.setVisibility(VISIBLE);
        } else {
            footerView.setVisibility(GONE);
            if (listener != null) {
                listener.onLoadMoreEnd();
            }
        }
    }

    private void loadMore() {
        if (loading || !hasMore || listener == null) {
            return;
        }
        loading = true;
        footerView.setText(R.string.loading);
        listener.onLoadMore();
    }

    @Override
    public void onClick(View v) {
        loadMore();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1
                && getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
            loadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
