/*
 * Shows a contact found by scanning a card code. The extras qrcode_mobile and qrcode_name fill a
 * head image, a name and a mobile number in a layout built in code. The confirm button is the only
 * view given a click listener, so a click adds the mobile through ContactHelper and closes the
 * screen.
 */
package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.controller.ContactHelper;
import com.ralreno.oncon.widget.HeadImageView;

/**
 * 扫名片二维码得到的陌生人（extras "qrcode_mobile"、"qrcode_name"）：显示头像、姓名、手机号，点添加打开其资料页加为联系人
 */
public class AddFriendActivity extends BaseActivity {
	private String mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mobile = getIntent().getStringExtra("qrcode_mobile");
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		HeadImageView headView = new HeadImageView(this);
		// The head view is a square of dp100 on each side.
		int size = getResources().getDimensionPixelSize(R.dimen.dp100);
		root.addView(headView, new LinearLayout.LayoutParams(size, size));
		headView.setMobile(mobile);
		TextView nameView = new TextView(this);
		nameView.setText(getIntent().getStringExtra("qrcode_name"));
		root.addView(nameView);
		TextView mobileView = new TextView(this);
		mobileView.setText(mobile);
		root.addView(mobileView);
		Button add = new Button(this);
		add.setText(R.string.confirm);
		add.setOnClickListener(this);
		root.addView(add);
		setContentView(root);
	}

	@Override
	public void onClick(View v) {
		ContactHelper.addContactByMobile(this, mobile);
		finish();
	}
}
