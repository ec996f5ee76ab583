/*
 * onCreate lays out the screen and wires the title bar, empty view and pull list, then calls
 * afterInit. Gestures and retries go through loadData, which marks a LOADING state and starts
 * loadInBackground on a new thread. Nothing in this class sets a state back to IDLE, so a subclass
 * must do it, then hand its page to setData on the UI thread. bindList merges each page into the
 * shared connections list, and the first non-empty page creates the adapter and the item-click
 * handler.
 */
package com.ralreno.oncon.activity.connections;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.connections.widget.SearchBar2;
import com.ralreno.oncon.activity.connections.widget.TitleBar;
import com.ralreno.oncon.activity.connections.widget.pulltorefresh.PullToRefreshBase;
import com.ralreno.oncon.activity.connections.widget.pulltorefresh.PullToRefreshListView;
import com.ralreno.oncon.data.ConnectionsInfo;
import com.ralreno.oncon.data.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import unnamed.ConnectionsAdapter;
import unnamed.NetworkUtil;

/**
 * Base list screen with pull-down refresh and pull-up paging. Subclasses implement
 * loadInBackground, which runs on a worker thread. Refresh and load-more keep separate states, so
 * only one of each is in flight at a time, and no load-more starts while a refresh is in flight.
 */
public abstract class CommonRefreshListActivity extends ListActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

	protected volatile boolean refreshing = false;
	protected final int refreshType = 1;// 刷新
	protected final int loadMoreType = 2;// 加载更多（分页）
	protected int pageIndex = 0;
	/**
	 * Starts at 0, meaning no request yet. bindList reads it to decide whether a page replaces the
	 * list (refreshType), extends it and advances the page (loadMoreType), or only extends it (0).
	 */
	protected int requestType = 0;
	protected PullToRefreshListView pullRefreshListView;
	protected ImageView emptyIcon;
	protected TextView emptyTextView;
	protected View emptyView;
	protected ProgressBar progressBar;
	protected ConnectionsAdapter adapter;
	protected TitleBar titleBar;
	protected SearchBar2 searchBar;
	protected String keyWord;
	/**
	 * Created on the first non-empty page and later cleared and refilled in place, so the adapter
	 * and click handler keep working on the same list object.
	 */
	protected List<ConnectionsInfo> connections;
	protected String initHint;
	protected String emptyHint;
	protected String networkErrorHint;
	protected String refreshHint;
	protected String retryHint;
	protected int level;
	/**
	 * Next page to request. A refresh starts it at 1, a non-empty refresh result sets it to 2, and
	 * each non-empty load-more adds one.
	 */
	protected int pageNumber = 1;
	protected View pullSection;
	protected RefreshState loadState = RefreshState.IDLE;
	protected LoadMoreState loadMoreState = LoadMoreState.IDLE;
	protected ProgressDialog progressDialog;
	protected boolean loaded;
	protected int page = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A subclass may set fields such as level before calling this, as
		// ConnectionsDistOneActivity does. Only the load states and pageNumber are reset below.
		super.onCreate(savedInstanceState);
		loadState = RefreshState.IDLE;
		loadMoreState = LoadMoreState.IDLE;
		pageNumber = 1;
		initContentView();
		initViews();
		afterInit();
	}

	/**
	 * Runs at the end of onCreate once the base views exist. It is empty here, and a subclass that
	 * also calls it in its own onCreate runs it twice.
	 */
	public void afterInit() {

	}

	/**
	 * <pre>
	 * 初始化界面布局
	 * </pre>
	 */
	private void initContentView() {
		setContentView(R.layout.activity_connections_listview);
	}

	private void initViews() {
		titleBar = TitleBar.fromActivity(this);
		titleBar.setLeftButton(null, R.drawable.ic_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.setRightButton(null, R.drawable.search_btn_bg, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleSearch();
			}
		});

		initHint = this.getResources().getString(R.string.list_init_text);
		emptyHint = this.getResources().getString(R.string.list_empty_text);
		networkErrorHint = this.getResources().getString(R.string.network_error_empty_list);
		refreshHint = this.getResources().getString(R.string.network_error_refresh);
		retryHint = this.getResources().getString(R.string.network_error_retry_on_touch);
		pullSection = findViewById(R.id.pull_to_refresh_section);
		// The section is optional in the layout, so it is hidden only when found.
		if (pullSection != null) {
			pullSection.setVisibility(View.GONE);
		}

		pullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_list_view);
		pullRefreshListView.setOnRefreshListener(this);
		pullRefreshListView.setOnScrollListener(new PauseOnScrollListener());
		emptyView = findViewById(R.id.pull_to_refresh_list_empty);
		pullRefreshListView.setEmptyView(emptyView);
		emptyTextView = (TextView) findViewById(R.id.emptyText);
		emptyIcon = (ImageView) findViewById(R.id.emptyIcon);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		// initHint is the only text that shows the progress bar, so the empty view starts as a
		// spinner with the loading text.
		showEmptyHint(initHint);
		registerForContextMenu(pullRefreshListView.getRefreshableView());
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		requestType = refreshType;
		pageNumber = 1;
		pullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		loadData(requestType);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// A refresh in flight is bound by requestType, so no load-more starts until it has returned.
		if (loadState == RefreshState.LOADING) {
			pullRefreshListView.onRefreshComplete();
			return;
		}
		requestType = loadMoreType;
		loadData(requestType);
	}

	/**
	 * <pre>
	 *  返回时关闭输入法
	 * </pre>
	 */
	@Override
	public void onBackPressed() {
		// searchBar is assigned only by subclasses, so one must set it before back is pressed or
		// the search button is used.
		closeInputMethod(searchBar.searchEdit);
		super.onBackPressed();
	}

	/**
	 * The search layout's visibility decides the direction: GONE opens search, hides the title bar
	 * and raises the keyboard; any other value closes it.
	 */
	protected void toggleSearch() {
		if (searchBar.searchLayout.getVisibility() == View.GONE) {
			searchBar.show();
			titleBar.hide();
			searchBar.searchEdit.requestFocus();
			showKeyboard(searchBar.searchEdit.getContext());
		} else {
			closeInputMethod(searchBar.searchEdit);
			searchBar.hide();
			titleBar.show();
		}
	}

	protected void closeSearchIfOpen() {
		if (searchBar.searchLayout.getVisibility() == View.VISIBLE) {
			toggleSearch();
		}
	}

	public void closeInputMethod(View view) {
		if (view != null && view.getContext() != null) {
			InputMethodManager m = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (m != null) {
				m.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
	}

	public void showKeyboard(Context context) {
		InputMethodManager m = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (m != null) {
			m.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
	}

	public abstract void loadInBackground();

	/**
	 * Returns the last loaded item's rmid, which subclasses send with the page request, or an
	 * empty string when nothing is loaded.
	 */
	protected String getLastRmid() {
		String rmid = "";
		if (connections != null && connections.size() != 0) {
			rmid = connections.get(connections.size() - 1).rmid;
		}
		return rmid;
	}
	/**
	 * A duplicate request of the same kind only ends the pull animation and returns. A LOADING
	 * state set here stays until the subclass's background code clears it.
	 */
	protected void loadData(int requestType){
		if (NetworkUtil.isNetworkConnected(getApplicationContext())) {
				
			if (requestType == loadMoreType) {
				if (loadMoreState == LoadMoreState.LOADING) {
					pullRefreshListView.onRefreshComplete();
					return;
				} else {
					loadMoreState = LoadMoreState.LOADING;
				}
			} else {
				if (loadState == RefreshState.LOADING) {
					pullRefreshListView.onRefreshComplete();
					return;
				} else {
					loadState = RefreshState.LOADING;
				}
			}
			// loadInBackground runs off the UI thread, so any view update it makes must be posted
			// back, as ConnectionsDistOneActivity does through its Handler.
			new Thread(new Runnable() {
				@Override
				public void run() {
					loadInBackground();
				}
			}).start();
		} else {
			// Offline, no state changes and no thread starts. The empty view shows retryHint,
			// which hides the spinner, and touching it calls retryRefresh, which starts a refresh
			// from page 1.
			pullRefreshListView.onRefreshComplete();
			showEmptyHint(retryHint);
			emptyView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					retryRefresh();
				}
			});
		}
	}

	/**
	 * After narrowing pulling to the end, this calls onPullUpToRefresh itself, so it requests the
	 * next page at once unless a refresh is still LOADING.
	 */
	public void stopRefreshing() {
		if (pullRefreshListView != null) {
			pullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			pullRefreshListView.setRefreshing(false);
		}
		onPullUpToRefresh(null);
	}

	/**
	 * A null or empty text falls back to emptyHint. The progress bar shows only for initHint, so
	 * retryHint or emptyHint hide it. Nothing happens if emptyText was not found.
	 */
	public void showEmptyHint(String info) {
		if (emptyTextView != null) {
			if (TextUtils.isEmpty(info)) {
				info = emptyHint;
			}
			emptyTextView.setText(info);

			if (info.equals(initHint)) {
				if (progressBar != null) {
					progressBar.setVisibility(View.VISIBLE);
				}
			} else {
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
			}
			emptyTextView.setVisibility(View.VISIBLE);
			if (emptyIcon != null) {
				emptyIcon.setVisibility(View.VISIBLE);
			}
		}
	}

	public void retryRefresh() {
		if (pullRefreshListView != null) {
			pullRefreshListView.startRefresh();
		}
		onPullDownToRefresh(null);
	}

	/**
	 * <pre>
	 * 更新刷新的时间显示
	 * </pre>
	 */
	protected void updateLoadingTime(int requestType) {
		// requestType 0 selects the update-time label, and both refresh (1) and load-more (2)
		// select the load-time label.
		int strRes = R.string.pull_to_refresh_update_time;
		if (requestType != 0) {
			strRes = R.string.pull_to_refresh_load_time;
		}
		pullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(String.format(this.getString(strRes, DateFormatUtil.format(Calendar.getInstance().getTime(), "MM月dd日  HH:mm"))));
	}

	protected void setData(ArrayList<ConnectionsInfo> connectionsList) {
		bindList(connectionsList, level);
	}

	/**
	 * 绑定数据
	 */
	protected void bindList(ArrayList<ConnectionsInfo> connectionsList, final int level) {
		// An empty refresh clears the list and ends with the empty hint. An empty load-more over
		// items already shown narrows pulling to the start, which stops further paging.
		if (connectionsList == null || connectionsList.size() == 0) {
			// An empty refresh clears the items that are shown.
			if (requestType == refreshType && connections != null) {
				connections.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			if (connections != null && connections.size() != 0) {
				pullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				showEmptyHint(emptyHint);
			}
		} else {

			if (connections == null) {
				connections = new ArrayList<ConnectionsInfo>();
			}
			// For example, a refresh that returns ten items replaces the list and sets pageNumber
			// to 2; a later load-more with ten more appends them and makes it 3.
			if (requestType == refreshType) {
				connections.clear();
				pageNumber = 2;
			} else if (requestType == loadMoreType) {
				pageNumber++;
			}

			connections.addAll(connectionsList);

			// The adapter is built once, with the level passed for this call. Later pages only set
			// the list again and notify.
			if (adapter == null) {
				adapter = new ConnectionsAdapter(this, connections, level);
				pullRefreshListView.setAdapter(adapter);
				pullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
						Intent intent = new Intent(CommonRefreshListActivity.this, ConnectionsDetailActivity.class);
						intent.putExtra("level", level);
						// The item is read from the live list at click time, so a refresh after
						// binding shows the current entry at that position.
						intent.putExtra("connection_info", connections.get(position));
						startActivity(intent);
					}
				});
			} else {
				adapter.setList(connections);
				adapter.notifyDataSetChanged();
			}
		}

	}

	protected void setRefreshMode(PullToRefreshBase.Mode mode) {
		if (pullRefreshListView != null) {
			pullRefreshListView.setMode(mode);
		}
	}

	/**
	 * Refresh and load-more use separate enum types, so the two guards in loadData can't be mixed
	 * up through a shared value.
	 */
	protected enum RefreshState {
		LOADING, IDLE
	}

	protected enum LoadMoreState {
		LOADING, IDLE
	}
}
