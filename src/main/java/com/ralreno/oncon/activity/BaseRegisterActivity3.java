/*
 * Runs the last registration screen. It checks that the two password fields match, registers the
 * phone number with the verification code from the launch intent, then logs in with the new
 * password. On a successful login it runs the post-login setup and finishes every stacked activity
 * except the main one. Network results arrive on callbacks and are turned into STEP_ONE,
 * STEP_THREE or STEP_FOUR messages, so each following step runs through RegisterHandler on the
 * main thread. The password reaches startRegister() from register() only through the shared
 * UserSession.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralreno.analytics.AnalyticsAgent;
import com.ralreno.core.util.AnalyticsEvent;
import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.PhotoManager;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.fc.selectimage.FriendCicleSelectImageActivity;
import com.ralreno.oncon.app.account.PasswordView;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.AccountController;
import com.ralreno.oncon.widget.HeadImageView;
import com.ralreno.oncon.widget.TitleView;

import java.lang.ref.WeakReference;

import unnamed.ApiResult;
import unnamed.ResultCallback;
import unnamed.UserSession;

public class BaseRegisterActivity3 extends BaseActivity implements AccountController.LoginListener {

    /**
     * Message codes for RegisterHandler: STEP_ONE starts the login after a successful
     * registration, STEP_THREE follows a successful login, and STEP_FOUR follows a failed one.
     */
    protected static final int STEP_ONE = 1;
    protected static final int STEP_THREE = 3;
    protected static final int STEP_FOUR = 4;

    protected TitleView titleView;
    protected EditText nicknameEdit;
    protected PasswordView newPwdView, confirmPwdView;
    public AccountController controller;
    /**
     * Set in setValues() only when the needChangemobile extra is non-empty; otherwise it keeps its
     * earlier value, which is null unless something else set it.
     */
    protected String mobileNumber;

    /**
     * Created while the activity instance is built, so it uses the main thread's looper. It holds
     * the activity only weakly.
     */
    protected RegisterHandler handler = new RegisterHandler(this);
    protected Bitmap headBitmap;
    protected HeadImageView headImage;
    protected PhotoManager imageHelper;
    protected Intent launchIntent;
    /**
     * Read from the password extra in setValues(); register() sends the typed password instead.
     */
    protected String password;
    protected String registerInfo, registerExtra, registerType;
    /**
     * Compared with LoginType ordinals. It defaults to Register's ordinal when the intent has no
     * login-type extra.
     */
    protected int registerMode;
    protected TextView nextButton;

    /**
     * Gives a password field's inner EditText the shared hint colour, text colour, 16dp text size
     * and left and right padding.
     */
    private void styleEditText(EditText et) {
        et.setHintTextColor(Color.parseColor("#dfdfdf"));
        et.setTextColor(Color.parseColor("#919291"));
        et.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        et.setPadding(getResources().getDimensionPixelSize(R.dimen.dp15), 0, getResources().getDimensionPixelSize(R.dimen.dp10), 0);
    }

    /**
     * Runs for STEP_THREE after a successful login. When setup finishes, the callback hides the
     * progress dialog and finishes every stacked activity except the main class, so the app is
     * left on its main screen.
     */
    private void autoLogin() {
        AccountController.afterLoginSetup(this, new Bundle(), new AccountController.LoginCallback() {
            @Override
            public void onFinish() {
                controller.hideProgressDialogInUIThread();
                MyApplication.getInstance().activityStack.finishAllExcept(AppUtil.getMainClass());
            }
        });
    }

    protected boolean isRegisterMode() {
        // Both conditions must hold: a Register login type with any register type other than the
        // default returns false and keeps the extra views hidden.
        return AccountController.LoginType.Register.ordinal() == registerMode && AccountController.REGISTER_TYPE_DEFAULT.equals(registerType);
    }

    protected void startRegister() {
        // Rebuilds the shared session for a password login of the account just created. The
        // password stored by register() is read before reset() and written back after it, so it
        // survives the reset.
        UserSession account = UserSession.getInstance();
        String msgSession = account.getPassword();
        account.reset();
        account.setAccount(mobileNumber);
        account.setPassword(msgSession);
        account.setLoginType("0");
        account.clearToken();
        // 0x7530 is 30000. The result comes back through onLogined(), because setListeners()
        // registered this activity as the controller's login listener.
        controller.loginInternal(account, false, 0x7530, "", true, false, AccountController.LoginMode.Pwd);
    }

    /**
     * Must run first in onCreate(), because initViews() and setValues() are followed by
     * setListeners(), which uses controller.
     */
    public void initController() {
        controller = new AccountController(this);
        imageHelper = PhotoManager.getInstance(this);
    }

    /**
     * The two password views must exist in the layout. The nickname field and next button are
     * assigned only when present, so nicknameEdit and nextButton can stay null.
     */
    public void initViews() {
        titleView = (TitleView) findViewById(R.id.title);

        if (findViewById(R.id.nickname_ET)!=null) {
            nicknameEdit = (EditText) findViewById(R.id.nickname_ET);
        }

        newPwdView = (PasswordView) findViewById(R.id.newpwd);
        confirmPwdView = (PasswordView) findViewById(R.id.confirmpwd);

        newPwdView.setHint(R.string.set_password);
        styleEditText(newPwdView.editText);

        confirmPwdView.setHint(R.string.confirmpwd);
        styleEditText(confirmPwdView.editText);

        if (findViewById(R.id.next)!=null) {
            nextButton = (TextView) findViewById(R.id.next);
        }

        headImage = (HeadImageView) findViewById(R.id.head_IV);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only these request codes go to the photo helper; 20010 is the code onClick uses to pick
        // a head image. Any exception while handling the result is logged and not rethrown, so the
        // screen stays open.
        if (requestCode == 1001
                || requestCode == 1002
                || requestCode == 2002
                || requestCode == 20010){
            try {
                if (null != imageHelper) {
                    imageHelper.handleResult(requestCode, headBitmap, data, headImage, mobileNumber,false);
                }
            } catch (Exception e) {
                Log.w(AppSettings.LOG_TAG, e.getMessage(), e);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
        // The left title button closes the screen. The head image opens the picker for a single
        // image with videos hidden, and next starts registration.
        if (i == R.id.common_title_TV_left) {
            finish();
        } else if (i == R.id.head_IV) {
            Intent intent = new Intent(this, FriendCicleSelectImageActivity.class);
            intent.putExtra("channel", "mng_self_head");
            intent.putExtra("need_select", 1);
            intent.putExtra("showVideo", false);
            startActivityForResult(intent, 20010);
        } else if (i == R.id.next) {
            register();
        }
    }

    /**
     * Creates the account with the code of the second step, the nickname and the password; the
     * password is kept in the session for the login that follows (STEP_ONE).
     */
    private void register() {
        // An empty password stops with a prompt and a mismatch with the confirmation stops with an
        // error. Nothing is stored until both checks pass.
        String pwd = newPwdView.getPassword();
        if (TextUtils.isEmpty(pwd)) {
            toastToMessage(getString(R.string.please_enter) + getString(R.string.password));
            return;
        }
        if (!pwd.equals(confirmPwdView.getPassword())) {
            toastToMessage(R.string.newpwd_confirmpwd_noequal);
            return;
        }
        // Stored before the request so that startRegister() can read it back after success.
        UserSession.getInstance().setPassword(pwd);
        // Becomes an empty nickname when the layout has no nickname field.
        String nickname = nicknameEdit == null ? "" : nicknameEdit.getText().toString().trim();
        // The verification code comes from the launch intent that started this screen.
        controller.registerByVerifyCode(mobileNumber, launchIntent.getStringExtra(AccountController.KEY_VERIFY_CODE),
                nickname, pwd, new ResultCallback() {
                    @Override
                    public void onResult(ApiResult result) {
                        // The callback does not touch views itself: success goes to the handler as
                        // STEP_ONE, and failure uses the controller's UI-thread toast. That toast
                        // shows the server message, or "register" followed by "fail" when the
                        // message is empty.
                        if (result.isSuccess()) {
                            handler.sendEmptyMessage(STEP_ONE);
                        } else {
                            controller.toastToMessageInUIThread(TextUtils.isEmpty(result.getMessage())
                                    ? getString(R.string.register) + getString(R.string.fail) : result.getMessage());
                        }
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initController();
        setContentView(R.layout.activity_register3);
        initViews();
        setValues();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles the head bitmap only if it is not already recycled, then releases the photo
        // helper.
        if (headBitmap != null && !headBitmap.isRecycled()) {
            headBitmap.recycle();
        }
        if (imageHelper != null) {
            imageHelper.release();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key, so the hardware back button does nothing here. The left title
        // button is the way out.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLogined(String errorCode, String errorMsg, UserSession account) {
        // Result code "0" becomes STEP_THREE and any other code except "-1" becomes STEP_FOUR
        // carrying the error text. For "-1" the message keeps what 0, which RegisterHandler has no
        // case for.
        Message msg = Message.obtain();
        if ("0".equals(errorCode)) {
            msg.what = STEP_THREE;
        } else if (!"-1".equals(errorCode)) {
            msg.what = STEP_FOUR;
            msg.obj = errorMsg;
        }
        handler.sendMessage(msg);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsAgent.onEvent(getApplicationContext(), AnalyticsEvent.REGISTER_PAUSE, null, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsAgent.setCurrentPage(AnalyticsEvent.REGISTER_PAGE);
        AnalyticsAgent.onEvent(getApplicationContext(), AnalyticsEvent.REGISTER_RESUME, null, null);
    }

    public void setListeners() {
        controller.setLoginListener(this);
    }

    public void setValues() {
        launchIntent = getIntent();
        String changeMobile = launchIntent.getStringExtra("needChangemobile");
        password = launchIntent.getStringExtra("password");

        if (null != nextButton) {
            nextButton.setText(R.string.confirm);
        }
        // Only a non-empty extra replaces mobileNumber.
        if (!TextUtils.isEmpty(changeMobile)) {
            mobileNumber = changeMobile;
        }

        registerInfo = launchIntent.getStringExtra(AccountController.EXTRA_REGISTER_INFO);
        registerExtra = launchIntent.getStringExtra(AccountController.EXTRA_REGISTER_EXTRA);
        registerType = launchIntent.getStringExtra(AccountController.EXTRA_REGISTER_TYPE);
        registerMode = launchIntent.getIntExtra(AccountController.EXTRA_LOGIN_TYPE, AccountController.LoginType.Register.ordinal());
        // 注册界面才需要显示
        if (isRegisterMode()) {
            View memo = findViewById(R.id.memo);
            if (null != memo) {
                memo.setVisibility(View.VISIBLE);
            }

            // 头像和昵称处理
            if (null != headImage) {
                headImage.setVisibility(View.VISIBLE);
            }

            View nickBg = findViewById(R.id.nickname_BG);
            if (null != nickBg) {
                nickBg.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Drops each message once the activity has been collected, so pending login results do not
     * keep a finished activity alive.
     */
    protected static class RegisterHandler extends Handler {

        WeakReference<BaseRegisterActivity3> activityRef;

        protected RegisterHandler(BaseRegisterActivity3 activity) {
            activityRef = new WeakReference<BaseRegisterActivity3>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseRegisterActivity3 activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case STEP_ONE:
                    activity.startRegister();
                    break;
                case STEP_THREE:
                    activity.autoLogin();
                    break;
                case STEP_FOUR:
                    // Hides the dialog shown during login. If the error text is empty, it shows
                    // "login fail" instead.
                    activity.hideProgressDialog();
                    String loginerror = (String) msg.obj;
                    if (StringUtils.isEmpty(loginerror)) {
                        loginerror = activity.getString(R.string.login) + " " + activity.getString(R.string.fail);
                    }
                    activity.toastToMessage(loginerror);
                    break;
            }
        }
    }
}
