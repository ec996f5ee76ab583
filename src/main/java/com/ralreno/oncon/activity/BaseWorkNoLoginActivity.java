/*
 * Deprecated work-number login screen. It validates the typed work number and password, fills the
 * shared UserSession with them and logs in through AccountController, which reports back through
 * onLogined(). The result code becomes a message for LoginHandler. On success, and also on code
 * "-1", the handler starts the background services and opens the main screen; otherwise it shows
 * the error. setValue() must create the controller before setListener() registers the listener,
 * which is the order onCreate() uses.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralreno.analytics.AnalyticsAgent;
import com.ralreno.core.util.AnalyticsEvent;
import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.ByteCodec;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.AccountController;
import com.ralreno.oncon.controller.BaseController;
import com.ralreno.oncon.service.NewRecommendAttentionService;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

import unnamed.UserSession;

/**
 * 已废弃
 */
@Deprecated
public class BaseWorkNoLoginActivity extends BaseActivity implements AccountController.LoginListener {
	
	/**
	 * setValue() assigns an AccountController here, which is why login() and setLoginListener()
	 * cast it.
	 */
	protected BaseController controller;
	protected UserSession accountInfo;
	protected EditText workNoEdit,passwordEdit;
	protected TextView loginButton;
	protected View workNoLine,passwordLine;
	
	LoginHandler handler = new LoginHandler(this);
	/**
	 * Codes sent from onLogined(); MSG_LOGIN_OK and MSG_LOGIN_RETRY both lead to
	 * enterMainScreen().
	 */
	private static final int MSG_SHOW_ERROR = 1;
	private static final int MSG_LOGIN_OK = 3;
	private static final int MSG_LOGIN_RETRY = 5;
	
	/**
	 * Holds the activity weakly and ignores messages that arrive after it has been collected.
	 */
	private static class LoginHandler extends Handler{
		
		WeakReference<BaseWorkNoLoginActivity> activityRef;
		
		LoginHandler(BaseWorkNoLoginActivity activity){
			activityRef = new WeakReference<BaseWorkNoLoginActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			BaseWorkNoLoginActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			switch (msg.what){
			case MSG_LOGIN_OK:
				activity.enterMainScreen();
				break;
			case MSG_LOGIN_RETRY:
				activity.enterMainScreen();
				break;
			case MSG_SHOW_ERROR:
				String loginerror = (String) msg.obj;
				if (StringUtils.isEmpty(loginerror)) {
					loginerror = activity.getString(R.string.login) + " " + activity.getString(R.string.fail);
				}
				activity.toastToMessage(loginerror);
				break;
			}
		}
	}
	
	private void enterMainScreen() {
		// Stops the running service, then starts the IM login, services, polling and SIP UI before
		// opening the main activity. The flag key is the current user name plus
		// "_sync_personalcontact".
		AppUtil.stopMyService();
		AppUtil.loginIm();
		AppUtil.initNvService();
		AppUtil.startPollingService();
		AppUtil.initSipUi();
		// The flag check and the service start sit in a try block, so a failure there is printed
		// and does not stop the user from reaching the main screen.
		try {
			boolean isEmptyPersonalContactSuccess = MyApplication.getInstance().settings.isFlagEnabled(
					UserSession.getInstance().getUsername() + "_sync_personalcontact");
			if (isEmptyPersonalContactSuccess) {
				AppUtil.emptyHookB();
			}
			startService(new Intent(MyApplication.getInstance(), NewRecommendAttentionService.class));
		} catch (Exception e) {
			e.printStackTrace();
		}
		AppUtil.syncMessagesIncremental();

		this.startActivity(AppUtil.getMainIntent(BaseWorkNoLoginActivity.this));
		// Finishing this screen leaves the main activity on top. Any exception from finish() is
		// ignored.
		try {
			BaseWorkNoLoginActivity.this.finish();
		} catch (Exception e) {
		}	
	}

	private void doLogin(String workNo,String pwd) {
		// The event is sent before validation, so attempts with empty fields are counted too.
		AnalyticsAgent.onEvent(getApplicationContext(), AnalyticsEvent.WORK_NO_LOGIN, null, null);

		// A null, empty or whitespace-only work number, and likewise password, stops with a
		// prompt.
		if (StringUtils.isEmpty(workNo)||workNo.trim().length()==0) {
			toastToMessage(getString(R.string.please_enter)+getString(R.string.work_number));
			return;
		}
		
		if (StringUtils.isEmpty(pwd)||pwd.trim().length()==0) {
			toastToMessage(getString(R.string.please_enter)+getString(R.string.password));
			return;
		}
		

		accountInfo = UserSession.getInstance();
		
		// The shared session is reset, then marked with login type "1" and the work number as its
		// account.
		accountInfo.reset();
		accountInfo.setLoginType("1");
		accountInfo.setAccount(workNo);
			
		try {
			accountInfo.setPassword(ByteCodec.bytesToString(ByteCodec.encode(pwd.getBytes("UTF-8"))));
			// Set inside the try block, so it is skipped if the UTF-8 encoding throws.
			accountInfo.setCountryCode("0086");
		} catch (UnsupportedEncodingException e) {	
			Log.w(AppSettings.LOG_TAG, e.getMessage(), e);
		}
		
		// login() gets the session holding the password as typed; its result comes back through
		// onLogined().
		accountInfo.setPassword(pwd);
		((AccountController) controller).login(accountInfo,true,30000,"",false,AccountController.LoginMode.Pwd);		
	}

	protected void initView() {
		this.workNoEdit = (EditText)findViewById(R.id.workno_et);
		this.passwordEdit = (EditText)findViewById(R.id.workno_pwd_et);
		this.loginButton = (TextView)findViewById(R.id.login_btn);
		this.workNoLine = findViewById(R.id.workno_line);
		this.passwordLine = findViewById(R.id.workno_pwd_line);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.login_btn) {
			doLogin(workNoEdit.getText().toString(),passwordEdit.getText().toString());
		} else if (id == R.id.common_title_TV_left) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_workno_login);
		initView();
		setValue();
		setListener();
	}

	@Override
	public void onLogined(String errorCode, String errorMsg, UserSession account) {
		// "0" maps to MSG_LOGIN_OK, "-1" maps to MSG_LOGIN_RETRY, and any other code maps to
		// MSG_SHOW_ERROR carrying the error text.
		Message msg = Message.obtain();
		if ("0".equals(errorCode)) {
			msg.what = MSG_LOGIN_OK;
		} else {
			if ("-1".equals(errorCode)) {
				msg.what = MSG_LOGIN_RETRY;
			} else {
				msg.what = MSG_SHOW_ERROR;
				msg.obj = errorMsg;
			}
		}
		handler.sendMessage(msg);
	}

	protected void setListener() {
		((AccountController) controller).setLoginListener(this);
		
		// On each focus change, the field's underline switches between the highlighted and normal
		// drawables.
		workNoEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					workNoLine.setBackgroundResource(R.drawable.workno_line_h);
				}else{
					workNoLine.setBackgroundResource(R.drawable.workno_line_n);
				}
			}
		});
		
		passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					passwordLine.setBackgroundResource(R.drawable.workno_line_h);
				}else{
					passwordLine.setBackgroundResource(R.drawable.workno_line_n);
				}
			}
		});
	}

	protected void setValue() {
		controller = new AccountController(this);
		
	}
}
