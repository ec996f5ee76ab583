/*
 * Profile-completion screen built in code: a head image, a tappable set-avatar label and the
 * account name. Tapping either hands the fixed temp file to SelfInfoActivity.takeHeadPhoto.
 * onActivityResult passes the same file and image view to SelfInfoActivity.uploadHeadPhoto.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.core.util.PathUtils;
import com.ralreno.core.util.PhotoManager;
import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.HeadImageView;

import java.io.File;

import unnamed.UserSession;

/**
 * 完善资料：显示当前头像和账号；点头像或“设置头像”拍照设置头像（同SelfInfoActivity），上传的结果由AccountController回调refreshHeadPhoto
 */
public class ConsummationInfoActivity extends BaseActivity {
	private HeadImageView headView;
	private TextView headRow;
	private File photoFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		headView = new HeadImageView(this);
		int size = getResources().getDimensionPixelSize(R.dimen.dp100);
		root.addView(headView, new LinearLayout.LayoutParams(size, size));
		headView.setOnClickListener(this);
		headRow = new TextView(this);
		headRow.setText(R.string.bindheadpic);
		headRow.setOnClickListener(this);
		root.addView(headRow);
		TextView accountView = new TextView(this);
		accountView.setText(UserSession.getInstance().getUsername());
		root.addView(accountView);
		setContentView(root);
		// Capture and upload use this one path, so it must stay the same between onClick and
		// onActivityResult.
		photoFile = new File(PathUtils.getTempDir() + "head_photo.jpg");
		refreshHeadPhoto();
	}

	@Override
	public void onClick(View v) {
		if (v == headView || v == headRow) {
			SelfInfoActivity.takeHeadPhoto(this, photoFile);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SelfInfoActivity.uploadHeadPhoto(this, requestCode, resultCode, photoFile, headView);
	}

	/**
	 * Shows the cached head bitmap when it exists and is not recycled. Otherwise it hands the
	 * username to headView.setMobile.
	 */
	public void refreshHeadPhoto() {
		if (PhotoManager.headBitmap != null && !PhotoManager.headBitmap.isRecycled()) {
			headView.setImageBitmap(PhotoManager.headBitmap);
		} else {
			headView.setMobile(UserSession.getInstance().getUsername());
		}
	}
}
