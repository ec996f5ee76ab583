/*
 * Form screen that adds a customer to a department. setValues takes the enterprise code,
 * department id and name from the launching intent. checkAndSubmit validates the form when the
 * title's right button or Enter in the email field is used. A SubmitTask then sends name, mobile,
 * email, nickname, sex and department id through CustomerApi off the main thread. The task stores
 * the response's status and resp_desc in fields and posts message 1 to the handler, which reads
 * them, reports success or failure and, on status "0", finishes with result code 1.
 */
package com.ralreno.oncon.app.contact.customer;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralreno.core.util.Log;
import com.ralreno.core.util.LogConfig;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.application.MyApplication;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CustomerApi;
import unnamed.NewCustomerInfo;
import unnamed.NetworkUtil;

public class CustomerAddActivity extends BaseActivity {

	private NetworkUtil connectionChecker;
	CustomerApi customerApi;
	/**
	 * Written by SubmitTask on its background thread and read in handleMessage after message 1 is
	 * posted; "0" means success.
	 */
	String status;
	String respDesc;

	String deptId;
	String deptName;
	String enterCode;
	/**
	 * Holds the localized label of the checked radio button, defaulting to male; it is sent as is
	 * in the request.
	 */
	String sex = MyApplication.getInstance().getString(R.string.detail_man);

	RadioGroup sexGroup;
	TextView deptText;
	EditText officePhoneEdit;
	EditText emailEdit;
	EditText nicknameEdit;
	EditText nameEdit;
	EditText mobileEdit;

	/**
	 * Created with the no-argument constructor, so it binds to the looper of the thread building
	 * the activity, and handleMessage runs there, where views can be touched and the activity
	 * finished.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				hideProgressDialog();
				if ("0".equals(status)) {
					toastToMessage(R.string.toast_enter_add_branch_suc);
					// Result code 1 is set only on success, before finishing.
					setResult(1);
					finish();
				} else {
					// The failure toast appends the server's resp_desc, or the fallback text when
					// no response came back.
					toastToMessage(getString(R.string.toast_enter_add_branch_fail) + respDesc);
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		initContentView(R.layout.app_contact_customer_add);
		initController();
		initViews();
		setValues();
		setListeners();
	}

	public void submitCustomer() {
		showProgressDialog(R.string.toast_enter_adding_branch, false);
		// The argument order must match the params indices read in doInBackground: name, mobile,
		// email, nickname.
		new SubmitTask()
				.execute(nameEdit.getText().toString().trim(), mobileEdit.getText().toString().trim(), emailEdit.getText().toString().trim(),
						nicknameEdit.getText().toString().trim()
				);
	}

	public void initController() {
		this.connectionChecker = new NetworkUtil(this);
		customerApi = new CustomerApi(this);
	}

	public void initViews() {
		deptText = (TextView) findViewById(R.id.chooseBTV);
		sexGroup = (RadioGroup) findViewById(R.id.sexGroup);
		nameEdit = (EditText) findViewById(R.id.name);
		mobileEdit = (EditText) findViewById(R.id.mphone);
		officePhoneEdit = (EditText) findViewById(R.id.ophone);
		nicknameEdit = (EditText) findViewById(R.id.nickname);
		emailEdit = (EditText) findViewById(R.id.email);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.common_title_TV_left) {
			finish();
		} else if (v.getId() == R.id.common_title_TV_right) {
			checkAndSubmit();
		}
	}

	private void checkAndSubmit() {
		{
			// Checks run in order and only the first failing one is shown; the office phone and
			// email are not validated.
			String mobile = mobileEdit.getText().toString().trim();
			if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
				toastToMessage(getString(R.string.empty_enter_name));
			} else if (TextUtils.isEmpty(mobile) || mobile.length() < 11) {
				toastToMessage(getString(R.string.empty_enter_phone));
			} else if (TextUtils.isEmpty(nicknameEdit.getText().toString().trim())) {
				toastToMessage(getString(R.string.empty_nickname));
			} else if (connectionChecker.hasConnectedNetwork()) {
				submitCustomer();
			} else {
				toastToMessage(R.string.im_warning_network_check);
			}
		}
	}

	public void setListeners() {
		emailEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Fires only for a key event with Enter, submitting on its down event; IME actions
				// that arrive with a null event return false.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						checkAndSubmit();
					}
					return true;
				}
				return false;
			}
		});
		sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.radioMale) {
					sex = MyApplication.getInstance().getString(R.string.detail_man);
				} else if (checkedId == R.id.radioFemale) {
					sex = MyApplication.getInstance().getString(R.string.detail_woman);
				}
			}
		});
	}

	public void setValues() {
		// The enterprise code falls back to the stored settings value when the intent lacks it;
		// department id and name fall back to empty strings.
		enterCode = getIntent().hasExtra("enter_code") ? getIntent().getStringExtra("enter_code") : MyApplication.getInstance().settings.getEnterCode();
		deptId = getIntent().hasExtra("dept_id") ? getIntent().getStringExtra("dept_id") : "";
		deptName = getIntent().hasExtra("dept_name") ? getIntent().getStringExtra("dept_name") : "";
		deptText.setText(deptName);
	}

	class SubmitTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				NewCustomerInfo customerInfo = new NewCustomerInfo();
				customerInfo.name = params[0];
				customerInfo.mobile = params[1];
				customerInfo.email = params[2];
				customerInfo.nickname = params[3];
				// sex is read here on the background thread, so it carries whichever radio label
				// was set last before this line runs.
				customerInfo.sex = sex;

				customerInfo.deptId = deptId;
				new ArrayList<NewCustomerInfo>().add(customerInfo);

				JSONObject jsonObject = customerApi.addCustomer(customerInfo);
				try {
					if (jsonObject != null) {
						status = jsonObject.getString("status");
						respDesc = jsonObject.getString("resp_desc");
					} else {
						status = "1";
						respDesc = getString(R.string.enter_getenter_fail);
					}

				} catch (JSONException e) {
					// A missing key stops parsing there; fields not yet set keep their earlier
					// values and message 1 is still sent.
					e.printStackTrace();
				}
				handler.sendEmptyMessage(1);
			} catch (Exception e) {
				// Any other exception is only logged: message 1 is not sent, so the handler
				// neither hides the progress dialog nor reports a result.
				Log.w(LogConfig.LOG_TAG, e.getMessage(), e);
			}
			// Results reach the UI through the handler, not through onPostExecute, which has an
			// empty body.
			return "";
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPostExecute(String s) {

		}
	}
}
