/*
 * Supplies the load-more footer for a paged list adapter built on BaseLoadMoreView. It inflates
 * one layout and returns the child view the adapter shows for each paging state: loading,
 * complete, end and failed.
 */
package com.ralreno.oncon.app.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.loadmore.BaseLoadMoreView;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ralreno.oncon.R;

public final class SearchLoadMoreView extends BaseLoadMoreView {
    @Override
    @NonNull
    public View getRootView(@NonNull ViewGroup parent) {
        // attachToRoot is false so the RecyclerView can add the footer itself; attaching it here
        // would give the view a parent twice.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.app_search_recyclerview_loadmore, parent, false);
    }

    @Override
    @NonNull
    public View getLoadingView(@NonNull BaseViewHolder holder) {
        // Each state getter looks up a child of the inflated layout by id, so these ids must exist
        // in that layout for the non-null returns to hold.
        return holder.findView(R.id.load_more_loading_view);
    }

    @Override
    @NonNull
    public View getLoadComplete(@NonNull BaseViewHolder holder) {
        return holder.findView(R.id.load_more_load_complete_view);
    }

    @Override
    @NonNull
    public View getLoadEndView(@NonNull BaseViewHolder holder) {
        return holder.findView(R.id.load_more_load_end_view);
    }

    @Override
    @NonNull
    public View getLoadFailView(@NonNull BaseViewHolder holder) {
        return holder.findView(R.id.load_more_load_fail_view);
    }
}
