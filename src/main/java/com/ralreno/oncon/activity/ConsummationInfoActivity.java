package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.core.util.PhotoManager;
import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.HeadImageView;

import unnamed.UserSession;

/**
 * 完善资料：显示当前头像和账号；头像上传的结果由AccountController回调refreshHeadPhoto
 */
public class ConsummationInfoActivity extends BaseActivity {
	private HeadImageView headView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		headView = new HeadImageView(this);
		int size = getResources().getDimensionPixelSize(R.dimen.dp100);
		root.addView(headView, new LinearLayout.LayoutParams(size, size));
		TextView accountView = new TextView(this);
		accountView.setText(UserSession.getInstance().getUsername());
		root.addView(accountView);
		setContentView(root);
		refreshHeadPhoto();
	}

	public void refreshHeadPhoto() {
		if (PhotoManager.headBitmap != null && !PhotoManager.headBitmap.isRecycled()) {
			headView.setImageBitmap(PhotoManager.headBitmap);
		} else {
			headView.setMobile(UserSession.getInstance().getUsername());
		}
	}
}
