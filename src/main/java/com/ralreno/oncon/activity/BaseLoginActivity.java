/*
 * Runs a login screen: initController creates the AccountController and account adapter, initViews
 * looks up the views and starts in phone mode, and setListeners and setValues then wire and fill
 * them, so those two need the first two to have run. doLogin checks the input, fills the shared
 * UserSession singleton and hands it to AccountController.login. The result comes back through
 * onLogined, which turns the result code into a message for LoginHandler, so navigation, dialogs
 * and toasts run on the handler's thread. When AppSettings.privacyRequired is set, an agreement
 * checkbox, remembered per account, gates the login. Third-party OAuth results look up a linked
 * account and either log in silently or open registration.
 */
package com.ralreno.oncon.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.analytics.AnalyticsAgent;
import com.ralreno.core.util.AnalyticsEvent;
import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.ByteCodec;
import com.ralreno.core.util.IntentKeys;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.NotCommonAppChecker;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.app.im.util.FaceUtils;
import com.ralreno.oncon.app.im.util.MessageUtils;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.AccountController;
import com.ralreno.oncon.data.ExperienceAccountData;
import com.ralreno.oncon.data.QueryLoginStateData;
import com.ralreno.oncon.update.UpdateManager;
import com.ralreno.oncon.widget.AccountPopup;
import com.ralreno.oncon.widget.AgreementURLSpan;
import com.ralreno.oncon.widget.EditableSpinner;
import com.ralreno.oncon.widget.ReadProtocolPopup;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AccountInfo;
import unnamed.ApiResult;
import unnamed.RequestDialogHelper;
import unnamed.UserSession;

/**
 * Base login screen that is both the controller's login listener and the OAuth callback target for
 * the social sign-in icons handled in onClick.
 */
public class BaseLoginActivity extends BaseActivity implements
		AccountController.LoginListener, UMAuthListener{
	protected EditableSpinner usernameSpinner;
	protected EditText passwordEdit;
	protected TextView workNameView;
	protected TextView loginBtnView;
	protected TextView experienceButton,findPwdButton,registerButton;
	protected TextView countryCodeView;
	protected CheckBox showHidePwdBox;
	protected RelativeLayout rootLayout;

	/**
	 * Created in initController; setListeners, setValues and doLogin all dereference it.
	 */
	public AccountController controller;
	/**
	 * Saved accounts from the controller, refreshed on each setValues call.
	 */
	List<AccountInfo> accountList;
	/**
	 * Holds only display names, and only for accounts whose login type is empty or "0"; it feeds
	 * the username spinner's drop-down.
	 */
	ArrayAdapter accountAdapter;
	/**
	 * Created lazily on the first tap of experienceButton and reused after that, so its select
	 * listener is registered once.
	 */
	private AccountPopup experienceDialog;

	private LinearLayout phoneLayout, workNumLayout;
	protected TextView thirdPartyButton, loginButton;
	/**
	 * Chooses which input doLogin and the privacy checks read (usernameSpinner in phone mode,
	 * workNameView otherwise) and which account type is sent; initViews resets it to true.
	 */
	boolean isPhoneLogin = true;

	private ImageView passwordClearView,workNameClearView;
	
	// 协议复选框
	protected CheckBox agreementBox;

	/**
	 * Message codes posted by onLogined, onResume and the exit dialog and dispatched in
	 * LoginHandler.handleMessage; each value must stay distinct.
	 */
	private static final int MSG_TOAST_ERROR = 1;
	private static final int MSG_LOGIN_CONFIRM = 2;
	private static final int MSG_LOGIN_SUCCESS = 3;
	private static final int MSG_LOGIN_RETRY = 4;
	private static final int MSG_START_MAIN = 5;
	private static final int MSG_FILL_MOBILE = 6;
	private static final int MSG_EXIT_APP = 7;
	private static final int MSG_UNKNOWN_ERROR = 9;
	private static final int MSG_HIDE_PROGRESS = 13;
	private static final int MSG_FILL_FROM_INTENT = 14;

	/**
	 * Points at the UserSession singleton; doLogin resets it before every password login.
	 */
	protected UserSession currentAccount;

	/**
	 * Used for the "-1" login result, which carries no status, so the bundle starts empty apart
	 * from the extras added by putLoginExtras.
	 */
	protected void startMainActivity() {
		Bundle bundle = new Bundle();
		startMainActivityWith(bundle);
	}

	/**
	 * The activity finishes only inside the setup callback, after the progress dialog has been
	 * hidden, so the screen stays up until the post-login setup reports it is done.
	 */
	protected void startMainActivityWith(Bundle extras) {
		putLoginExtras(extras);
		AccountController.afterLoginSetup(this, extras, new  AccountController.LoginCallback() {
			@Override
			public void onFinish() {
				controller.hideProgressDialogInUIThread();
				BaseLoginActivity.this.finish();
			}
		});
	}

	/**
	 * Copies up to four pass-through extras from the launching intent when they are present, and
	 * always marks the bundle with isLogined "1".
	 */
	private void putLoginExtras(Bundle bundle) {
		if (getIntent().hasExtra("menu_tag")) {
			bundle.putString("menu_tag", getIntent().getStringExtra("menu_tag"));
		}
		if (getIntent().hasExtra("encryptInfo")) {
			bundle.putString("encryptInfo", getIntent().getStringExtra("encryptInfo"));
		}
		if (getIntent().hasExtra("currUrl")) {
			bundle.putString("currUrl", getIntent().getStringExtra("currUrl"));
		}
		if (getIntent().hasExtra("schemeUrl")) {
			bundle.putString("schemeUrl", getIntent().getStringExtra("schemeUrl"));
		}
		bundle.putString("isLogined", "1"); //默认已登录
	}

	/**
	 * Opens the main screen without a login, still forwarding the intent extras; an exception from
	 * finish is ignored so the navigation already started is not affected.
	 */
	protected void goToLoginlessHome(){
		Intent intent = AppUtil.getMainIntent(this);
		Bundle bundle = new Bundle();
		putLoginExtras(bundle);
		intent.putExtras(bundle);
		startActivity(intent);
		try {
			finish();
		} catch (Exception e) {
		}
	}

	/**
	 * Reached on login result "11"; it passes the typed work name and password as they are, then
	 * closes this screen.
	 */
	private void goToFillMobile(){
		Intent intent = new Intent(this,FillMobileActivity.class);
		intent.putExtra("workName", workNameView.getText().toString());
		intent.putExtra("password", passwordEdit.getText().toString());
		startActivity(intent);
		finish();
	}

	/**
	 * Each validation failure shows a toast and returns before the session is touched; a name such
	 * as "   " counts as empty because it is trimmed before the length check.
	 */
	protected void doLogin(String name,String pwd) {
		AnalyticsAgent.onErrorCode(getApplicationContext(), AnalyticsEvent.LOGIN_CLICK, null);
		if(StringUtils.isEmpty(name) || name.trim().length() == 0){
			if(isPhoneLogin){
				toastToMessage(getString(R.string.please_enter)+getString(R.string.username_or_mobile));
			}else{
				toastToMessage(getString(R.string.please_enter) + getString(R.string.work_number));
			}
			return;
		}
		if(StringUtils.isEmpty(pwd) || pwd.trim().length() == 0){
			toastToMessage(getString(R.string.please_enter)+getString(R.string.password));
			return;
		}

		// The reset clears fields left by a previous attempt, because the same singleton instance
		// is reused.
		currentAccount = UserSession.getInstance();
		currentAccount.reset();
		// In phone mode the typed value serves as both account and mobile; in work-number mode the
		// configured default account goes with it.
		if(isPhoneLogin){
			currentAccount.setAccountType(AccountInfo.PHONE_TYPE);
			currentAccount.setAccount(name);
			currentAccount.setMobile(name);
		}else{
			currentAccount.setAccount(name);
			currentAccount.setAccountType(AccountInfo.WORK_TYPE);
			currentAccount.setDefaultAccount(AppSettings.defaultAccount);
		}
		try {
			currentAccount.setPassword(ByteCodec.toHexString(ByteCodec.digest(pwd.getBytes("UTF-8"))));
			if (isPhoneLogin) {
				if (countryCodeView != null) {
					String countryCode = countryCodeView.getText().toString();
					// The shown country code is converted to the "00" form, for example "+86"
					// becomes "0086"; without a country view, or in work-number mode, "0086" is
					// used.
					currentAccount.setCountryCode(countryCode.startsWith("+") ? countryCode.replace("+", "00") : countryCode);
				} else {
					currentAccount.setCountryCode("0086");
				}
			}else {
				currentAccount.setCountryCode("0086");
			}
		} catch (UnsupportedEncodingException e) {
			Log.error(e);
		}
		currentAccount.setPassword(pwd);

		// The outcome arrives asynchronously through onLogined, which decides when this dialog is
		// hidden.
		showProgressDialog(R.string.wait, true);
		controller.login(currentAccount, false, 30 * 1000, "", true, AccountController.LoginMode.Pwd);
	}

	/**
	 * Registers this activity as the controller's login listener; without this call onLogined
	 * never fires.
	 */
	public void setListeners() {
		controller.setLoginListener(this);

		if (experienceButton != null) {
			experienceButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (experienceDialog == null) {
						experienceDialog = new AccountPopup(BaseLoginActivity.this);
						experienceDialog.setOnAccountSelectListener(new AccountPopup.OnAccountSelectListener() {
							@Override
							public void onSelect(int position) {
								ArrayList<ExperienceAccountData> accountDataList = experienceDialog.getAccounts();
								String username = accountDataList.get(position).accountName;
								String password = accountDataList.get(position).accountPassword;
                                doLogin(username,password);
								experienceDialog.dismiss();
							}
						});
					}
					experienceDialog.showAt(findViewById(R.id.root));
				}
			});
		}
		if (thirdPartyButton != null) {
			thirdPartyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    // With login version "2.0" the button opens an activity whose class name comes
				    // from a string resource; otherwise it switches between the phone and
				    // work-number layouts, and its label names the mode a tap would switch to.
				    if("2.0".equals(AppSettings.loginVersion)){
                        try {
                        	AnalyticsAgent.onEvent(getApplicationContext(),AnalyticsEvent.WORKNO_LOGIN,null,null);
                            Intent i = new Intent(BaseLoginActivity.this,
                                    Class.forName(getString(R.string.workno_login_class)));
                            startActivity(i);
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }else{
                        if (isPhoneLogin) {
                            thirdPartyButton.setText(getString(R.string.mobile_login));
                            if (workNumLayout != null)
                                workNumLayout.setVisibility(View.VISIBLE);
                            if (phoneLayout != null)
                                phoneLayout.setVisibility(View.GONE);
                            isPhoneLogin = false;
                        } else {
                            thirdPartyButton.setText(getString(R.string.work_number_login));
                            if (workNumLayout != null)
                                workNumLayout.setVisibility(View.GONE);
                            if (phoneLayout != null)
                                phoneLayout.setVisibility(View.VISIBLE);
                            isPhoneLogin = true;
                        }
                    }
				}
			});
		}
		
		// Each change to the username re-evaluates whether the login button looks enabled.
		usernameSpinner.addTextWatcher(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				updateLoginButtonState(s.toString());
			}
		});
		// agreementBox is only used when privacy is required; toggling it re-checks the button
		// against whichever input is active.
		if (AppSettings.privacyRequired) { // 不需要协议的直接跳过
			agreementBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isPhoneLogin) {
						updateLoginButtonState(usernameSpinner.getValue());
					} else {
						updateLoginButtonState(workNameView.getText().toString());
					}
				}
			});
		}
	}

	/**
	 * The stored country code is shown in "+" form, for example "0086" becomes "+86"; with no
	 * session the configured default is shown.
	 */
	@SuppressWarnings("unchecked")
	public void setValues() {
		// 填充国家码
		currentAccount = UserSession.getInstance();
		if (currentAccount != null) {
			if (countryCodeView != null) {
				countryCodeView.setText(currentAccount.getCountryCode().replace("00", "+"));
			}
		} else {
			if (countryCodeView != null) {
				countryCodeView.setText(AppSettings.defaultCountryCode);
			}
		}

		accountList = controller.getAccountListAll();
		// The adapter is cleared first, so calling setValues again does not duplicate entries.
		accountAdapter.clear();
		if (accountList != null && accountList.size() > 0) {
			for (AccountInfo account : accountList) {
				String loginType = account.getLoginType();
				/*
				 * 只显示未设置登录类型或登录类型为0的账号
				 */
				if (TextUtils.isEmpty(loginType) || loginType.equals("0")) {
					accountAdapter.add(account.getDisplayName());
				}

			}
		}
		accountAdapter.notifyDataSetChanged();
		usernameSpinner.setAdapter(accountAdapter);

		Intent intent = getIntent();
		String username = intent.getStringExtra("username");
		String password = intent.getStringExtra("password");
		if (!TextUtils.isEmpty(username) && TextUtils.isEmpty(password)) {
			doLogin(username, password);
		}

		//协议
		if (AppSettings.privacyRequired) { // 不需要协议的直接跳过
			agreementBox.setVisibility(View.VISIBLE);
			agreementBox.append(getString(R.string.login_read_agree));
			if (AppSettings.privacyPolicyStyle == 2) { // 隐私协议模式
				SpannableString privacyProtocolString = new SpannableString(getString(R.string.privacy_policy));
				privacyProtocolString.setSpan(new AgreementURLSpan(getString(R.string.privacy_policy)), 0,
						getString(R.string.privacy_policy).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				agreementBox.append(privacyProtocolString);
			} else {
				SpannableString serviceProtocolString = new SpannableString(getString(R.string.service_protocol));
				serviceProtocolString.setSpan(new AgreementURLSpan(getString(R.string.service_protocol)), 0,
						getString(R.string.service_protocol).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				agreementBox.append(serviceProtocolString);
			}
			// LinkMovementMethod is what makes the URL span clickable inside the checkbox text;
			// the transparent highlight removes the colour flash on tap.
			agreementBox.setMovementMethod(LinkMovementMethod.getInstance());
			agreementBox.setHighlightColor(Color.TRANSPARENT);
		}
	}

	/**
	 * Each optional control is looked up inside its own try block that swallows Throwable, so a
	 * missing view or one of another type in a given layout does not stop the rest of the setup.
	 */
	public void initViews() {
		rootLayout = (RelativeLayout) findViewById(R.id.root);
		phoneLayout = (LinearLayout) findViewById(R.id.phoneLayout);
		workNumLayout = (LinearLayout) findViewById(R.id.workNumLayout);
		if (phoneLayout != null) {
			phoneLayout.setVisibility(View.VISIBLE);
		}
		if (workNumLayout != null) {
			workNumLayout.setVisibility(View.GONE);
		}
		isPhoneLogin = true;
		loginButton = (TextView) findViewById(R.id.login_TV_Btn_login);
		// countryCodeView stays null when the layout has no country picker, and doLogin and
		// LoginHandler then fall back to "0086".
		if (findViewById(R.id.coutryTV) != null) {
			countryCodeView = (TextView) findViewById(R.id.coutryTV);
		}
		usernameSpinner = (EditableSpinner) findViewById(R.id.login_ES_username);
		passwordEdit = (EditText) findViewById(R.id.login_ET_password);
		workNameView = (TextView) findViewById(R.id.login_workName);
		loginBtnView = (TextView) findViewById(R.id.login_TV_Btn_login);
		// Starts with the disabled look; the button still receives clicks, and onClick does the
		// real gating.
		setLoginButtonEnabled(false);

        try {
            experienceButton = (TextView) findViewById(R.id.login_Btn_experience);
            if (experienceButton != null) {
            	if(AppSettings.experienceEnabled){
					experienceButton.setVisibility(View.VISIBLE);
					experienceButton.setText(getString(R.string.please_choise_capacity, getString(R.string.app_name)));
                }else{
					experienceButton.setVisibility(View.GONE);
                }
			}
		}catch (Throwable e){
		}

		try {
            findPwdButton = (TextView) findViewById(R.id.login_TV_Btn_findpwd);
            if (findPwdButton != null) {
                if (MyApplication.getInstance().settings.isShowFindPwd()) {
                    findPwdButton.setVisibility(View.VISIBLE);
                } else {
                    findPwdButton.setVisibility(View.GONE);
                }
            }
        } catch (Throwable e) {
        }
		try{
            registerButton = (TextView) findViewById(R.id.login_Btn_register);
            if (registerButton != null) {
                if (MyApplication.getInstance().settings.isShowReg()) {
                    registerButton.setVisibility(View.VISIBLE);
                } else {
                    registerButton.setVisibility(View.GONE);
                }
            }
        } catch (Throwable e) {
        }

		try{
			thirdPartyButton = (TextView) findViewById(R.id.login_TV_Btn_thirdparty);
			if(isPhoneLogin){
				thirdPartyButton.setText(getString(R.string.work_number_login));
			}else{
				thirdPartyButton.setText(getString(R.string.mobile_login));
			}
			if (thirdPartyButton != null) {
				if(AppSettings.thirdPartyEnabled){
					thirdPartyButton.setVisibility(View.VISIBLE);
				}else {
					thirdPartyButton.setVisibility(View.GONE);
				}
			}
		}catch (Throwable e){
		}

		try {
			passwordClearView = (ImageView) findViewById(R.id.login_ET_password_del);
			// The clear icon shows only while the field has at least one character.
			passwordEdit.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					if (passwordClearView != null) {
						if (StringUtils.countChars(s.toString()) > 0)
							passwordClearView.setVisibility(View.VISIBLE);
						else
							passwordClearView.setVisibility(View.GONE);
					}
				}
			});
			workNameClearView = (ImageView) findViewById(R.id.login_workName_del);
			// Besides the clear icon, work-number edits also drive the login button state, as
			// username edits do in setListeners.
			workNameView.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					if (workNameClearView != null) {
						if (StringUtils.countChars(s.toString()) > 0)
							workNameClearView.setVisibility(View.VISIBLE);
						else
							workNameClearView.setVisibility(View.GONE);
					}
					updateLoginButtonState(s.toString());
				}
			});
		} catch (Throwable e) {
		}
		try {
			showHidePwdBox = (CheckBox) findViewById(R.id.show_hide_pwd);
			if (showHidePwdBox != null) {
				// Checked shows the password in plain text, unchecked masks it again.
				showHidePwdBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
						} else {
							passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
						}
					}
				});
			}
		} catch (Throwable e) {
		}
		if (findPwdButton != null) {
			if (MyApplication.getInstance().settings.isShowFindPwd()) {
				findPwdButton.setVisibility(View.VISIBLE);
			} else {
				findPwdButton.setVisibility(View.GONE);
			}
		}
		if (registerButton != null) {
			if (MyApplication.getInstance().settings.isShowReg()) {
				registerButton.setVisibility(View.VISIBLE);
			} else {
				registerButton.setVisibility(View.GONE);
			}
		}
		// Looked up last; setListeners and setValues use it without a null check when privacy is
		// required.
		agreementBox = (CheckBox) findViewById(R.id.agreement);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new NotCommonAppChecker(this, new Handler()).refresh(false);
		// Update checking is skipped when AppSettings.disableUpdateCheck is set.
		if (!AppSettings.disableUpdateCheck) {
			UpdateManager.getInstance().checkUpdate(1);
		}
	}

	@Override
	protected void onResume() {
		isNeeded = false;
		super.onResume();
		AnalyticsAgent.setCurrentPage(AnalyticsEvent.PAGE_LOGIN);
		AnalyticsAgent.onEvent(getApplicationContext(),AnalyticsEvent.PAGE_RESUME,null,null);
		// Posted instead of called directly, so filling from the intent runs on the handler after
		// onResume has returned.
		handler.sendEmptyMessage(MSG_FILL_FROM_INTENT);
		AccountController.finishSessionTokenInvalid();
	}

	/**
	 * Replacing the stored intent lets the next onResume and fillLoginFromIntent read the new
	 * extras.
	 */
	@Override
	protected void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		this.setIntent(newIntent);
	}

	/**
	 * Must run before setListeners and setValues, which use both objects.
	 */
	public void initController() {
		controller = new AccountController(this);
		accountAdapter = new ArrayAdapter(this, R.layout.editable_spinner_listitem);
	}

	/**
	 * Only the back key is acted on: login type "2" goes straight to the main screen, and any
	 * other type asks for confirmation and posts MSG_EXIT_APP on confirm; false is returned for
	 * every key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ("2".equals(currentAccount.getLoginType())) { //无账号登录，直接跳转到主界面
				goToLoginlessHome();
			} else {
				new AlertDialog.Builder(this)
						.setTitle(R.string.exit)
						.setMessage(R.string.quit_loginless_message)
						.setPositiveButton(R.string.confirm,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										Message message = Message.obtain();
										message.what = MSG_EXIT_APP;
										handler.sendMessage(message);
									}
								})
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Each social icon records a login type code and starts OAuth with this activity as the
		// callback, which ends in onComplete; without a network a timeout toast is shown instead.
		if (v.getId() == R.id.sinaIV) {
			if (MessageUtils.isNetworkAvailable(this)) {
				FaceUtils.loginType = "0";
				mShareAPI.doOauthVerify(this, SHARE_MEDIA.SINA, this);
			} else {
				toastToMessage(R.string.networktimeout);
			}

		} else if (v.getId() == R.id.qqIV) {
			if (MessageUtils.isNetworkAvailable(this)) {
				FaceUtils.loginType = "5";
				mShareAPI.doOauthVerify(this, SHARE_MEDIA.QQ, this);
			} else {
				toastToMessage(R.string.networktimeout);
			}

		} else if (v.getId() == R.id.wechatIV) {
			if (MessageUtils.isNetworkAvailable(this)) {
				FaceUtils.loginType = "6";
				mShareAPI.doOauthVerify(this, SHARE_MEDIA.WEIXIN, this);
			} else {
				toastToMessage(R.string.networktimeout);
			}

		} else if (v.getId() == R.id.coutryTV) {
			// Request code 3018 is matched in onActivityResult to read the chosen country code.
			Intent intent = new Intent(this, CountryCodeActivity.class);
			startActivityForResult(intent, 3018);
		} else if (v.getId() == R.id.login_TV_Btn_findpwd) {
           AnalyticsAgent.onEvent(getApplicationContext(),AnalyticsEvent.FIND_PASSWORD,null,null);
			startActivity(new Intent(this, FindPasswordActivity.class));		
		} else if (v.getId() == R.id.login_TV_Btn_login) {
			// Login is blocked only when privacy is required, the box is unchecked and this
			// username has not accepted the policy before.
			if (AppSettings.privacyRequired && !agreementBox.isChecked() && // 隐私协议检查
			!MyApplication.getInstance().settings.hasReadPrivacy(usernameSpinner.getValue())) {
				if (AppSettings.privacyPopupStyle == 2) {
					final ReadProtocolPopup popup = controller.getLoadingView();
					// Listeners are attached only while the popup is hidden; on confirm the box is
					// checked via performClick and onClick runs again with the same view, which
					// then passes this gate.
					if (!popup.isShowing()) {
						popup.setConfirmListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								popup.dismiss();
								agreementBox.performClick();
								BaseLoginActivity.this.onClick(v);
							}
						});
						popup.setCancelListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								popup.dismiss();
							}
						});
						popup.showAtLocation(rootLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					}
				} else {
					toastToMessage(R.string.read_privacy_before_login);
				}
				return;
			}
			
			// The active mode decides whether the spinner value or the work number is submitted.
			if(isPhoneLogin){
				doLogin(usernameSpinner.getValue(),passwordEdit.getText().toString());
			}else{
				doLogin(workNameView.getText().toString(),passwordEdit.getText().toString());
			}
		} else if (v.getId() == R.id.login_Btn_register) {
			// Registration is gated the same way unless registerPrivacyAccepted is already set.
			if (AppSettings.privacyRequired && !AppSettings.registerPrivacyAccepted && !agreementBox.isChecked()) {
				toastToMessage(R.string.read_privacy_before_reg);
				return;
			}
           AnalyticsAgent.onEvent(getApplicationContext(),AnalyticsEvent.REGISTER,null,null);
			MobclickAgent.onEvent(this, "oncon_register_click");
			Intent intent = new Intent(this, RegisterActivity1.class);
			intent.putExtra(AccountController.EXTRA_LOGIN_TYPE, AccountController.LoginType.Register.ordinal());
			startActivity(intent);
		} else if (v.getId() == R.id.login_ET_password_del){
			passwordEdit.setText("");
			passwordClearView.setVisibility(View.GONE);
		} else if(v.getId() == R.id.login_workName_del){
			workNameView.setText("");
			workNameClearView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The returned code is shown as it arrives; doLogin converts it to the "00" form when
		// logging in.
		if (requestCode == 3018 && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			if (bundle.containsKey("key_country_code")) {
				if (countryCodeView != null) {
					countryCodeView.setText(bundle.getString("key_country_code"));
				}
				AnalyticsAgent.onEvent(getApplicationContext(),AnalyticsEvent.COUNTRY_CODE_SELECT,null,bundle.getString("key_country_code"));
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsAgent.onEvent(getApplicationContext(), AnalyticsEvent.PAGE_PAUSE,null,null);
	}

	@Override
	public void onDestroy() {
		// The controller is released after the base class has done its own teardown.
		super.onDestroy();
		if (controller != null) {
			controller.onDestroy();
		}
	}

	/**
	 * Maps the controller's result code to one handler message: "0" success, "-1" main screen
	 * without status, "11" fill mobile, "7"/"8"/"10" password dialog, "5" confirm dialog,
	 * "unknown" and anything else a toast.
	 */
	@Override
	public void onLogined(String result, String status, UserSession account) {
		Message message = Message.obtain();
        boolean needClose = false;
		if ("0".equals(result)) {
			if (AppSettings.privacyRequired) {
				// The acceptance is stored under the spinner's value, so updateLoginButtonState
				// can enable the button for that name later without the box.
				MyApplication.getInstance().settings.setHasReadPrivacy(usernameSpinner.getValue(), true);
			}
			message.what = MSG_LOGIN_SUCCESS;
			message.obj = status;
		} else if ("-1".equals(result)) {
			message.what = MSG_START_MAIN;
		} else if ("11".equals(result)) {
			message.what = MSG_FILL_MOBILE;
			needClose = true;
		} else if ("unknown".equals(result)) {
			message.what = MSG_UNKNOWN_ERROR;
			needClose = true;
		} else if ("8".equals(result) || "10".equals(result) || "7".equals(result)) {
			// The array carries result, status, username and account type; the username stays
			// empty in work-number mode.
			needClose = true;
			String username = "";
			String usertype = "";
			if (isPhoneLogin) {
				username = usernameSpinner.getValue();
				usertype = AccountInfo.PHONE_TYPE;
			} else {
				usertype = AccountInfo.WORK_TYPE;
			}
			message.what = MSG_LOGIN_RETRY;
			message.obj = new String[] { result, status, username, usertype };
		} else if ("5".equals(result)) {
			// 直接登录
			needClose = true;
			String username = "";
			String usertype = "";
			if (isPhoneLogin) {
				username = usernameSpinner.getValue();
				usertype = AccountInfo.PHONE_TYPE;
			} else {
				usertype = AccountInfo.WORK_TYPE;
			}
			message.what = MSG_LOGIN_CONFIRM;
			message.obj = new String[] { result, status, username, usertype };
		} else {
			message.what = MSG_TOAST_ERROR;
			message.obj = status;
			needClose = true;
		}
		// The hide message is queued before the result message on the same handler, so the dialog
		// goes away first; on "0" and "-1" the progress is instead hidden by the
		// startMainActivityWith callback.
		if (needClose) {
			handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
		}
		handler.sendMessage(message);
	}

	/**
	 * Created with the activity, so it is bound to the looper of the thread that builds the
	 * activity.
	 */
	LoginHandler handler = new LoginHandler(this);

	/**
	 * Static with a weak reference, so queued messages do not keep a finished activity alive;
	 * messages arriving after it is collected are dropped.
	 */
	private static class LoginHandler extends Handler {

		WeakReference<BaseLoginActivity> activityRef;
		
		LoginHandler(BaseLoginActivity activity) {
			activityRef = new WeakReference<BaseLoginActivity>(activity);
		}
		 
		@Override
		public void handleMessage(Message msg) {
			final BaseLoginActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			String username = "";
			switch (msg.what) {
			case MSG_TOAST_ERROR:
				String errortext = (String) msg.obj;
				// An empty status falls back to the "login" and "fail" strings joined by a space.
				if (StringUtils.isEmpty(errortext)) {
					errortext = activity.getString(R.string.login) + " " + activity.getString(R.string.fail);
				}
				activity.toastToMessage(errortext);
				break;
			case MSG_LOGIN_CONFIRM:
				String userArray[] = (String[]) msg.obj;
				String countryCode1 = "0086";
				// A picked code such as "+852" is sent as "00852"; with no country view "0086" is
				// used.
				if (activity.countryCodeView != null) {
					countryCode1 = activity.countryCodeView.getText().toString();
					if (countryCode1.startsWith("+"))
						countryCode1 = countryCode1.replace("+", "00");
				}
				username = userArray[2];
				activity.controller.showFindPwdDialog(countryCode1, username, userArray[1], userArray[3]);
				break;
			case MSG_LOGIN_SUCCESS:
				String status1 = (String) msg.obj;
				Bundle bundle = new Bundle();
				bundle.putString("login_status", status1);
				activity.startMainActivityWith(bundle);
				break;
			case MSG_START_MAIN:
				activity.startMainActivity();
				break;
			case MSG_LOGIN_RETRY:
				String retryArray[] = (String[]) msg.obj;
				String countryCode = "0086";
				if (activity.countryCodeView != null) {
					countryCode = activity.countryCodeView.getText().toString();
					if (countryCode.startsWith("+"))
						countryCode = countryCode.replace("+", "00");
				}
				username = retryArray[2];
				// Only result "7" passes 1 to showPwdDialog; "8" and "10" pass 0.
				boolean isChange = "7".equals(retryArray[0]);
				activity.controller.showPwdDialog(countryCode, username, retryArray[1], isChange ? 1 : 0, retryArray[3]);
				break;
			case MSG_FILL_MOBILE:
				activity.goToFillMobile();
				break;
			case MSG_EXIT_APP:
				 // Teardown runs on a separate thread; the finally block hides the progress and
				 // broadcasts "com.exit.app" even when a step throws.
				 try {
					activity.showProgressDialog(R.string.exiting, false);
					new Thread(new Runnable() {
						public void run() {
							try {
								AppUtil.stopBackgroundServices();
								if (activity.currentAccount != null) {
									activity.currentAccount.reset();
								}
								AppUtil.clearImConnection(true, false);
								AppUtil.startNvService();
								AppUtil.cancelNotifications();
								AppUtil.stopChatServiceIfNeeded();
								AppUtil.releaseResources();
							} catch (Exception e) {
								Log.w(AppSettings.logTag, e.getMessage(), e);
							} finally {
								activity.hideProgressDialog();
								Intent intent = new Intent();
								intent.setAction("com.exit.app");
								AppUtil.sendLocalBroadcast(activity,intent);
							}
						}
					}).start();
				} catch (Exception e) {
					Log.w(AppSettings.logTag, e.getMessage(), e);
				}
				break;
			case MSG_HIDE_PROGRESS:
				activity.hideProgressDialog();
				break;
			case MSG_FILL_FROM_INTENT:
				activity.fillLoginFromIntent();
				break;
			case MSG_UNKNOWN_ERROR:
				activity.toastToMessage(R.string.login_res_null);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Shows any pending logout reason first, then, when both username and password extras are
	 * non-empty, fills the fields and clicks login, so the privacy gate in onClick still applies.
	 */
	public void fillLoginFromIntent() {
		if(getIntent()!=null){
			showLoginState((QueryLoginStateData) getIntent().getSerializableExtra(IntentKeys.QUERY_LOGIN_STATE_DATA));
			String username = getIntent().getStringExtra("username");
			String password = getIntent().getStringExtra("password");
			if (!StringUtils.isEmpty(username) && !StringUtils.isEmpty(password)) {
				usernameSpinner.setValue(username);
				passwordEdit.setText(password);
				loginButton.performClick();
			}
		}
	}

	/** Why this device was logged out (AppUtil.logoutAndRelogin hands it on), told once. */
	private void showLoginState(QueryLoginStateData state) {
		if (state == null) {
			return;
		}
		// Removing the extra before showing the dialog keeps later onResume calls from showing it
		// again.
		getIntent().removeExtra(IntentKeys.QUERY_LOGIN_STATE_DATA);
		String message;
		if (state.type == QueryLoginStateData.Type.change_pwd_on_other_terminal) {
			message = getString(R.string.login_state_change_pwd);
		} else if (state.type == QueryLoginStateData.Type.sso_error_authentication_credentials_bad) {
			message = getString(R.string.auth_error_relogin);
		} else {
			// Other-terminal logins show login time, device type and IP, with null values shown as
			// empty text.
			message = getString(R.string.login_state_other_terminal, StringUtils.nullToEmpty(state.loginTime),
					StringUtils.nullToEmpty(state.dtype), StringUtils.nullToEmpty(state.ip));
		}
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.confirm, null).show();
	}

	@Override
	public void onStart(SHARE_MEDIA platform) {
	}

	/**
	 * @param platform 平台类型
	 * @param action 动作类型
	 * @param data 用户资料返回
	 */
	@Override
	public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
		if (platform == SHARE_MEDIA.SINA) {
			if (data!=null && !TextUtils.isEmpty(data.get("uid"))) {
				FaceUtils.loginType = "0";
				MobclickAgent.onEvent(this, "login_type_sina");
				AnalyticsAgent.onEvent(getApplicationContext(),AnalyticsEvent.LOGIN_SINA,null,null);
				MyApplication.getInstance().settings.setWeiboSinaId(data.get("uid"));
				loginWithThirdParty("0", data.get("uid"));
				onThirdPartyAuthed(SHARE_MEDIA.SINA);
			}
		} else if (platform == SHARE_MEDIA.QQ) {
			if (data!=null && !TextUtils.isEmpty(data.get("uid"))) {
				FaceUtils.loginType = "1";
				MobclickAgent.onEvent(this, "login_type_qq");
				AnalyticsAgent.onEvent(getApplicationContext(),AnalyticsEvent.LOGIN_QQ,null,null);
				MyApplication.getInstance().settings.setQqId(data.get("uid"));
				loginWithThirdParty("1", data.get("uid"));
				onThirdPartyAuthed(SHARE_MEDIA.QQ);
			}

		} else if (platform == SHARE_MEDIA.QQ) {
			if (data!=null && !TextUtils.isEmpty(data.get("uid"))) {
				FaceUtils.loginType = "5";
				MobclickAgent.onEvent(this, "login_type_qq");
				MyApplication.getInstance().settings.setWeiboTecentId(data.get("uid"));
				loginWithThirdParty("5", data.get("uid"));
			}
		} else if (platform == SHARE_MEDIA.WEIXIN) {
			if (data!=null && !TextUtils.isEmpty(data.get("uid"))) {
				FaceUtils.loginType = "6";
				MobclickAgent.onEvent(this, "login_type_wechat");
				MyApplication.getInstance().settings.setWechatId(data.get("uid"));
				loginWithThirdParty("6", data.get("uid"));
			}
		}
	}

	@Override
	public void onError(SHARE_MEDIA platform, int action, Throwable t) {
		// The throwable's message is shown as it is.
		toastToMessage(t.getMessage());
	}

	@Override
	public void onCancel(SHARE_MEDIA platform, int action) {
	}

	/**
	 * 第三方已经登录了
	 */
	private void onThirdPartyAuthed(SHARE_MEDIA share_media){
	}

	/**
	 * Asks the server which accounts are linked to this third-party id; the result is handled in
	 * the finish callback.
	 */
	public void loginWithThirdParty(String type, final String uid) {
		RequestDialogHelper requestDialogHelper = new RequestDialogHelper(this, new RequestDialogHelper.ResultListener() {
			@Override
			public void finish(ApiResult apiResult) {
				Looper.prepare();
				JSONObject json = (JSONObject) apiResult.getData();
				String account = null;
				String pwd = null;
				if (json != null) {
					try {
						// An entry whose "opt" is "2" supplies the account, and the password comes
						// from the top-level "pwd"; if several entries match, the last one wins.
						JSONArray jsonArray = json.getJSONArray("list");
						pwd = null;
						if (json.getJSONArray("list") != null) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject j = (JSONObject) jsonArray.get(i);
								if ("2".equals(j.getString("opt"))) {
									pwd = json.getString("pwd");
									account = j.getString("account");
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				// With no linked account the user is sent to registration marked as a third-party
				// signup; with an account but no password nothing further happens.
				if (account == null) {
					Intent intent = new Intent(BaseLoginActivity.this,RegisterActivity1.class);
					intent.putExtra("third_party", true);
					intent.putExtra(AccountController.EXTRA_LOGIN_TYPE, AccountController.LoginType.ThirdParty.ordinal());
					startActivity(intent);
				}else {
					currentAccount.setAccount(account);
					if(pwd!=null){
						currentAccount.setPassword(pwd);
						loginSilently(account, pwd);
					}
				}
				Looper.loop();
			}
		});
		requestDialogHelper.loadStatus(type, uid);
	}

	/**
	 * Unlike doLogin, this does not reset the session and trims both values; the result still
	 * arrives through onLogined.
	 */
	public void loginSilently(String username, String password) {
		currentAccount = UserSession.getInstance();
		currentAccount.setAccount(username.trim());
		currentAccount.setPassword(password.trim());
		controller.login(currentAccount, true, 30 * 1000, "", false, AccountController.LoginMode.Pwd);
	}

	/**
	 * @param phoneNumberForLogin 当前输入的账号
	 */
	private void updateLoginButtonState(String phoneNumberForLogin) {
		if (AppSettings.privacyRequired) {  // 不需要协议的直接跳过
			if (TextUtils.isEmpty(phoneNumberForLogin)) {
				setLoginButtonEnabled(false);
				agreementBox.setVisibility(View.VISIBLE);
			} else {
				if (agreementBox.isChecked()) {
					setLoginButtonEnabled(true);
					agreementBox.setVisibility(View.VISIBLE);
				} else {
					if (MyApplication.getInstance().settings.hasReadPrivacy(phoneNumberForLogin)) { // 该用户勾选过协议复选框
						setLoginButtonEnabled(true);
						agreementBox.setVisibility(View.INVISIBLE);
					} else {
						agreementBox.setVisibility(View.VISIBLE);
						setLoginButtonEnabled(false);
					}
				}
			}
		} else {
			setLoginButtonEnabled(true);
		}
	}

	/**
	 * @param enabled 是否允许点击登录按钮
	 */
	private void setLoginButtonEnabled(boolean enabled) {
		if (AppSettings.privacyRequired) {
			if (enabled) {
				loginBtnView.setBackgroundResource(R.drawable.btn_login);
			} else {
				loginBtnView.setBackgroundResource(R.drawable.btn_login_disable);
			}
		} else {
			loginBtnView.setBackgroundResource(R.drawable.btn_login);
		}
	}
}
