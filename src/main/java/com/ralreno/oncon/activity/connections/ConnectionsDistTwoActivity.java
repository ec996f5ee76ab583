/*
 * Second-degree connections list built on CommonRefreshListActivity. onCreate sets level 2, builds
 * the hidden search bar and loads page 1. loadInBackground fetches a page from ApiConstants and
 * posts the data to ListHandler, which closes the pull indicator and then shows either the list or
 * a failure toast. A keyboard search opens ConnectionsListActivity in second-degree mode instead
 * of filtering this list.
 */
package com.ralreno.oncon.activity.connections;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.connections.widget.SearchBar2;
import com.ralreno.oncon.data.ConnectionsInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import unnamed.ApiConstants;
import unnamed.ApiResult;

/**
 * 二度人脉列表：与一度人脉相同的分页与搜索，数据取 level 2 的人脉。
 */
public class ConnectionsDistTwoActivity extends CommonRefreshListActivity implements TextView.OnEditorActionListener {
	/**
	 * Message codes from loadInBackground to ListHandler: TYPE_ONE for a "0" result code, TYPE_TWO
	 * for anything else.
	 */
	private static final int TYPE_ONE = 1;
	private static final int TYPE_TWO = 2;

	/**
	 * Holds the activity weakly, so a queued result does not keep a closed activity alive.
	 */
	private ListHandler handler = new ListHandler(this);

	private void initViews() {
		this.titleBar.setTitle(getString(R.string.title_activity_contact_dist2));
		// Inserts the bar into the content view, so a content view with a root layout must already
		// be in place.
		searchBar = SearchBar2.fromActivity(this);
		// Both buttons get the cancel label and no icon; tapping the box or the right button
		// toggles the search, this activity handles the keyboard's actions, and 1002 is stored as
		// the bar's search type.
		searchBar.init(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		}, getString(R.string.text_search_dist1_hint), getString(R.string.btn_cancel), getString(R.string.btn_cancel), 0, 0, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				toggleSearch();
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				toggleSearch();
			}
		}, this, 1002);
		searchBar.hide();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, as in the first-degree list.
		level = 2;
		super.onCreate(savedInstanceState);
		initViews();
		afterInit();
		pageNumber = 1;
		requestType = refreshType;
		loadData(requestType);
	}

	@Override
	public void loadInBackground() {
		ApiResult result = new ApiConstants(this).getConnections(String.valueOf(level), "10", getLastRmid(),
				String.valueOf(pageNumber), "");
		// Both states go back to IDLE before the result is posted, whatever the outcome.
		loadState = RefreshState.IDLE;
		loadMoreState = LoadMoreState.IDLE;
		Message msg = Message.obtain();
		msg.obj = result.getData();
		msg.what = "0".equals(result.getCode()) ? TYPE_ONE : TYPE_TWO;
		handler.sendMessage(msg);
	}

	static class ListHandler extends Handler {
		WeakReference<ConnectionsDistTwoActivity> activityRef;

		ListHandler(ConnectionsDistTwoActivity activity) {
			activityRef = new WeakReference<ConnectionsDistTwoActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ConnectionsDistTwoActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			// The indicator closes on success and on failure alike.
			activity.pullRefreshListView.onRefreshComplete();
			if (msg.what == TYPE_ONE) {
				activity.setData((ArrayList<ConnectionsInfo>) msg.obj);
			} else {
				Toast.makeText(activity, "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH || ((event != null) && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
			String keyword = v.getText().toString().trim();
			// An empty keyword only shows a hint; returning false leaves the action to the default
			// handling.
			if (keyword.length() == 0) {
				Toast.makeText(v.getContext(), R.string.input_keyword, Toast.LENGTH_SHORT).show();
				return false;
			}
			Intent intent = new Intent(this, ConnectionsListActivity.class);
			intent.putExtra("keyWord", keyword);
			intent.putExtra("search_type", 1002);
			intent.putExtra("search_hint", getString(R.string.text_search_dist1_hint));
			intent.putExtra("level", 2);
			intent.putExtra("from", ConnectionsListActivity.MODE_DIST2);
			this.startActivity(intent);
			return true;
		}
		return false;
	}
}
