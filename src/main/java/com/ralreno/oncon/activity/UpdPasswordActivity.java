package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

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
		setTitle(R.string.updpwd);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		oldPwdEdit = addPasswordEdit(root, R.string.old_password);
		newPwdEdit = addPasswordEdit(root, R.string.new_password);
		confirmPwdEdit = addPasswordEdit(root, R.string.confirm_new_password);
		Button ok = new Button(this);
		ok.setText(R.string.confirm);
		ok.setOnClickListener(this);
		root.addView(ok);
		setContentView(root);
	}

	private EditText addPasswordEdit(LinearLayout root, int hintId) {
		EditText edit = new EditText(this);
		edit.setHint(hintId);
		edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		root.addView(edit);
		return edit;
	}

	@Override
	public void onClick(View v) {
		controller.changePassword(oldPwdEdit.getText().toString(), newPwdEdit.getText().toString(),
				confirmPwdEdit.getText().toString());
	}
}
