package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ralreno.core.util.AppSettings;
import com.ralreno.oncon.R;
import com.ralreno.oncon.controller.AccountController;

import unnamed.ApiResult;
import unnamed.UserSession;

/**
 * 注册第二步：填手机号、收短信验证码，校验通过后由AccountController打开第三步
 */
public class BaseRegisterActivity2 extends BaseActivity {
	/** 手机号绑定轮询（MobileBindPollTask）的结果，code："1"成功，"-2"失败 */
	public interface ResultCallback {
		void onResult(String code, String message, UserSession session);
	}

	/** AccountController.startLoginAsync的回调 */
	public interface Callback extends ResultCallback {
	}

	/** 已用验证码注册成功（AccountController置位） */
	public boolean registered = false;
	private AccountController controller;
	private EditText mobileEdit;
	private EditText codeEdit;
	private Button sendButton;
	private Button nextButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		controller = new AccountController(this);
		setTitle(R.string.register);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		mobileEdit = new EditText(this);
		mobileEdit.setHint(R.string.find_pwd_numberempty);
		mobileEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		if (getIntent().hasExtra("mobile")) {
			mobileEdit.setText(getIntent().getStringExtra("mobile"));
		}
		codeEdit = new EditText(this);
		codeEdit.setHint(R.string.change_mobile_step3_input_verifycode_hint);
		codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		sendButton = new Button(this);
		sendButton.setText(R.string.start_verify);
		sendButton.setOnClickListener(this);
		nextButton = new Button(this);
		nextButton.setText(R.string.confirm);
		nextButton.setOnClickListener(this);
		root.addView(mobileEdit);
		root.addView(sendButton);
		root.addView(codeEdit);
		root.addView(nextButton);
		setContentView(root);
	}

	@Override
	public void onClick(View v) {
		String mobile = mobileEdit.getText().toString().trim();
		if (TextUtils.isEmpty(mobile)) {
			toastToMessage(R.string.find_pwd_numberempty);
		} else if (v == sendButton) {
			controller.sendVerifyCode(AppSettings.defaultCountryCode.replace("+", "00"), mobile, new unnamed.ResultCallback() {
				@Override
				public void onResult(final ApiResult result) {
					if (!result.isSuccess()) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								toastToMessage(TextUtils.isEmpty(result.getMessage()) ? getString(R.string.fail) : result.getMessage());
							}
						});
					}
				}
			});
		} else if (v == nextButton) {
			String code = codeEdit.getText().toString().trim();
			if (TextUtils.isEmpty(code)) {
				toastToMessage(R.string.change_mobile_step3_input_verifycode_hint);
			} else {
				controller.checkVerifyCodeForRegister(mobile, code);
			}
		}
	}
}
