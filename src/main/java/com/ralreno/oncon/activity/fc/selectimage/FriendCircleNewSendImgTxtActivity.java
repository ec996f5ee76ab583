/*
 * Composes and publishes a text-and-picture post. onCreate seeds the shared selection from a share
 * intent and the visible companies from the default company. showImages draws the thumbnails plus
 * an add tile that opens the picker. The right title button checks the input, then send uploads
 * each picture on a worker thread and publishes the post. The worker reports back through handler,
 * which on success notifies the add listeners, clears the selection and closes the screen, and on
 * failure shows a toast.
 */
package com.ralreno.oncon.activity.fc.selectimage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.friendcircle.CircleBlog;
import com.ralreno.oncon.activity.friendcircle.FcItemAddListener;
import com.ralreno.oncon.activity.friendcircle.Fc_SetPermissionView;
import com.ralreno.oncon.activity.friendcircle.FileTransfer;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.CompanyData;
import com.ralreno.oncon.data.ExtraShareData;

import java.util.ArrayList;

import unnamed.ApiResult;
import unnamed.CircleBlogApi;
import unnamed.CompanyCache;
import unnamed.UserSession;

/**
 * 发表图文动态. 图片来自分享 (extra "extraShareData" 的 picUrls) 或图片选择界面, 先逐张上传, 再发表.
 */
public class FriendCircleNewSendImgTxtActivity extends BaseActivity {
	private static final int REQUEST_SELECT_IMAGE = 20010;
	private static final int MSG_SEND_OK = 0;
	private static final int MSG_SEND_FAILED = 1;

	private EditText contentEdit;
	private Fc_SetPermissionView permissionView;
	private LinearLayout imagesLayout;
	private CircleBlog dynamicItem;

	/**
	 * Created while the activity is constructed, so its messages run on the main thread, where
	 * views and toasts can be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideProgressDialog();
			if (msg.what == MSG_SEND_OK) {
				// Each listener is called in its own try, so one that throws does not stop the
				// rest from getting dynamicItem.
				for (Object listener : MyApplication.getInstance().getListeners("LISTENER_FC_ITEM_ADD")) {
					try {
						((FcItemAddListener) listener).onItemAdded(dynamicItem);
					} catch (Throwable e) {
						Log.logThrowable(e);
					}
				}
				// Cleared only on success; after a failure the pictures stay selected for another
				// try.
				ImageSelectorManager.selectedItems.clear();
				finish();
			} else {
				toastToMessage(R.string.fc_imgtxt_send_fails);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fc_activity_friendcircle_sendtxt);
		contentEdit = (EditText) findViewById(R.id.friendcircle_sendimgtxt_content);
		permissionView = (Fc_SetPermissionView) findViewById(R.id.fc_setpermission);
		imagesLayout = (LinearLayout) findViewById(R.id.friendcircle_share);
		imagesLayout.setOrientation(LinearLayout.HORIZONTAL);
		findViewById(R.id.fc_set_location_ll).setVisibility(View.GONE);
		findViewById(R.id.share_icon).setVisibility(View.GONE);
		findViewById(R.id.share_content).setVisibility(View.GONE);

		// Starts from only the user's default company, keyed by its enterCode, when one exists.
		// This map is sent as the audience when publishing.
		ImageSelectorManager.selectedCompanies.clear();
		CompanyData company = new CompanyCache(UserSession.getInstance().getUsername()).getDefaultCompany();
		if (company != null) {
			ImageSelectorManager.selectedCompanies.put(company.enterCode, company);
		}
		ExtraShareData data = (ExtraShareData) getIntent().getSerializableExtra("extraShareData");
		if (data != null && data.picUrls != null) {
			// A share replaces any earlier selection, and every shared picture takes the same
			// original flag. Without a share, the existing shared selection is kept and shown.
			ImageSelectorManager.selectedItems.clear();
			for (String path : data.picUrls) {
				SelectImageItem item = SelectImageItem.image(path);
				item.isOriginal = data.original_isSelected;
				ImageSelectorManager.selectedItems.add(item);
			}
		}
		showImages();
	}

	@Override
	protected void onResume() {
		super.onResume();
		permissionView.refresh();
	}

	/** 已选的图片, 末尾一格打开图片选择 */
	private void showImages() {
		imagesLayout.removeAllViews();
		int size = getResources().getDimensionPixelSize(R.dimen.fc_item_gv_item_iv_h);
		for (SelectImageItem item : ImageSelectorManager.selectedItems) {
			ImageView view = new ImageView(this);
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			Glide.with(view).load(item.path).into(view);
			imagesLayout.addView(view, new LinearLayout.LayoutParams(size, size));
		}
		// The add tile is drawn only below the global limit, so at 9 of 9 it is left out. The
		// picker is opened without need_select, so it uses the same limit.
		if (ImageSelectorManager.selectedItems.size() < ImageSelectorManager.maxCount) {
			ImageView add = new ImageView(this);
			add.setImageResource(R.drawable.icon_add);
			add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(FriendCircleNewSendImgTxtActivity.this, FriendCicleSelectImageActivity.class);
					intent.putExtra("channel", "friendcircle");
					intent.putExtra("showVideo", false);
					startActivityForResult(intent, REQUEST_SELECT_IMAGE);
				}
			});
			imagesLayout.addView(add, new LinearLayout.LayoutParams(size, size));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SELECT_IMAGE && resultCode == Activity.RESULT_OK) {
			showImages();
		}
		// Every result, whatever its request code, is also handed to the permission view.
		permissionView.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.common_title_TV_left) {
			finish();
		} else if (id == R.id.common_title_TV_right) {
			if (!permissionView.checkValid()) {
				return;
			}
			final String content = contentEdit.getText().toString().trim();
			// Either text or at least one picture is enough; only both missing is refused. The
			// text is trimmed, so blanks count as empty.
			if (TextUtils.isEmpty(content) && ImageSelectorManager.selectedItems.isEmpty()) {
				toastToMessage(R.string.fc_imgtxt_content_cannotnull);
				return;
			}
			showProgressDialog(R.string.wait, false);
			send(content);
		}
	}

	private void send(final String content) {
		// A snapshot of the selection, so changes to the shared list during upload do not affect
		// this loop.
		final ArrayList<SelectImageItem> images = new ArrayList<SelectImageItem>(ImageSelectorManager.selectedItems);
		new Thread() {
			public void run() {
				// 逐张上传, 任何一张失败即不发表
				final StringBuilder streams = new StringBuilder();
				// A one-element array, so the anonymous listener can record a failure. After each
				// upload call, a recorded failure posts MSG_SEND_FAILED and stops before
				// publishing.
				final boolean[] ok = {true};
				for (SelectImageItem image : images) {
					new FileTransfer().uploadWithListener(image.path, true, new FileTransfer.UploadListener() {
						@Override
						public void onUploadFinish(boolean success, String name) {
							if (success) {
								// Joins the uploaded names with commas, so "a" then "b" give
								// "a,b". This string is both the post's picUrls and the publish
								// argument.
								streams.append(streams.length() > 0 ? "," : "").append(name);
							} else {
								ok[0] = false;
							}
						}
					}, "");
					if (!ok[0]) {
						handler.sendEmptyMessage(MSG_SEND_FAILED);
						return;
					}
				}
				// Filled before publishing so the listeners get the post as sent; blogId is added
				// only when the server returns data.
				dynamicItem = new CircleBlog();
				dynamicItem.setPermission(permissionView.permission);
				dynamicItem.authorAccount = UserSession.getInstance().getUsername();
				dynamicItem.content = content;
				dynamicItem.picUrls = streams.toString();
				dynamicItem.sendTime = String.valueOf(System.currentTimeMillis());
				dynamicItem.blogType = "1";
				ApiResult result = new CircleBlogApi(FriendCircleNewSendImgTxtActivity.this).publishBlogByVersion(
						UserSession.getInstance().getUsername(), content, streams.toString(), "", MyApplication.getInstance().settings.getFcType(),
						"blog", "", ImageSelectorManager.selectedCompanies, null, "", null);
				if (result != null && result.isSuccess()) {
					if (result.getData() != null) {
						dynamicItem.blogId = String.valueOf(result.getData());
					}
					handler.sendEmptyMessage(MSG_SEND_OK);
				} else {
					handler.sendEmptyMessage(MSG_SEND_FAILED);
				}
			}
		}.start();
	}
}
