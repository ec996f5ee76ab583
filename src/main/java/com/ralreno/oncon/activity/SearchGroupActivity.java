/*
 * Searches groups by keyword on a background thread and lists each hit as "name(groupid)".
 * GroupManager.group_search is asked for one page of up to PAGE_SIZE results while a progress
 * dialog shows. The UI thread then refills the groups list and the adapter rows together, so a row
 * position indexes into groups. Tapping a row toasts if ImData already holds that group; otherwise
 * it asks for confirmation and sends a join request through JoinGroupActivity.sendJoin.
 */
package com.ralreno.oncon.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.core.im.manager.GroupManager;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.widget.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索群组：按群号（关键字）联网查找群组（GroupManager.group_search），点一个结果申请加入（group_join），由群管理员审核；已加入的群只提示。
 */
public class SearchGroupActivity extends BaseActivity {

	/**
	 * Only this single page, at PAGE_INDEX, is requested, so no further hits can be reached from
	 * this screen.
	 */
	private static final int PAGE_SIZE = 20;
	private static final int PAGE_INDEX = 1;

	private EditText inputView;
	private ArrayAdapter<String> adapter;
	/**
	 * Runs parallel to the adapter's rows, because showGroups fills both in the same order.
	 */
	private final List<SIXmppGroupInfo> groups = new ArrayList<SIXmppGroupInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContentView(R.layout.activity_search_group);
		((TitleView) findViewById(R.id.title)).setTitle(getString(R.string.app_search_main_memo_group));
		inputView = (EditText) findViewById(R.id.search_group_input);
		ListView listView = (ListView) findViewById(R.id.search_group_list);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				askJoin(groups.get(position));
			}
		});
	}

	private void search() {
		// Read on the UI thread and captured as final, so the worker thread never touches the
		// view.
		final String key = inputView.getText().toString().trim();
		if (TextUtils.isEmpty(key)) {
			toastToMessage(R.string.no_search_word);
			return;
		}
		showProgressDialog(R.string.wait, true);
		new Thread() {
			public void run() {
				// The network call runs off the UI thread; its result is passed back through
				// runOnUiThread.
				final List<SIXmppGroupInfo> result = GroupManager.getInstance().group_search(key, PAGE_SIZE, PAGE_INDEX);
				runOnUiThread(new Runnable() {
					public void run() {
						hideProgressDialog();
						showGroups(result);
					}
				});
			}
		}.start();
	}

	private void showGroups(List<SIXmppGroupInfo> result) {
		groups.clear();
		adapter.clear();
		// A null result is treated like an empty one: the list is cleared and the no-result toast
		// shows.
		if (result != null) {
			groups.addAll(result);
		}
		for (SIXmppGroupInfo group : groups) {
			adapter.add(group.name + "(" + group.groupid + ")");
		}
		adapter.notifyDataSetChanged();
		if (groups.isEmpty()) {
			toastToMessage(R.string.search_no_result);
		}
	}

	private void askJoin(final SIXmppGroupInfo group) {
		// A group already present in local ImData only gets a toast, and no join request is sent.
		if (ImData.getInstance().getGroup(group.groupid) != null) {
			toastToMessage(R.string.has_join_group);
			return;
		}
		new AlertDialog.Builder(this)
				.setTitle(group.name)
				.setPositiveButton(R.string.app_team_noenter_account_popwindow_join, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						JoinGroupActivity.sendJoin(SearchGroupActivity.this, group.groupid, false);
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.common_title_TV_left) {
			finish();
		} else if (v.getId() == R.id.search_group_search) {
			search();
		}
	}
}
