package com.ralreno.oncon.activity;

import android.os.Bundle;

import com.ralreno.oncon.R;

/**
 * 登录页（R.string.login_class），界面逻辑在BaseLoginActivity
 */
public class LoginActivity extends BaseLoginActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initController();
		setContentView(R.layout.activity_login);
		initViews();
		setValues();
		setListeners();
	}
}
