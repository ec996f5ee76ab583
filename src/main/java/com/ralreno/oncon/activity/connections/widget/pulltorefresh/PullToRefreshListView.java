/*
 * Wraps a ListView in PullToRefreshBase. The list is built with the platform list id, and two
 * checks report whether it rests at its top or bottom edge. The public setters pass the adapter,
 * the listeners and the empty view straight to the inner list.
 */
package com.ralreno.oncon.activity.connections.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * PullToRefreshBase over a ListView; the list calls are handed to it.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		// Gives the list the platform id, so lookups by android.R.id.list find it.
		listView.setId(android.R.id.list);
		return listView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView list = getRefreshableView();
		// An empty list is always ready. Otherwise row 0 must be shown and its top must not be
		// above the top padding: with padding 8, a top of 8 is ready and a top of 3 is still
		// scrolled.
		return list.getCount() == 0 || (list.getFirstVisiblePosition() == 0
				&& list.getChildAt(0) != null && list.getChildAt(0).getTop() >= list.getPaddingTop());
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView list = getRefreshableView();
		// This is -1 when no rows are laid out, and the last >= 0 test keeps getChildAt from being
		// read with it.
		int last = list.getChildCount() - 1;
		return list.getCount() == 0 || (list.getLastVisiblePosition() == list.getCount() - 1
				&& last >= 0 && list.getChildAt(last).getBottom() <= list.getHeight() - list.getPaddingBottom());
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		getRefreshableView().setOnScrollListener(listener);
	}

	public void setEmptyView(View emptyView) {
		getRefreshableView().setEmptyView(emptyView);
	}
}
