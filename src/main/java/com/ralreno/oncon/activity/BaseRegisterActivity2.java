/*
 * SMS verification screen. The caller's intent picks a LoginType mode. Send asks AccountController
 * for a new code, and Next sends the entered number and code to the controller check that matches
 * the mode. onCreate makes this activity the controller's LoginListener, so onLogined receives the
 * outcome of code logins. onLogined moves to the UI thread and, on status "0", runs the post-login
 * setup and then finishes every activity except the main class. mode and countryCode are set once
 * in onCreate and read on every click.
 */
package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralreno.core.util.AppSettings;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.AccountController;
import com.ralreno.oncon.controller.AccountController.LoginType;
import com.ralreno.oncon.widget.TitleView;

import unnamed.ApiResult;
import unnamed.UserSession;

/**
 * 短信验证码页：手机号和验证码，按打开它的一方（KEY_FROM，LoginType）继续：注册（默认）打开第三步，找回密码打开设置新密码页，
 * 注销账号注销，扫码登录确认扫码，其余（验证码登录、新设备、长时间未登录）用验证码登录。除注册外号码和第一条验证码由打开方给出
 */
public class BaseRegisterActivity2 extends BaseActivity implements AccountController.LoginListener {
	/** 手机号绑定轮询（MobileBindPollTask）的结果，code："1"成功，"-2"失败 */
	public interface ResultCallback {
		void onResult(String code, String message, UserSession session);
	}

	/** AccountController.startLoginAsync的回调 */
	public interface Callback extends ResultCallback {
	}

	/** 已用验证码注册成功（AccountController置位） */
	public boolean registered = false;
	/**
	 * Created in onCreate with this activity as its LoginListener. Every Send and Next click goes
	 * through it.
	 */
	private AccountController controller;
	private EditText mobileEdit;
	private EditText codeEdit;
	/**
	 * Decides the title, whether the number field can be edited, and which controller call Next
	 * makes.
	 */
	private LoginType mode;
	/** "00"形式的国家码 */
	private String countryCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		controller = new AccountController(this);
		controller.setLoginListener(this);
		setContentView(R.layout.activity_register2);
		// A true "isfind" extra wins over KEY_FROM. Otherwise KEY_FROM is read as an ordinal into
		// LoginType.values(), so the sender must pass ordinal() of this same enum; with neither
		// extra the Register ordinal is used.
		mode = getIntent().getBooleanExtra("isfind", false) ? LoginType.Forget_Password
				: LoginType.values()[getIntent().getIntExtra(AccountController.KEY_FROM, LoginType.Register.ordinal())];
		String code = getIntent().getStringExtra("coutryCode");
		// Every "+" becomes "00", so "+86" becomes "0086". An empty or missing extra falls back to
		// the app default before the same replacement.
		countryCode = (TextUtils.isEmpty(code) ? AppSettings.defaultCountryCode : code).replace("+", "00");
		((TitleView) findViewById(R.id.title)).setTitle(getString(isRegister() ? R.string.register : isFindPassword()
				? R.string.findpwd : mode == LoginType.Unregister ? R.string.unregister_account : R.string.login));
		mobileEdit = findViewById(R.id.mobile_ET);
		codeEdit = findViewById(R.id.verifycode_ET);
		// For non-register modes this is the only way the number gets filled, because the field is
		// disabled just below.
		if (getIntent().hasExtra("mobile")) {
			mobileEdit.setText(getIntent().getStringExtra("mobile"));
		}
		if (!isRegister()) {
			// 打开方已发出验证码
			mobileEdit.setEnabled(false);
			((TextView) findViewById(R.id.send)).setText(R.string.change_mobile_step3_resend_verifycode);
		}
	}

	/**
	 * ThirdParty and OneKey_Reg also count as registration. They get the register title, an
	 * editable number and checkVerifyCodeForRegister.
	 */
	private boolean isRegister() {
		return mode == LoginType.Register || mode == LoginType.ThirdParty || mode == LoginType.OneKey_Reg;
	}

	/**
	 * Reset and change password share the find-password title and the checkVerifyCodeForLogin
	 * path.
	 */
	private boolean isFindPassword() {
		return mode == LoginType.Forget_Password || mode == LoginType.Reset_Password || mode == LoginType.Change_Password;
	}

	@Override
	public void onClick(View v) {
		// The base class sees the click first. Then the title's left button closes the screen.
		super.onClick(v);
		if (v.getId() == R.id.common_title_TV_left) {
			finish();
			return;
		}
		if (v.getId() != R.id.send && v.getId() != R.id.next) {
			return;
		}
		String mobile = mobileEdit.getText().toString().trim();
		// Both Send and Next need a number. An empty or whitespace-only number only shows a toast.
		if (TextUtils.isEmpty(mobile)) {
			toastToMessage(R.string.find_pwd_numberempty);
		} else if (v.getId() == R.id.send) {
			// Only failures are reported. The toast is posted with runOnUiThread so it reaches the
			// UI thread whichever thread calls back. A successful send shows nothing here.
			controller.sendVerifyCode(countryCode, mobile, new unnamed.ResultCallback() {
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
		} else {
			String code = codeEdit.getText().toString().trim();
			if (TextUtils.isEmpty(code)) {
				toastToMessage(R.string.change_mobile_step3_input_verifycode_hint);
			} else if (isRegister()) {
				controller.checkVerifyCodeForRegister(mobile, code);
			} else if (isFindPassword()) {
				controller.checkVerifyCodeForLogin(mobile, code);
			} else if (mode == LoginType.Unregister) {
				// its parameters are the number and the code, in AccountApi.unregister's order
				controller.unregisterAccount(mobile, code);
			} else if (mode == LoginType.Scan_Login) {
				controller.scanLoginVerify(mobile, code); // the same
			} else {
				// Any mode not matched above ends here. This is the only call that also takes the
				// country code.
				controller.changePwdAndLogin(countryCode, mobile, code);
			}
		}
	}

	/** 验证码登录的结果（可能在后台线程） */
	@Override
	public void onLogined(final String status, final String message, UserSession account) {
		// Status "0" is success and "-1" stays silent. Any other status shows the server message,
		// or "login" plus "fail" when the message is empty.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if ("0".equals(status)) {
					// When the setup finishes, every activity except the main class is finished,
					// which leaves the main screen on top.
					AccountController.afterLoginSetup(BaseRegisterActivity2.this, new Bundle(), new AccountController.LoginCallback() {
						@Override
						public void onFinish() {
							MyApplication.getInstance().activityStack.finishAllExcept(AppUtil.getMainClass());
						}
					});
				} else if (!"-1".equals(status)) {
					toastToMessage(TextUtils.isEmpty(message) ? getString(R.string.login) + getString(R.string.fail) : message);
				}
			}
		});
	}
}
