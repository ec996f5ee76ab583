/*
 * Shows a paged list of connections in one of three modes taken from the "from" extra:
 * first-degree search, second-degree search, or the friends list of a given rmid. onCreate reads
 * the extras, builds the title and search bar, then calls resetAndLoad. The inherited loading
 * calls loadInBackground, which sends the request for the current mode. Each request method sets
 * loadState and loadMoreState back to IDLE and posts the outcome as a Message to ListHandler. The
 * handler ends the pull-to-refresh and passes the list to showResults.
 */
package com.ralreno.oncon.activity.connections;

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

import unnamed.ApiConstants;
import unnamed.ApiResult;
import unnamed.ContactDao;

public class ConnectionsListActivity extends CommonRefreshListActivity implements
		View.OnClickListener, TextView.OnEditorActionListener {

	/**
	 * Each mode has a success code and an error code; only MSG_FRIENDS_ERROR shows a toast, while
	 * the two search error codes just end the refresh.
	 */
	private static final int MSG_DIST1_SEARCH = 1;
	private static final int MSG_DIST1_SEARCH_ERROR = 2;
	private static final int MSG_DIST2_SEARCH = 3;
	private static final int MSG_DIST2_SEARCH_ERROR = 4;
	private static final int MSG_FRIENDS_LOADED = 5;
	private static final int MSG_FRIENDS_ERROR = 6;

	/**
	 * Created while the field is initialised, so the handler is bound to the looper of the thread
	 * that constructs the activity, and messages are handled there.
	 */
	private ListHandler handler = new ListHandler(this);
	/**
	 * Static with a WeakReference so a queued message does not keep a finished activity alive;
	 * once the activity is collected, the message is dropped.
	 */
	static class ListHandler extends Handler {
		WeakReference<ConnectionsListActivity> activityRef;
		
		ListHandler(ConnectionsListActivity ac) {
			activityRef = new WeakReference<ConnectionsListActivity>(ac);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ConnectionsListActivity activity = activityRef.get();
			if (activity == null)
				return;
			// The refresh is completed for every message code, success or error, before the switch
			// looks at the payload.
			activity.pullRefreshListView.onRefreshComplete();
			// Unchecked cast; obj can be null when the server returned no data, and showResults
			// then receives null.
			ArrayList<ConnectionsInfo> result = (ArrayList<ConnectionsInfo>) msg.obj;
			switch(msg.what) {
			case MSG_DIST1_SEARCH:
				activity.showResults(result);
				break;
			case MSG_DIST1_SEARCH_ERROR:
				break;
			case MSG_DIST2_SEARCH:
				activity.showResults(result);
				break;
			case MSG_DIST2_SEARCH_ERROR:
				break;
			case MSG_FRIENDS_LOADED:
				activity.showResults(result);
				break;
			case MSG_FRIENDS_ERROR:
				Toast.makeText(activity, "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}; 

	/**
	 * Friends mode binds through bindList with 1, while both search modes use setData.
	 */
	private void showResults(ArrayList<ConnectionsInfo> result) {
		if(fromType==MODE_FRIENDS) {
			bindList(result, 1);
		} else {
			setData(result);
		}
	}
	
	/**
	 * Starts again from page 1 so that a new keyword or a first load does not continue an earlier
	 * paging position; used by onCreate and by the search button.
	 */
	private void resetAndLoad() {
		pageNumber = 1;
		requestType = 1;
		loadData(1);
	}
	
	/**
	 * Defaults to 0 when the extra is missing, which matches no mode: the title is left unchanged
	 * and loadInBackground sends no request.
	 */
	private int fromType;
	public static final int MODE_DIST1 = 1;
	public static final int MODE_DIST2 = 2;
	public static final int MODE_FRIENDS = 3;
	private String keyWord;
	private String rmid;
	
	private String searchHint;
	private int searchType;
	
	
	
	private void initViews() {
		int titleRes = 0;
		switch (fromType) {
		case MODE_DIST1:
			titleRes = R.string.title_activity_contact_dist1;
			break;
		case MODE_DIST2:
			titleRes = R.string.title_activity_contact_dist2;
			break;
		case MODE_FRIENDS:
			titleRes = R.string.comm_friends;
			break;
		}
		if(titleRes!=0)
			titleBar.setTitle(getString(titleRes));
		
		// The search bar gets a back listener, the hint, the button texts, this activity as editor
		// listener, a search-button listener and searchType; searchHint and searchType are null
		// and 0 unless a keyword extra was given.
		searchBar = SearchBar2.create(this);
		searchBar.setup(new View.OnClickListener() {	//返回按钮
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		}, searchHint, 
				getString(R.string.btn_search), getString(R.string.btn_search), 0, 
				0, this, new View.OnClickListener() {	//搜索按钮
			@Override
			public void onClick(View v) {
				keyWord = searchBar.getText();
				// An empty keyword shows a prompt instead of loading.
				if(keyWord.length()!=0) {
					resetAndLoad();
				} else
					Toast.makeText(v.getContext(),R.string.input_keyword, Toast.LENGTH_SHORT).show();
			}
		}, this, searchType);
		
		// A keyword passed in through the extras hides the title bar and pre-fills the search
		// field; otherwise the field is cleared.
		if(!TextUtils.isEmpty(keyWord)) {
			titleBar.hide();
			searchBar.editText.setText(keyWord);
			closeInputMethod(searchBar.editText);
		} else
			searchBar.clear();
		
	}

	/**
	 * For each entry with an empty name, it looks up local contacts by the standardised
	 * intermobile number and uses the first match's contactName; an entry with no match is
	 * removed. The loop runs backwards so a removal does not shift entries still to be visited:
	 * for [A named, B unnamed with no match, C unnamed with a match], i=2 names C, i=1 removes B,
	 * i=0 keeps A, which gives [A, C]. The list is changed in place, and a null or empty list is
	 * returned as it is.
	 */
	private ArrayList<ConnectionsInfo> fillNamesFromContacts(ArrayList<ConnectionsInfo> result) {
		if(result!=null && result.size()>0) {
			ContactDao dao = ContactDao.getInstance(MyApplication.getInstance());
			for(int i=result.size()-1; i>=0; --i) {
				ConnectionsInfo info = result.get(i);
				if(TextUtils.isEmpty(info.name)) {
					ArrayList<FriendData> list = dao.findByNumber(StringUtils.toStandardNumber(info.intermobile));
					if(list!=null && list.size()>0)
						info.name = list.get(0).contactName;
					else
						result.remove(i);
				}
			}
		}
		return result;
	}
	
	private void loadFriendsFromServer() {
		ApiConstants api = new ApiConstants(this);
		// Requests page pageNumber with page size "10" for the given level and rmid; the response
		// code "0" counts as success.
		ApiResult r = api.getConnections(String.valueOf(level), "10", getLastRmid(), 
				String.valueOf(pageNumber), rmid);
		// Both states go back to IDLE before the result is posted, whatever the outcome.
		loadState = RefreshState.IDLE;
		loadMoreState = LoadMoreState.IDLE;
		ArrayList<ConnectionsInfo> result = (ArrayList<ConnectionsInfo>) r.getData();
		if("0".equals(r.getCode())) {
			Message msg = Message.obtain();
			msg.obj = fillNamesFromContacts(result);
			msg.what = MSG_FRIENDS_LOADED;
			handler.sendMessage(msg);
		} else {
			Message msg = Message.obtain();
			msg.obj = result;
			msg.what = MSG_FRIENDS_ERROR;
			handler.sendMessage(msg);
		}
	}
	
	private void searchDist1FromServer(String keyword) {
		ApiConstants api = new ApiConstants(this);
		ApiResult r = api.searchDist1("10", getLastRmid(), keyword, String.valueOf(pageNumber));
		loadState = RefreshState.IDLE;
		loadMoreState = LoadMoreState.IDLE;
		ArrayList<ConnectionsInfo> result = (ArrayList<ConnectionsInfo>) r.getData();
		if("0".equals(r.getCode())) {
			Message msg = Message.obtain();
			msg.obj = fillNamesFromContacts(result);
			msg.what = MSG_DIST1_SEARCH;
			handler.sendMessage(msg);
		} else {
			Message msg = Message.obtain();
			msg.obj = result;
			msg.what = MSG_DIST1_SEARCH_ERROR;
			handler.sendMessage(msg);
		}
	}
	
	private void searchDist2FromServer(String keyword) {
		ApiConstants api = new ApiConstants(this);
		ApiResult r = api.searchDist2("10", getLastRmid(), keyword, String.valueOf(pageNumber));
		loadState = RefreshState.IDLE;
		loadMoreState = LoadMoreState.IDLE;
		ArrayList<ConnectionsInfo> result = (ArrayList<ConnectionsInfo>) r.getData();
		// Unlike the other two modes, second-degree results are posted without filling names from
		// contacts.
		if("0".equals(r.getCode())) {
			Message msg = Message.obtain();
			msg.obj = result;
			msg.what = MSG_DIST2_SEARCH;
			handler.sendMessage(msg);
		} else {
			Message msg = Message.obtain();
			msg.obj = result;
			msg.what = MSG_DIST2_SEARCH_ERROR;
			handler.sendMessage(msg);
		}
	}
	
	@Override
	public void loadInBackground() {
		// Both search modes take the keyword from the search bar's current text, not from the
		// keyWord field.
		switch (fromType) {
		case MODE_DIST1:
			searchDist1FromServer(searchBar.getText());
			break;
		case MODE_DIST2:
			searchDist2FromServer(searchBar.getText());
			break;
		case MODE_FRIENDS:
			loadFriendsFromServer();
			break;
		}
	}
	

	@Override
	public void onClick(View v) {
		// Only records the text; loading starts from the search-button listener instead.
		keyWord = searchBar.getText();
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		// If getExtras() returns null, the first bundle call throws, the catch swallows it, and
		// all fields keep their defaults.
		try {
			fromType = bundle.getInt("from", 0);
			rmid = bundle.getString("rmid");
			keyWord = bundle.getString("keyWord");
			level = bundle.getInt("level", 0);
			// The hint and search type are read only when a keyword extra is present; a missing
			// hint falls back to the contact search hint.
			if(keyWord!=null) {
				searchHint = bundle.getString("search_hint");
				if(searchHint==null)
					searchHint = getString(R.string.text_search_hint_contact);
				searchType = bundle.getInt("search_type", 1);
			}
		} catch (Exception e) {
		}
		initViews();
		
		resetAndLoad();
	}
	

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Either the IME search action or an Enter key-down submits the search bar; the event
		// counts as consumed only when the search bar exists.
		if (actionId == EditorInfo.IME_ACTION_SEARCH ||
				(event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			if (searchBar!= null) {
				searchBar.submit();
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	

}
