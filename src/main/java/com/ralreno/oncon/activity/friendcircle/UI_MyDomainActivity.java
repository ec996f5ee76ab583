/*
 * Shows one person's posts. onCreate reads the extras, builds the header and list, and calls
 * loadBlogs. loadBlogs fetches a single page on a background thread and posts the grouped result
 * to handler. handleMessage runs on the main thread and flattens the groups into two parallel
 * lists, blogs and dates, which BlogAdapter reads by position. A failed load shows a toast and
 * leaves the current rows unchanged.
 */
package com.ralreno.oncon.activity.friendcircle;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.core.util.AppSettings;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.glide.ImageLoader;
import com.ralreno.oncon.widget.HeadImageView;
import com.ralreno.oncon.widget.TitleView;

import java.util.ArrayList;

import unnamed.ApiResult;
import unnamed.CircleBlogApi;

/**
 * 某个人的同事圈: 他(她)发表的动态, 按日期分组. extra "domain_mobile" 为此人的手机号;
 * "domain_name", "avatar_url" 可选, 用于页头.
 */
public class UI_MyDomainActivity extends BaseActivity {
	/**
	 * Only the first page of this size is ever requested.
	 */
	private static final int PAGE_SIZE = 20;
	private static final int MSG_LOADED = 1;
	private static final int MSG_LOAD_FAILED = 2;

	private String domainMobile;

	/** 列表的行: 动态, 以及它所在日期组的日期 (只在组的第一行显示) */
	private final ArrayList<CircleBlog> blogs = new ArrayList<CircleBlog>();
	/**
	 * Always the same size as blogs; a null entry marks a row that is not the first of its date
	 * group.
	 */
	private final ArrayList<String> dates = new ArrayList<String>();
	private BlogAdapter adapter;
	private TextView emptyView;

	/**
	 * Created on the main thread, so handleMessage runs there and the lists are only changed on
	 * the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_LOADED) {
				blogs.clear();
				dates.clear();
				for (BlogGroup group : (ArrayList<BlogGroup>) msg.obj) {
					for (int i = 0; i < group.getBlogs().size(); i++) {
						blogs.add(group.getBlogs().get(i));
						// For example, a group dated A with two posts followed by a group B with
						// one post gives dates [A, null, B].
						dates.add(i == 0 ? group.getDateKey() : null);
					}
				}
				adapter.notifyDataSetChanged();
				// The empty text appears only after a successful load that returns no posts.
				emptyView.setVisibility(blogs.isEmpty() ? View.VISIBLE : View.GONE);
			} else if (msg.what == MSG_LOAD_FAILED) {
				toastToMessage(R.string.fc_server_is_bug);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fc_mydomain);
		domainMobile = getIntent().getStringExtra("domain_mobile");
		String domainName = getIntent().getStringExtra("domain_name");
		String avatarUrl = getIntent().getStringExtra("avatar_url");

		TitleView titleView = (TitleView) findViewById(R.id.fc_mydomain_title);
		titleView.setTitle(getString(R.string.fc_title));
		emptyView = (TextView) findViewById(R.id.fc_mydomain_empty);

		ListView listView = (ListView) findViewById(R.id.fc_mydomain_list);
		// Inflated against the list without attaching, so the header gets the list's layout
		// params.
		View header = LayoutInflater.from(this).inflate(R.layout.fc_mydomain_header, listView, false);
		HeadImageView headView = (HeadImageView) header.findViewById(R.id.fc_mydomain_head);
		// 与好友详情一致: 有头像地址时按地址加载, 否则按手机号取头像
		if (!TextUtils.isEmpty(avatarUrl)) {
			ImageLoader.loadImage(this, avatarUrl, "", AppSettings.defaultIconRes, headView);
		} else {
			headView.setMobile(domainMobile);
		}
		((TextView) header.findViewById(R.id.fc_mydomain_name)).setText(domainName == null ? "" : domainName);
		// With isSelectable false the header cannot be clicked; BlogAdapter indexes its own lists,
		// so the header does not shift adapter positions.
		listView.addHeaderView(header, null, false);

		adapter = new BlogAdapter();
		listView.setAdapter(adapter);

		loadBlogs();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.common_title_TV_left) {
			finish();
		}
	}

	private void loadBlogs() {
		new Thread() {
			public void run() {
				// This is a blocking call on this worker thread, asking for page "1" with
				// PAGE_SIZE posts.
				ApiResult result = new CircleBlogApi(UI_MyDomainActivity.this).getMyBlogs(domainMobile, "1", "", PAGE_SIZE, "");
				// A null result, an unsuccessful result or data of any other type all count as a
				// failed load.
				if (result != null && result.isSuccess() && result.getData() instanceof BlogListHolder) {
					handler.obtainMessage(MSG_LOADED, ((BlogListHolder) result.getData()).getGroupList()).sendToTarget();
				} else {
					handler.sendEmptyMessage(MSG_LOAD_FAILED);
				}
			}
		}.start();
	}

	private class BlogAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return blogs.size();
		}

		@Override
		public Object getItem(int position) {
			return blogs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are recycled, so date visibility, date text and content are set on every call
			// so no stale values remain.
			if (convertView == null) {
				convertView = LayoutInflater.from(UI_MyDomainActivity.this).inflate(R.layout.fc_mydomain_item, parent, false);
			}
			CircleBlog blog = blogs.get(position);
			String date = dates.get(position);
			TextView dateView = (TextView) convertView.findViewById(R.id.fc_mydomain_item_date);
			dateView.setVisibility(date == null ? View.GONE : View.VISIBLE);
			dateView.setText(date);
			((TextView) convertView.findViewById(R.id.fc_mydomain_item_content))
					.setText(TextUtils.isEmpty(blog.content) ? blog.shareContent : blog.content);
			return convertView;
		}
	}
}
