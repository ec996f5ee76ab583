package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.view.View;

import com.ralreno.oncon.widget.HeadImageView;

/**
 * 大头像：全屏显示extra "data"（手机号）的头像，点击关闭
 */
public class HeadBigActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HeadImageView headView = new HeadImageView(this);
		headView.setMobile(getIntent().getStringExtra("data"));
		headView.setOnClickListener(this);
		setContentView(headView);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
