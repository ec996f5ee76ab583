/*
 * Collects a mobile number to go with the work number and password passed in the launching Intent,
 * then runs a password login through AccountController. onCreate creates the controller first, so
 * setListeners can register this activity as its LoginListener. The controller's onLogined
 * callback turns the result code into a Message for LoginHandler, which runs on the main thread
 * and either shows a toast or calls enterApp. enterApp shows a progress dialog and starts services
 * and syncs on a background thread. It then opens the main screen, posts a message to hide the
 * dialog and finishes.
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
import com.ralreno.core.util.ByteCodec;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.AppSettings;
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
 * 填写手机号
 */
@Deprecated
public class FillMobileActivity extends BaseActivity implements AccountController.LoginListener {
    /**
     * Message codes passed from onLogined to LoginHandler; MSG_DISMISS_DIALOG is instead sent by
     * enterApp's worker thread.
     */
    private final static int MSG_LOGIN_OK = 0x1;
    private final static int MSG_LOGIN_ERROR = 0x2;
    private final static int MSG_LOGIN_MESSAGE = 0x3;
    private final static int MSG_DISMISS_DIALOG = 0x4;

    /**
     * Created as an AccountController in initController; setListeners and loginWithPassword cast
     * it back, so it must keep that runtime type.
     */
    public BaseController controller;

    EditText mobileEdit;
    TextView countryCodeView;
    protected UserSession account;

    /**
     * The handler is created while the activity is constructed on the main thread, so it binds to
     * the main looper and handleMessage runs there.
     */
    private LoginHandler handler = new LoginHandler(this);

    public void initContentView() {
        setContentView(R.layout.activity_fill_mobile);
    }

    public void initController() {
        controller = new AccountController(this);
    }

    public void initViews() {
        mobileEdit = findViewById(R.id.mobile_ET);
        countryCodeView = findViewById(R.id.coutry_TV);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3018 is the one onClick uses to start CountryCodeActivity; the returned
        // extra replaces the displayed country code.
        switch (requestCode) {
            // 选择国家码返回
            case 3018:
                if (resultCode == RESULT_OK) {
                    // Relies on CountryCodeActivity returning an Intent with extras whenever it
                    // answers RESULT_OK.
                    Bundle bundle = data.getExtras();
                    if (bundle.containsKey("key_country_code")) {
                        countryCodeView.setText(bundle.getString("key_country_code"));
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.common_title_TV_left) {
            finish();
        } else if (id == R.id.next) {
            // The work number and password come from the launching Intent's "workName" and
            // "password" extras; only the mobile number is typed on this screen.
            if (getIntent() != null) {
                loginWithPassword(getIntent().getStringExtra("workName"), getIntent().getStringExtra("password"), mobileEdit.getText().toString());
            }
        } else if (id == R.id.coutry_TV) {
            startActivityForResult(new Intent(this,
                    CountryCodeActivity.class), 3018);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initController must run before setListeners, which casts and registers on the
        // controller; content and views are set up before setValues and setListeners run.
        initController();
        initContentView();
        initViews();
        setValues();
        setListeners();
    }

    @Override
    public void onLogined(String resultCode, String resultInfo,
                          UserSession uS) {
        // Maps the result code: "0" to MSG_LOGIN_OK and "-1" to MSG_LOGIN_ERROR. Any other code
        // goes to MSG_LOGIN_MESSAGE carrying resultInfo for a toast; a null code lands here too,
        // because equals is called on the literal.
        Message msg = Message.obtain();
        if ("0".equals(resultCode)) {
            msg.what = MSG_LOGIN_OK;
        } else if ("-1".equals(resultCode)) {
            msg.what = MSG_LOGIN_ERROR;
        } else {
            msg.what = MSG_LOGIN_MESSAGE;
            msg.obj = resultInfo;
        }
        handler.sendMessage(msg); // 调用handleMessage，主线程执行
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsAgent.onEvent(getApplicationContext(),
                AnalyticsEvent.PAGE_PAUSE, null, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 统计当前页面
        AnalyticsAgent.setCurrentPage(AnalyticsEvent.LOGIN_PAGE);
        AnalyticsAgent.onEvent(getApplicationContext(),
                AnalyticsEvent.PAGE_RESUME, null, null);

    }

    public void setListeners() {
        ((AccountController) controller).setLoginListener(this);
    }

    public void setValues() {

    }

    /**
     * Rejects a null or blank work number or password with a toast; for example, "   " trims to
     * length 0. It then fills the shared UserSession and asks the controller to log in.
     */
    private void loginWithPassword(String workName, String password, String moblie) {
        AnalyticsAgent.onErrorCode(getApplicationContext(),
                AnalyticsEvent.LOGIN_CLICK, null);
        if (StringUtils.isNull(workName) || workName.trim().length() == 0) {
            toastToMessage(getString(R.string.please_enter) + getString(R.string.work_number));
            return;
        }

        if (StringUtils.isNull(password) || password.trim().length() == 0) {
            toastToMessage(getString(R.string.please_enter) + getString(R.string.password));
            return;
        }

        // UserSession is a process-wide instance, so reset() clears whatever an earlier login left
        // before the new fields are set.
        account = UserSession.getInstance();
        account.reset();
        account.setLoginType("1");
        account.setAccount(workName);
        account.setMobile(moblie);
        try {
            // Digests the UTF-8 bytes of the password and stores ByteCodec's string form of the
            // digest; the country code is fixed to "0086" inside the same try.
            account.setPassword(ByteCodec.bytesToString(ByteCodec
                    .digest(password.getBytes("UTF-8"))));
            account.setCountryCode("0086");

        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is only logged.
            Log.w(AppSettings.LOG_TAG, e.getMessage(), e);
        }
        account.setPassword(password);
        ((AccountController) controller).login(account, true, 30000, "", false, AccountController.LoginMode.Pwd);
    }

    /**
     * Static nested class holding the activity weakly, so a message still queued after the
     * activity is gone does not keep it alive; handleMessage returns early once the reference is
     * cleared.
     */
    private static class LoginHandler extends Handler {

        WeakReference<FillMobileActivity> activityRef;

        LoginHandler(FillMobileActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            FillMobileActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case MSG_LOGIN_MESSAGE:
                    String resultInfo = (String) msg.obj;
                    if (StringUtils.isNull(resultInfo)) {
                        // Falls back to a text built from the login and fail string resources when
                        // the controller gave no info.
                        resultInfo = activity.getString(R.string.login) + " " + activity.getString(R.string.fail);
                    }
                    activity.toastToMessage(resultInfo);
                    break;
                case MSG_LOGIN_OK:
                    activity.enterApp();
                    break;
                case MSG_LOGIN_ERROR:
                    activity.enterApp();
                    break;
                case MSG_DISMISS_DIALOG:
                    // Sent by enterApp's worker thread after it has started the main screen.
                    activity.hideProgressDialog();
                    break;
            }
        }
    }

    /**
     * Shows a non-cancelable dialog, then runs the startup steps on a new thread so they do not
     * block the UI. Inside run, the order is: stop the old service, log in to IM, start services
     * and syncs, then open the main activity.
     */
    private void enterApp() {
        AppUtil.initAnalytics();
        showProgressDialog(R.string.prepare_data, false);

        new Thread(new Runnable() {

            @Override
            public void run() {
                AppUtil.stopMyService();
                AppUtil.loginIm();
                AppUtil.initNvService();
                AppUtil.startPollingService();
                AppUtil.syncGroups();
                AppUtil.initSipUi();
                try {
                    // The flag key is per user; for example, username "u1" gives
                    // "u1_sync_personalcontact". Exceptions here are printed, and the remaining
                    // steps still run.
                    String syncSign = UserSession.getInstance().getUsername()
                            + "_sync_personalcontact";
                    if (MyApplication.getInstance().settings.isFlagEnabled(syncSign)) {
                        AppUtil.emptyHookB();
                    }
                    startService(new Intent(MyApplication.getInstance(),
                            NewRecommendAttentionService.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AppUtil.syncMessagesIncremental();
                Intent intent = AppUtil.getMainIntent(FillMobileActivity.this);
                startActivity(intent);
                try {
                    // Dismissal is posted to the handler, whose MSG_DISMISS_DIALOG case calls
                    // hideProgressDialog on the main thread; exceptions from this or finish are
                    // ignored.
                    handler.obtainMessage(MSG_DISMISS_DIALOG).sendToTarget();
                    finish();
                } catch (Exception e) {

                }
            }
        }).start();

    }
}
