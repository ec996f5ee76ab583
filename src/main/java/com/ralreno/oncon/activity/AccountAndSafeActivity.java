/*
 * Shows the account and security menu and routes each row's tap: gesture lock, password and mobile
 * changes, account removal and a login-log page. onCreate shows or hides rows from AppSettings
 * flags and from the settings' can-change-mobile value. The login-log row opens a configured URL
 * in a web view when one is set. Otherwise it opens a login-log app for the current member. That
 * app is taken from the local app store or, when absent, fetched from the server, saved locally
 * and then opened.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ralreno.analytics.AnalyticsAgent;
import com.ralreno.core.util.AnalyticsEvent;
import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.DateUtils;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.AccountController;
import com.ralreno.oncon.controller.AppController;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.PersonAppData;

import java.util.ArrayList;

import unnamed.ApiResult;
import unnamed.MemberHelper;
import unnamed.OrganizationRequest;
import unnamed.ProgressDialogTask;
import unnamed.UserSession;

/**
 * 个人信息 -- 账号安全
 */
public class AccountAndSafeActivity extends BaseActivity {
    private AccountController accountController;
    private AppController appController;

    public void initContentView() {
        setContentView(R.layout.activity_account_safe);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.common_title_TV_left) {
            this.finish();
        } else if (id == R.id.gesture_lock_rl) {
            AnalyticsAgent.onEvent(getApplicationContext(), AnalyticsEvent.GESTURE_LOCK_CLICK, null, null);
            startActivity(new Intent(this, GestureLockSetActivity.class));
        } else if (id == R.id.login_log_rl) {
            // A configured URL takes priority and the method returns here, so the app lookup below
            // runs only when loginLogUrl is empty or null.
            if (!TextUtils.isEmpty(AppSettings.loginLogUrl)) {
                Intent intent = new Intent(this, WebViewActivity.class);

                intent.putExtra("url", AppSettings.loginLogUrl);
                intent.putExtra("hideTitle", "0");
                startActivity(intent);
                return;
            }


            PersonAppData appData = appController.findAppById(AppSettings.loginLogAppId);
            // member carries the session mobile and the enter code from settings, plus name,
            // enterid and empid from the local member record that matches that enter code and
            // mobile. These three fields are empty strings when no record is found. member is
            // final so the result listener below can use it.
            final MemberData member = new MemberData();
            member.mobile = UserSession.getInstance().getMobile();
            MyApplication app = MyApplication.getInstance();
            String enterCode = StringUtils.nullToEmpty(app.settings
                    .getEnterCode());

            MemberHelper memberHelper = new MemberHelper(UserSession.getInstance().getUsername());
            MemberData memberData = memberHelper.findByEnterCodeAndMobile(enterCode, UserSession.getInstance().getMobile());


            if (memberData == null) {
                member.name = "";
                member.enterid = "";
                member.empid = "";
            } else {
                member.name = memberData.name;
                member.enterid = memberData.enterid;
                member.empid = memberData.empid;
            }

            member.enter_code = enterCode;

            // An app record already stored locally is opened at once, without a server request.
            if (appData != null) {
                appController.openAppDefault(appData, member);
                return;
            } else {
                new OrganizationRequest(this,
                        new ProgressDialogTask.OnResultListener() {

                            @Override
                            public void finish(ApiResult resultObject) {

                                // On success only the first returned app is used. It is stamped
                                // with the current time, saved under its enter code and the
                                // account, and opened, after which the loop breaks. An empty list
                                // does nothing.
                                if (resultObject.isSuccess()) {
                                    ArrayList<PersonAppData> list = (ArrayList<PersonAppData>) resultObject.getData();

                                    String upd_time = DateUtils.getCurrentDateTime("-", ":");

                                    if (list.size() == 0) {
                                        return;
                                    }

                                    for (PersonAppData app : list) {
                                        app.upd_time = upd_time;
                                        appController.getAppDatabase().saveApp(app.enter_code, MyApplication.getInstance().settings.getAccount(), app);
                                        appController.openAppDefault(app, member);
                                        break;
                                    }
                                } else {
                                    // On failure the server's message is shown when there is one;
                                    // otherwise the generic fail string is shown.
                                    if (TextUtils.isEmpty(resultObject.getMessage())) {
                                        AppUtil.showToastResOnUi(R.string.fail);
                                    } else {
                                        AppUtil.showToastOnUi(resultObject.getMessage());
                                    }
                                }
                            }
                        }).queryApp(AppSettings.loginLogAppId);
            }
        } else if (id == R.id.my_modifypwd) {
            startActivity(new Intent(AccountAndSafeActivity.this, UpdPasswordActivity.class));
        } else if (id == R.id.my_modifymobile) {
            startActivity(new Intent(this, ModifyBindMobileActivity.class));
        } else if (id == R.id.unregister) {
            // Unregistering passes the session's country code and mobile to the controller's
            // confirmation dialog.
            accountController.showUnregisterDialog(UserSession.getInstance().getCountryCode(), UserSession.getInstance().getMobile());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView();

        // Both controllers are created here, before any click can reach onClick, which uses them.
        appController = new AppController(this);
        accountController = new AccountController(this);

        // The login-log row appears only when login logs are both enabled and supported.
        if (AppSettings.loginLogEnabled && AppSettings.loginLogSupported) {
            findViewById(R.id.login_log_rl).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.login_log_rl).setVisibility(View.GONE);
        }

        if (AppSettings.showGestureLock) {
            findViewById(R.id.gesture_lock_rl).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.gesture_lock_rl).setVisibility(View.GONE);
        }

        if (AppSettings.showModifyPassword) {
            findViewById(R.id.my_modifypwd).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.my_modifypwd).setVisibility(View.GONE);
        }
        findViewById(R.id.my_modifymobile).setVisibility(MyApplication.getInstance().settings.isCanChangeMobile() ? View.VISIBLE : View.GONE);
        // This code never hides the unregister row or its memo. When showUnregister is false, they
        // keep the visibility set by the layout.
        if(AppSettings.showUnregister){
            findViewById(R.id.unregister).setVisibility(View.VISIBLE);
            findViewById(R.id.unregister_memo).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsAgent.setCurrentPage(AnalyticsEvent.ACCOUNT_SAFE_PAGE);
    }
}
