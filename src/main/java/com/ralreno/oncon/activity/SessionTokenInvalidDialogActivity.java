/*
 * Shows a dialog that cannot be cancelled, with the message from the KEY_MESSAGE extra; the user
 * can leave it only through its confirm button, which logs out through AppUtil.logoutSimple.
 */
package com.ralreno.oncon.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.controller.AccountController;

/**
 * 会话令牌失效提示（AccountController.showTokenInvalidDialog打开），确定后退出登录并回到登录页
 */
public class SessionTokenInvalidDialogActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new AlertDialog.Builder(this).setTitle(R.string.memo)
				.setMessage(getIntent().getStringExtra(AccountController.KEY_MESSAGE))
				.setCancelable(false)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AppUtil.logoutSimple(SessionTokenInvalidDialogActivity.this, false);
					}
				}).show();
	}
}
