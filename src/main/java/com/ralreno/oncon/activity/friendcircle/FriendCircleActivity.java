package com.ralreno.oncon.activity.friendcircle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.fc.selectimage.FriendCircleNewSendImgTxtActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.AppController;
import com.ralreno.oncon.widget.TitleView;

import java.util.ArrayList;

import unnamed.ApiResult;
import unnamed.CircleBlogApi;
import unnamed.UserSession;

/**
 * 同事圈: 最新动态列表. 进入时清除同事圈入口的未读提示; 本人发表的新动态插到最前.
 */
public class FriendCircleActivity extends BaseActivity implements FcItemAddListener {
	private static final int PAGE_SIZE = 20;
	private static final int MSG_LOADED = 1;
	private static final int MSG_LOAD_FAILED = 2;

	/** 动态项上的操作 (评论, 点赞等) 的接收方 */
	public interface ItemActionCallback {
		/** 点赞或取消点赞第 position 条动态; liked 为当前是否已赞 */
		void onUp(int position, String feedId, boolean liked);

		/** 评论第 position 条动态, 或回复其中的评论 replyTo (为 null 时评论动态本身) */
		void onComment(int position, String feedId, BlogComment replyTo);
	}

	private final ArrayList<CircleBlog> blogs = new ArrayList<CircleBlog>();
	private ArrayAdapter<CircleBlog> adapter;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_LOADED) {
				blogs.clear();
				blogs.addAll((ArrayList<CircleBlog>) msg.obj);
				adapter.notifyDataSetChanged();
			} else if (msg.what == MSG_LOAD_FAILED) {
				toastToMessage(R.string.fc_server_is_bug);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TitleView titleView = new TitleView(this);
		titleView.setTitle(getString(R.string.fc_title));
		titleView.rightTextView.setText(R.string.fc_share_string);
		titleView.rightTextView.setVisibility(View.VISIBLE);
		titleView.rightTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(FriendCircleActivity.this, FriendCircleNewSendImgTxtActivity.class));
			}
		});
		titleView.setLeftImageOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView listView = new ListView(this);
		root.addView(titleView);
		root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);

		adapter = new ArrayAdapter<CircleBlog>(this, android.R.layout.simple_list_item_2, android.R.id.text1, blogs) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				CircleBlog blog = getItem(position);
				((TextView) view.findViewById(android.R.id.text1)).setText(TextUtils.isEmpty(blog.nickName) ? blog.mobile : blog.nickName);
				((TextView) view.findViewById(android.R.id.text2)).setText(TextUtils.isEmpty(blog.content) ? blog.shareContent : blog.content);
				return view;
			}
		};
		listView.setAdapter(adapter);

		MyApplication.getInstance().addListener("LISTENER_FC_ITEM_ADD", this);
		new AppController(this).clearFriendCircleBadge(MyApplication.getInstance().settings.getEnterCode());
		loadBlogs();
	}

	private void loadBlogs() {
		new Thread() {
			public void run() {
				ApiResult result = new CircleBlogApi(FriendCircleActivity.this).getUserBlogList(UserSession.getInstance().getUsername(),
						"1", "", PAGE_SIZE, "", "", "", "");
				if (result != null && result.isSuccess() && result.getData() instanceof BlogListHolder) {
					handler.obtainMessage(MSG_LOADED, ((BlogListHolder) result.getData()).getBlogList()).sendToTarget();
				} else {
					handler.sendEmptyMessage(MSG_LOAD_FAILED);
				}
			}
		}.start();
	}

	@Override
	public void onItemAdded(final CircleBlog item) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				blogs.add(0, item);
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void onDestroy() {
		MyApplication.getInstance().removeListener("LISTENER_FC_ITEM_ADD", this);
		super.onDestroy();
	}
}
