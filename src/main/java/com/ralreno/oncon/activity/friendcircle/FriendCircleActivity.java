/*
 * Shows the latest friend-circle posts under a title bar whose right text opens the post composer.
 * onCreate builds the views, registers as new-post listener, clears the entry badge and starts
 * loadBlogs. A background thread fetches one page, and the handler refills the shared blogs list
 * on the main thread before notifying the adapter, which holds that same list. A new post triggers
 * a full reload, and onDestroy unregisters the listener.
 */
package com.ralreno.oncon.activity.friendcircle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.fc.selectimage.FriendCircleNewSendImgTxtActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.AppController;
import com.ralreno.oncon.widget.TitleView;

import java.util.ArrayList;

import unnamed.ApiResult;
import unnamed.CircleBlogApi;
import unnamed.ConnectionsController;
import unnamed.NetworkUtil;
import unnamed.UserSession;

/**
 * 同事圈: 最新动态列表 (FriendCircleAdapter). 进入时清除同事圈入口的未读提示; 发表新动态后重新载入.
 * 点作者名打开其个人动态页, 自己的动态可删除.
 */
public class FriendCircleActivity extends BaseActivity implements FcItemAddListener {
	/**
	 * loadBlogs always asks for page "1" with this size, so the list holds at most one page.
	 */
	private static final int PAGE_SIZE = 20;
	private static final int MSG_LOADED = 1;
	private static final int MSG_LOAD_FAILED = 2;
	/** FriendCircleAdapter 的删除失败 */
	private static final int MSG_DELETE_FAILED = 19;

	/** 动态项上的操作 (评论, 点赞等) 的接收方 */
	public interface ItemActionCallback {
		/** 点赞或取消点赞第 position 条动态; liked 为当前是否已赞 */
		void onUp(int position, String feedId, boolean liked);

		/** 评论第 position 条动态, 或回复其中的评论 replyTo (为 null 时评论动态本身) */
		void onComment(int position, String feedId, BlogComment replyTo);
	}

	private final ArrayList<CircleBlog> blogs = new ArrayList<CircleBlog>();
	private FriendCircleAdapter adapter;

	/**
	 * Created with the activity on the main thread, so messages from the loading thread and the
	 * adapter's delete callback are handled where the list and adapter may be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_LOADED) {
				// Cleared and refilled in place rather than replaced, because the adapter reads
				// this same ArrayList.
				blogs.clear();
				blogs.addAll((ArrayList<CircleBlog>) msg.obj);
				adapter.notifyDataSetChanged();
			} else if (msg.what == MSG_LOAD_FAILED || msg.what == MSG_DELETE_FAILED) {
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

		// Passing the handler routes the adapter's delete failure, message 19, to the toast branch
		// above.
		adapter = new FriendCircleAdapter(this, blogs, new NetworkUtil(this), new ConnectionsController(this, null), handler, itemActions);
		listView.setAdapter(adapter);

		// Must pair with the removal in onDestroy under the same key.
		MyApplication.getInstance().addListener("LISTENER_FC_ITEM_ADD", this);
		new AppController(this).clearFriendCircleBadge(MyApplication.getInstance().settings.getEnterCode());
		loadBlogs();
	}

	private void loadBlogs() {
		new Thread() {
			public void run() {
				ApiResult result = new CircleBlogApi(FriendCircleActivity.this).getUserBlogList(UserSession.getInstance().getUsername(),
						"1", "", PAGE_SIZE, "", "", "", "");
				// Only a non-null successful result whose data is a BlogListHolder fills the list;
				// anything else shows the failure toast.
				if (result != null && result.isSuccess() && result.getData() instanceof BlogListHolder) {
					handler.obtainMessage(MSG_LOADED, ((BlogListHolder) result.getData()).getBlogList()).sendToTarget();
				} else {
					handler.sendEmptyMessage(MSG_LOAD_FAILED);
				}
			}
		}.start();
	}

	/** 新动态由服务端按可见范围列出, 故重新载入 */
	@Override
	public void onItemAdded(final CircleBlog item) {
		loadBlogs();
	}

	/**
	 * 动态的赞与评论菜单 (FcCommentUpPopup) 和评论行交给这里的点赞和评论: 两者什么也不发送, 因为应用
	 * (CircleBlogApi) 没有点赞或评论的请求; 列表只显示服务端随动态给出的赞和评论
	 */
	private final ItemActionCallback itemActions = new ItemActionCallback() {
		@Override
		public void onUp(int position, String feedId, boolean liked) {
		}

		@Override
		public void onComment(int position, String feedId, BlogComment replyTo) {
		}
	};

	@Override
	protected void onDestroy() {
		MyApplication.getInstance().removeListener("LISTENER_FC_ITEM_ADD", this);
		super.onDestroy();
	}
}
