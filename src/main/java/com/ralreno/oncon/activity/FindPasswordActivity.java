/*
 * Starts password recovery: the user enters a mobile number and picks a country code, and a
 * RequestTask sends the number. The result comes back through FindResultHandler on the main
 * thread. On status "0", it opens the next step, a screen whose class name is read from a string
 * resource, passing the country code, the mobile number and a mode. Otherwise it toasts the
 * result's description. The mode extra read in onCreate only changes the title, and every pause,
 * resume and Next tap reports the typed number to analytics.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.analytics.AnalyticsAgent;
import com.ralreno.core.util.AnalyticsEvent;
import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.DeviceUtils;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.controller.AccountController;
import com.ralreno.oncon.controller.BaseController;
import com.ralreno.oncon.widget.TitleView;

import java.lang.ref.WeakReference;

import unnamed.ApiResult;
import unnamed.ProgressDialogTask;
import unnamed.RequestTask;
import unnamed.UserSession;

/**
 * 类描述：找回密码
 */
public class FindPasswordActivity extends BaseActivity {

    /**
     * The only message code; the ApiResult travels as msg.obj.
     */
    private final static int MSG_FIND_RESULT = 0x1;

    public BaseController controller;

    TitleView titleView;
    EditText mobileEdit;
    TextView countryCodeView;

    /**
     * Ordinal of AccountController.LoginType taken from the launching Intent, defaulting to
     * Forget_Password.
     */
    private int mode;
    protected UserSession account;

    private FindResultHandler handler = new FindResultHandler(this);

    /**
     * 功能描述：上报当前输入的手机号和设备标识
     */
    private void reportMobileInput() {
        // Reads the field on each call, so the value reported is whatever is typed at that moment,
        // trimmed; it is passed as both account arguments alongside the device identifier.
        String mobile = mobileEdit.getText().toString().trim();
        AnalyticsAgent
                .setAccount(mobile, mobile, DeviceUtils.getDeviceIdentifier());
    }

    public void initContentView() {
        setContentView(R.layout.findpwd);

    }

    public void initController() {
        controller = new AccountController(this);

    }

    public void initViews() {
        titleView = (TitleView) findViewById(R.id.findpwd_title);
        mobileEdit = findViewById(R.id.mobile_ET);
        countryCodeView = findViewById(R.id.coutry_TV);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 3018 matches the request code used when onClick opens CountryCodeActivity.
        switch (requestCode) {
            // 选择国家码返回
            case 3018:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    if (bundle.containsKey("key_country_code")) {
                        countryCodeView.setText(bundle
                                .getString("key_country_code"));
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
            String mobile = mobileEdit.getText().toString().trim();
            reportMobileInput();
            AnalyticsAgent.onEvent(getApplicationContext(),
                    AnalyticsEvent.FIND_PWD_CLICK, null, null);

            // An empty number shows a toast and sends nothing.
            if (StringUtils.isNull(mobile)) {
                toastToMessage(R.string.find_pwd_numberempty);
            } else {
                // Turns the shown code into its 00 form; for example, "+852" becomes "00852". Any
                // code other than "0086" is then prefixed, so "00852" and "91234567" are sent as
                // "0085291234567", while a "0086" number is sent unchanged.
                String coutryCode = countryCodeView.getText().toString().trim()
                        .replace("+", "00");
                RequestTask t = new RequestTask(this, new ProgressDialogTask.OnResultListener() {

                    @Override
                    public void finish(final ApiResult r) {
                        // The result is handed to handler so the toast or the next screen is
                        // started from the main thread.
                        handler.obtainMessage(MSG_FIND_RESULT, r).sendToTarget();
                    }
                });
                if (!coutryCode.equals("0086")) {
                    mobile = coutryCode + mobile;
                }
                t.request(mobile);
            }
        } else if (id == R.id.coutry_TV) {
            startActivityForResult(new Intent(this,
                    CountryCodeActivity.class), 3018);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The mode is read before the views exist but is used only after initViews has set
        // titleView; Forget_Password keeps the layout's own title.
        mode = getIntent().getIntExtra(AccountController.EXTRA_PASSWORD_MODE,
                AccountController.LoginType.Forget_Password.ordinal());
        initController();
        initContentView();
        initViews();
        if (mode == AccountController.LoginType.Reset_Password.ordinal()) {
            titleView.setTitle(getString(R.string.reset_pwd));
        } else if (mode == AccountController.LoginType.Change_Password.ordinal()) {
            titleView.setTitle(getString(R.string.change_pwd));
        }
        setValues();
        setListeners();
    }

    @Override
    protected void onPause() {
        super.onPause();
        reportMobileInput();
        AnalyticsAgent.onEvent(getApplicationContext(),
                AnalyticsEvent.PAGE_PAUSE, null, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        reportMobileInput();
        AnalyticsAgent.setCurrentPage(AnalyticsEvent.LOGIN_PAGE);
        AnalyticsAgent.onEvent(getApplicationContext(),
                AnalyticsEvent.PAGE_RESUME, null, null);
    }

    public void setListeners() {
    }

    public void setValues() {
        // Shows the session's stored code in + form; for example, "0086" becomes "+86". The
        // default code is used only when no session instance is returned.
        account = UserSession.getInstance();
        if (account != null) {
            if (countryCodeView != null) {
                countryCodeView.setText(account.getCountryCode().replace("00", "+"));
            }
        } else {
            if (countryCodeView != null) {
                countryCodeView.setText(AppSettings.DEFAULT_COUNTRY_CODE);
            }
        }
    }

    /**
     * Static nested class holding the activity weakly, so a queued result does not keep a closed
     * screen alive.
     */
    private static class FindResultHandler extends Handler {

        WeakReference<FindPasswordActivity> activityRef;

        FindResultHandler(FindPasswordActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            FindPasswordActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case MSG_FIND_RESULT:
                    ApiResult r = (ApiResult) msg.obj;
                    if ("0".equals(r.getStatus())) {
                        try {
                            // Reads the views again at result time, so the extras carry the
                            // displayed + form code and the typed number, without the prefix added
                            // for the request.
                            String coutryCode = activity.countryCodeView.getText().toString()
                                    .trim();
                            String mobile = activity.mobileEdit.getText().toString().trim();

                            // The next screen's class is looked up by name from the findpwd2_class
                            // string; any failure, including a missing class, shows a short toast
                            // instead.
                            Intent intent = new Intent(activity, Class.forName(activity
                                    .getString(R.string.findpwd2_class)));
                            intent.putExtra("coutryCode", coutryCode);
                            intent.putExtra("mobile", mobile);
                            intent.putExtra("isfind", true);
                            intent.putExtra(AccountController.EXTRA_PASSWORD_MODE,
                                    AccountController.LoginType.Forget_Password.ordinal());
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(activity, "找不到页面", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        activity.toastToMessage(r.getDesc());
                    }
                    break;
                default:
                    break;

            }
        }
    }
}
