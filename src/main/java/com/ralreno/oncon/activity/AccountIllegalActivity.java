/*
 * Shows a blocking account alert built from AppSettings.illegalAccountData, then an optional
 * real-name check. Each alert button is bound to an action that either logs out or opens the
 * second panel. In that panel, verifyRealName returns a URL, which is opened in an external
 * viewer, and authPending is set. On the next onResume, AuthTask calls fetchAccountInfo with that
 * URL's bizId. A passing result reaches the handler as MSG_AUTH_DONE, which clears the shared
 * alert data and enables the finish button.
 */
package com.ralreno.oncon.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ralreno.core.util.KeyboardUtil;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.StringUtils;
import com.ralreno.core.util.AppSettings;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.controller.AccountController;
import com.ralreno.oncon.data.AccountAuthAddressData;
import com.ralreno.oncon.data.AccountAuthResultData;
import com.ralreno.oncon.data.AccountIllegalData;

import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.ApiResult;
import unnamed.ResultCallback;

public class AccountIllegalActivity extends BaseActivity {
    /**
     * Message codes posted by AuthTask's callback. They are handled on the Looper of the thread
     * that constructs the activity, because the handler is created with the no-argument Handler
     * constructor.
     */
    private static final int MSG_AUTH_DONE = 1;
    private static final int MSG_HIDE_KEYBOARD = 2;
    RelativeLayout step1Layout;
    TextView titleView;
    TextView contentView;
    TextView cancelButton;
    TextView authButton;
    View dividerHorizontal;
    View dividerVertical;
    LinearLayout buttonLayout;

    LinearLayout step2Layout;
    ImageView backImage;
    EditText nameEdit;
    EditText idNoEdit;
    TextView go2AuthButton;
    TextView finishButton;

    AccountController controller;
    private AccountAuthAddressData authAddressData;
    private AuthTask authTask;
    /**
     * Set to true only after the auth URL has been handed to startActivity. startAuthTask consumes
     * it, so each opened URL leads to at most one status query.
     */
    private AtomicBoolean authPending = new AtomicBoolean(false);
    Handler handler = new Handler() {

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_AUTH_DONE:
                    // Clearing the shared data means a later showAlertStep, for example from
                    // onNewIntent, finishes the activity instead of showing the alert again.
                    AppSettings.illegalAccountData = null;
                    finishButton.setEnabled(true);
                    go2AuthButton.setText(R.string.js_user_face_auth_has_set);
                    go2AuthButton.setSelected(true);
                    // Disabling the button stops a second verification after success; the selected
                    // state and new text mark it as done.
                    go2AuthButton.setEnabled(false);
                    break;
                case MSG_HIDE_KEYBOARD:
                    KeyboardUtil.hideKeyboard(AccountIllegalActivity.this, nameEdit);
                    break;
            }
        }
    };

    /**
     * Sets the button label and maps buttonOnclick, ignoring case: "exit" logs out through
     * AppUtil.logoutSimple and "userSafetyAuth" opens the auth panel. Any other value leaves the
     * click with no effect.
     */
    private void bindAction(Activity ac, TextView textView, AccountIllegalData.Action action) {
        textView.setText(action.buttonName);
        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if ("exit".equalsIgnoreCase(action.buttonOnclick)) {
                    AppUtil.logoutSimple(ac, true);
                } else if ("userSafetyAuth".equalsIgnoreCase(action.buttonOnclick)) {
                    showAuthStep();
                }
            }
        });
    }

    /**
     * Finishes when there is no alert data. Returns early while the auth panel is visible, so
     * onNewIntent does not pull the user out of a half-filled form.
     */
    private void showAlertStep() {
        if (AppSettings.illegalAccountData == null) {
            finish();
            return;
        }
        if (step2Layout.getVisibility() == View.VISIBLE) {
            return;
        }
        step1Layout.setVisibility(View.VISIBLE);
        titleView.setText(R.string.account_illegal_alert);
        contentView.setText(StringUtils.formatText(AppSettings.illegalAccountData.content));
        // With no actions both button rows are hidden. With one action only cancelButton is shown,
        // bound to it. With two or more, the first two go to cancelButton and authButton and the
        // rest are not shown.
        if (AppSettings.illegalAccountData.actionList.size() <= 0) {
            dividerHorizontal.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
        } else {
            dividerHorizontal.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.VISIBLE);

            if (AppSettings.illegalAccountData.actionList.size() <= 1) {
                dividerVertical.setVisibility(View.GONE);
                authButton.setVisibility(View.GONE);
                AccountIllegalData.Action action0 = AppSettings.illegalAccountData.actionList.get(0);
                bindAction(this,cancelButton, action0);
            } else {
                dividerVertical.setVisibility(View.VISIBLE);
                authButton.setVisibility(View.VISIBLE);
                AccountIllegalData.Action action0 = AppSettings.illegalAccountData.actionList.get(0);
                bindAction(this,cancelButton, action0);
                AccountIllegalData.Action action1 = AppSettings.illegalAccountData.actionList.get(1);
                bindAction(this,authButton, action1);
            }
        }
    }

    /**
     * Swaps the panels and installs the listeners again on each call; setOnClickListener replaces
     * any earlier listener on the same view.
     */
    private void showAuthStep() {
        step1Layout.setVisibility(View.GONE);
        step2Layout.setVisibility(View.VISIBLE);
        backImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                KeyboardUtil.hideKeyboard(AccountIllegalActivity.this, nameEdit);
                // Going back shows the alert again but keeps whatever was typed in the name and ID
                // fields.
                step1Layout.setVisibility(View.VISIBLE);
                step2Layout.setVisibility(View.GONE);
            }
        });
        go2AuthButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                KeyboardUtil.hideKeyboard(AccountIllegalActivity.this, nameEdit);
                // Cleared before each request so that AuthTask reads the bizId from the request
                // whose URL was actually opened.
                authAddressData = null;
                controller.verifyRealName(nameEdit.getText().toString(), idNoEdit.getText().toString(), new ResultCallback() {
                    @Override
                    public void onResult(ApiResult result) {
                        if (result.isSuccess()) {
                            if (result.getData() instanceof AccountAuthAddressData) {
                                authAddressData = (AccountAuthAddressData) result.getData();
                                // An empty URL only shows a toast, and authPending stays false, so
                                // no status query follows.
                                if (TextUtils.isEmpty(authAddressData.url)) {
                                    controller.toastToMessageInUIThread("认证地址空白");
                                } else {
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(authAddressData.url));
                                        startActivity(intent);
                                        // This line is reached only if startActivity did not
                                        // throw. When no app can view the URL,
                                        // ActivityNotFoundException skips it and shows a toast
                                        // instead.
                                        authPending.set(true);
                                    } catch (ActivityNotFoundException e) {
                                        controller.toastToMessageInUIThread("无法打开网页");
                                    }
                                }

                            } else {
                                controller.toastToMessageInUIThread("未获取到认证地址");
                            }

                        } else {
                            // Shows the code and message joined by a dash; for example, code 12
                            // with message abc shows "12-abc".
                            controller.toastToMessageInUIThread(result.getCode() + "-" + result.getMessage());
                        }
                    }
                });
            }
        });

        finishButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This button only closes the screen; MSG_AUTH_DONE is what enables it.
                finish();
            }
        });
    }

    /**
     * compareAndSet flips true to false in one step, so returning from the browser starts exactly
     * one AuthTask. Later resumes do nothing until another URL is opened.
     */
    public void startAuthTask() {
        if(authPending.compareAndSet(true,false)){
            KeyboardUtil.hideKeyboard(AccountIllegalActivity.this, nameEdit);
            authTask = new AuthTask();
            authTask.start();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or Android throws at runtime.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.account_illegal);
        step1Layout = (RelativeLayout) findViewById(R.id.step_1_layout);
        titleView = (TextView) findViewById(R.id.title);
        contentView = (TextView) findViewById(R.id.content);
        cancelButton = (TextView) findViewById(R.id.cancel);
        authButton = (TextView) findViewById(R.id.auth);
        dividerHorizontal = findViewById(R.id.btn_divider_h);
        dividerVertical = findViewById(R.id.btn_divider_v);
        buttonLayout = (LinearLayout) findViewById(R.id.btn_layout);

        step2Layout = (LinearLayout) findViewById(R.id.step_2_layout);
        backImage = (ImageView) findViewById(R.id.back);
        nameEdit = (EditText) findViewById(R.id.name);
        idNoEdit = (EditText) findViewById(R.id.id_no);
        go2AuthButton = (TextView) findViewById(R.id.go2auth);
        finishButton = (TextView) findViewById(R.id.finish);

        // The controller must exist before showAlertStep, because the auth panel's listeners call
        // it.
        controller = new AccountController(this);

        showAlertStep();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key means the alert can only be left through its action buttons or
        // the finish button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A new intent to the running activity re-reads the shared alert data, so the text and
        // buttons are refreshed, or the activity finishes if the data was cleared.
        showAlertStep();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startAuthTask();
    }

    /**
     * Runs the status query off the main thread. The callback changes the UI only through handler
     * messages and toastToMessageInUIThread, never by touching views directly.
     */
    class AuthTask extends Thread {

        @Override
        public void run() {
            try {
                controller.fetchAccountInfo(authAddressData.bizId, new ResultCallback() {
                    @Override
                    public void onResult(ApiResult result) {
                        if (result.isSuccess()) {
                            if (result.getData() instanceof AccountAuthResultData) {
                                AccountAuthResultData data = (AccountAuthResultData) result.getData();
                                // Only an authResult of "0" counts as not passed, and its authDesc
                                // is shown. Any other value, including null, is treated as done.
                                if ("0".equals(data.authResult)) {
                                    controller.toastToMessageInUIThread(data.authDesc);
                                } else {
                                    handler.sendEmptyMessage(MSG_AUTH_DONE);
                                }
                            }
                        } else {
                            controller.toastToMessageInUIThread(result.getMessage());
                        }
                        // Posted after every callback, pass or fail. If the data is not an
                        // AccountAuthResultData, nothing is shown but the keyboard is still
                        // hidden.
                        handler.sendEmptyMessage(MSG_HIDE_KEYBOARD);
                    }
                });
            } catch (Throwable e) {
                // Any Throwable, such as authAddressData being null when this runs, is logged and
                // the thread ends without a message to the UI.
                Log.error(e);
            }
        }
    }
}
