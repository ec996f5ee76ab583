/*
 * Change-password screen: when the button is tapped, the raw text of the three fields goes to
 * AccountController.changePassword, and the title's back item closes the screen.
 */
package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ralreno.oncon.R;
import com.ralreno.oncon.controller.AccountController;

/**
 * 修改密码：旧密码、新密码、确认新密码交给AccountController.changePassword，成功后关闭
 */
public class UpdPasswordActivity extends BaseActivity {
	private AccountController controller;
	private EditText oldPwdEdit;
	private EditText newPwdEdit;
	private EditText confirmPwdEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		controller = new AccountController(this);
		setContentView(R.layout.activity_upd_password);
		oldPwdEdit = findViewById(R.id.oldpwd_ET);
		newPwdEdit = findViewById(R.id.newpwd_ET);
		confirmPwdEdit = findViewById(R.id.confirmpwd_ET);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.common_title_TV_left) {
			finish();
		} else if (v.getId() == R.id.btn) {
			// No check happens here: the values are untrimmed, and new and confirm are not
			// compared before the call.
			controller.changePassword(oldPwdEdit.getText().toString(), newPwdEdit.getText().toString(),
					confirmPwdEdit.getText().toString());
		}
	}
}
