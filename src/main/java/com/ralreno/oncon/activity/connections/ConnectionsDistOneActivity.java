/*
 * First-degree connections list built on CommonRefreshListActivity. It sets level 1 before the
 * base onCreate, adds a search bar and asks for page 1 at once. The background load fetches a page
 * with the last rmid and the page number. It fills blank names from local contacts and drops
 * entries with no match, then posts the result to a weakly held ListHandler that binds it on the
 * main thread. A search opens ConnectionsListActivity with the keyword instead of filtering this
 * list.
 */
package com.ralreno.oncon.activity.connections;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.connections.widget.SearchBar2;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.ConnectionsInfo;
import com.ralreno.oncon.data.FriendData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import unnamed.ApiResult;
import unnamed.ApiService;
import unnamed.ContactDao;

public class ConnectionsDistOneActivity extends CommonRefreshListActivity implements TextView.OnEditorActionListener {
	private static final int TYPE_ONE = 1;
	private static final int TYPE_TWO = 2;

	private ListHandler handler = new ListHandler(this);

	private void initViews() {
		this.titleBar.setTitle(getString(R.string.title_activity_contact_dist1));
		searchBar = SearchBar2.fromActivity(this);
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
		}, this, 1001);
		searchBar.hide();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set first; setData later passes it to the adapter and the detail screen.
		level = 1;
		super.onCreate(savedInstanceState);
		initViews();
		// The base onCreate has already called afterInit, so this is its second run.
		afterInit();
		refreshFirstPage();
	}

	private void loadConnections() {
		ApiService apiService = new ApiService(this);
		ApiResult result = apiService.getDistOneConnections("10", getLastRmid(), String.valueOf(pageNumber));
		// Both states return to IDLE on the worker thread as soon as the call returns, before the
		// handler binds the page, so a new pull can start before this page is shown.
		loadState = RefreshState.IDLE;
		loadMoreState = LoadMoreState.IDLE;
		ArrayList<ConnectionsInfo> infos = (ArrayList<ConnectionsInfo>) result.getObj();
		if ("0".equals(result.getStatus())) {
			if (infos != null && infos.size() > 0) {
				ContactDao contactDao = ContactDao.getInstance(MyApplication.getInstance());

				// The loop runs backwards so remove(i) doesn't shift entries not yet visited. For
				// example, with three unnamed entries and no contact match for the middle one,
				// index 1 is removed and index 0 is still checked next.
				for (int i = infos.size() - 1; i >= 0; i--) {
					ConnectionsInfo info = infos.get(i);
					if (TextUtils.isEmpty(info.name)) {
						ArrayList<FriendData> contacts = contactDao.queryByMobile(StringUtils.formatMobile(info.intermobile));
						if (contacts != null && contacts.size() > 0) {
							info.name = contacts.get(0).contactName;
						} else {
							infos.remove(i);
						}
					}
				}
			}

			Message msg = Message.obtain();
			msg.obj = infos;
			msg.what = TYPE_ONE;
			handler.sendMessage(msg);

		} else {
			Message msg = Message.obtain();
			msg.obj = infos;
			msg.what = TYPE_TWO;
			// The handler ignores obj on failure and shows a fixed toast.
			handler.sendMessage(msg);
		}
	}

	private void refreshFirstPage() {
		pageNumber = 1;
		requestType = refreshType;
		loadData(requestType);
	}

	static class ListHandler extends Handler {
		WeakReference<ConnectionsDistOneActivity> activityRef;

		ListHandler(ConnectionsDistOneActivity activity) {
			activityRef = new WeakReference<ConnectionsDistOneActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			ConnectionsDistOneActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			// The pull animation ends for both outcomes; TYPE_ONE binds data, a failure is told.
			activity.pullRefreshListView.onRefreshComplete();
			if (msg.what == TYPE_ONE) {
				ArrayList<ConnectionsInfo> infos = (ArrayList<ConnectionsInfo>) msg.obj;
				activity.setData(infos);
			} else {
				Toast.makeText(activity, "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void loadInBackground() {
		loadConnections();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Accepts both the keyboard's search action and an Enter key-down. An empty keyword shows
		// a toast and returns false, leaving the event to default handling.
		if (actionId == EditorInfo.IME_ACTION_SEARCH || ((event != null) && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {

			String keyword = v.getText().toString().trim();
			if (keyword.length() == 0) {
				Toast.makeText(v.getContext(), R.string.input_keyword, Toast.LENGTH_SHORT).show();
				return false;
			}
			Intent intent = new Intent(this, ConnectionsListActivity.class);
			intent.putExtra("keyWord", keyword);
			// 1001 matches the value given to searchBar.init in initViews.
			intent.putExtra("search_type", 1001);
			intent.putExtra("search_hint", getString(R.string.text_search_dist1_hint));
			intent.putExtra("level", 1);
			intent.putExtra("from", 1);
			this.startActivity(intent);

			return true;
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The keyboard is raised again when the screen resumes with search still open.
		if (searchBar.searchLayout.getVisibility() == View.VISIBLE) {
			showKeyboard(searchBar.searchEdit.getContext());
		}
	}

}
