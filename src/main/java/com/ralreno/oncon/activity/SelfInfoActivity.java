package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.core.util.PhotoManager;
import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.HeadImageView;

import unnamed.UserSession;

/**
 * 个人信息：头像、昵称、账号，点昵称改昵称，点标签看标签，点修改密码改密码；回到本页时刷新
 */
public class SelfInfoActivity extends BaseActivity {
	private HeadImageView headView;
	private TextView nicknameView;
	private TextView accountView;
	private TextView tagView;
	private TextView pwdView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		headView = new HeadImageView(this);
		int size = getResources().getDimensionPixelSize(R.dimen.dp100);
		root.addView(headView, new LinearLayout.LayoutParams(size, size));
		nicknameView = addRow(root);
		accountView = addRow(root);
		tagView = addRow(root);
		tagView.setText(R.string.tag);
		pwdView = addRow(root);
		pwdView.setText(R.string.updpwd);
		setContentView(root);
	}

	private TextView addRow(LinearLayout root) {
		TextView row = new TextView(this);
		int padding = getResources().getDimensionPixelSize(R.dimen.dp15);
		row.setPadding(padding, padding, padding, padding);
		row.setOnClickListener(this);
		root.addView(row);
		return row;
	}

	@Override
	protected void onResume() {
		super.onResume();
		setValues();
	}

	public void setValues() {
		UserSession session = UserSession.getInstance();
		if (PhotoManager.headBitmap != null && !PhotoManager.headBitmap.isRecycled()) {
			headView.setImageBitmap(PhotoManager.headBitmap);
		} else {
			headView.setMobile(session.getUsername());
		}
		nicknameView.setText(session.getNickname());
		accountView.setText(session.getUsername());
	}

	@Override
	public void onClick(View v) {
		if (v == nicknameView) {
			startActivity(new Intent(this, ModifyNickActivity.class).putExtra("nickname", UserSession.getInstance().getNickname()));
		} else if (v == tagView) {
			startActivity(new Intent(this, ShowTagActivity.class));
		} else if (v == pwdView) {
			startActivity(new Intent(this, UpdPasswordActivity.class));
		}
	}
}
