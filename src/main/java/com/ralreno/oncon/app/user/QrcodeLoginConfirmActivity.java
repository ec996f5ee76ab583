/*
 * Shows a confirmation screen for a QR-code login and sends the user's choice to the server.
 * onCreate reads a serialized QrCodeLoginData from the intent and closes at once if it is absent.
 * The confirm and cancel buttons start a LoginConfirmThread that calls UserLoginApi off the main
 * thread and posts the ApiResult to handler. handler hides the progress dialog, may show a toast,
 * and finishes the activity.
 */
package com.ralreno.oncon.app.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ralreno.core.util.Log;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.widget.TitleView;

import unnamed.ApiResult;
import unnamed.QrCodeLoginData;
import unnamed.UserLoginApi;

public class QrcodeLoginConfirmActivity extends BaseActivity{
	private static final int MSG_LOGIN_RESULT = 1;
	
	TitleView titleView;
	TextView memoView;
	TextView memo2View;
	QrCodeLoginData loginData;


	public void initViews() {
		titleView = findViewById(R.id.title);
		titleView.setBG(R.color.transparent);
		// The cast assumes the title's left icon sits in a LinearLayout; the icon is resized to a
		// 15dp square with a 20dp left margin.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) titleView.leftIcon.getLayoutParams();
		lp.width = getResources().getDimensionPixelSize(R.dimen.dp15);
		lp.height = getResources().getDimensionPixelSize(R.dimen.dp15);
		lp.leftMargin = getResources().getDimensionPixelSize(R.dimen.dp20);
		titleView.leftIcon.setLayoutParams(lp);
		memoView = findViewById(R.id.memo);
		memo2View = findViewById(R.id.memo2);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v.getId() == R.id.common_title_TV_left) {
			finish();
		} else if(v.getId() == R.id.confirm) {
			showProgressDialog(R.string.wait, true);
			// Action "1" is sent for confirm and "2" for cancel; the progress dialog stays up
			// until handler receives the thread's message.
			new LoginConfirmThread("1").start();
		} else if(v.getId() == R.id.cancel) {
			showProgressDialog(R.string.wait, true);
			new LoginConfirmThread("2").start();
		}
	}

	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContentView(R.layout.app_user_qrcode_login_confirm);
		initController();
		initViews();
		// setValues must run before the null check below, since it is the only place loginData is
		// assigned.
		setValues();
		if(loginData == null) {
			finish();
			return;
		}

		// When the data is not valid or has no rooms, both memo views keep the text from the
		// layout.
		if (loginData.isValid() && loginData.hasRooms()) {
			memoView.setText(StringUtils.toDisplayText(loginData.memo));
			memo2View.setText(R.string.qrcode_login_rooms_memo);
		}
		setListeners();
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	public void setValues() {
		loginData = getIntent().hasExtra("qrCodeLoginData") ? (QrCodeLoginData) getIntent().getSerializableExtra("qrCodeLoginData") : null;
	}

	public void initController() {
	}

	public void setListeners() {
	}
	
	class LoginConfirmThread extends Thread {
		String action;
		public LoginConfirmThread(String action) {
			this.action = action;
		}
		@Override
		public void run() {
			try {
				// This runs on a worker thread. If the call throws, the error is logged and a
				// null result is posted, so the progress dialog is hidden and the screen closes.
				ApiResult result = new UserLoginApi(QrcodeLoginConfirmActivity.this).optQrcodeLogin(
						loginData, action);
				// Records on the result object which action was sent.
				result.setAction(action);
				handler.obtainMessage(MSG_LOGIN_RESULT, result).sendToTarget();
			} catch (Throwable e) {
				Log.logException(e);
				handler.obtainMessage(MSG_LOGIN_RESULT, null).sendToTarget();
			}
		}
	}
	
	/**
	 * Created while the activity is constructed, with no Looper argument, so it binds to that
	 * thread's looper and handleMessage runs on the UI thread, where the dialog, toast and finish
	 * calls are made.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(@NonNull Message msg) {
			super.handleMessage(msg);
			if(msg.what == MSG_LOGIN_RESULT) {
				hideProgressDialog();
				ApiResult result = (ApiResult) msg.obj;
				// A toast appears only for a non-null result whose code equals "1" ignoring case:
				// the success string if isSuccess(), otherwise the server message; any other code
				// closes the screen without a toast.
				if (result != null
						&& "1".equalsIgnoreCase(result.getCode())) {
					if (result.isSuccess()) {
						toastToMessage(R.string.success);
					} else {
						toastToMessage(result.getMessage());
					}
				}
				finish();
			}
		}
	};
}
