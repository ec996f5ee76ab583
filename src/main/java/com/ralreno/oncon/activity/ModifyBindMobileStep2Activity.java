/*
 * Takes a new mobile number and a country code, then checks them with the server in two steps
 * before moving to the confirmation screen. verifyAndBind asks whether the full number is already
 * registered. If it is, the handler shows a dialog and calls bindMobile from the dialog's
 * callback; otherwise bindMobile runs at once. bindMobile checks the number through
 * checkPhoneOnline and, on success, opens step 3 with the "+" form of the code and the bare
 * number. A failure from either call reaches baseHandler as "code:message" text, and both handlers
 * bring callback results back to the thread that created them.
 */
package com.ralreno.oncon.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ralreno.core.util.ClickUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.controller.AccountController;

import unnamed.ApiResult;
import unnamed.UserSession;
import unnamed.ResultCallback;

public class ModifyBindMobileStep2Activity extends BaseActivity {

    private static final int MSG_CHECK_CODE = 1;

    private TextView memoText;
    private TextView countryText;
    private EditText mobileInput;
    private ImageView clearIcon;

    private AccountController presenter;

    /**
     * countryCode keeps the "+" form used on screen and in step 3; countryCode2 is prefixed to the
     * mobile for the check, so "+44" and "7000" are checked as "00447000".
     */
    private void verifyAndBind(String countryCode, String countryCode2, String mobile) {
        presenter.checkMobileAccount(countryCode2 + mobile, new ResultCallback() {
            @Override
            public void onResult(ApiResult result) {
                if (result.isSuccess()) {
                    String status = (String) result.getObj();
                    if (AccountController.MOBILE_REGISTERED.equals(status)) {
                        // Packs [countryCode, countryCode2, mobile, extra] into an array, and the
                        // handler reads the values back by these indexes.
                        handler.obtainMessage(MSG_CHECK_CODE, new String[]{countryCode, countryCode2, mobile, (String) result.getExtra()}).sendToTarget();

                    } else {
                        bindMobile(countryCode, countryCode2, mobile);
                    }

                } else {
                    // What 3 means here is set by baseHandler, which shows the text as a toast.
                    baseHandler.obtainMessage(3, result.getCode() + ":" + result.getMessage()).sendToTarget();
                }
            }
        });
    }

    private void bindMobile(final String countryCode, String countryCode2, final String mobile) {
        presenter.checkPhoneOnline(countryCode2, mobile, new ResultCallback() {
            @Override
            public void onResult(ApiResult result) {
                if (result.isSuccess()) {
                    // Only the "+" form of the code goes to step 3, not countryCode2.
                    Intent intent = new Intent(ModifyBindMobileStep2Activity.this, ModifyBindMobileStep3Activity.class);
                    intent.putExtra("countryCode", countryCode);
                    intent.putExtra("mobile", mobile);
                    startActivity(intent);
                } else {
                    baseHandler.obtainMessage(3, result.getCode() + ":" + result.getMessage()).sendToTarget();
                }
            }
        });
    }

    private void initView() {
        memoText = findViewById(R.id.memo);
        memoText.setText(getResources().getString(R.string.change_mobile_step2_memo, UserSession.getInstance().getMobile()));

        mobileInput = findViewById(R.id.mobile_ET);
        mobileInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String keyword = s.toString();
                if (TextUtils.isEmpty(keyword)) {
                    clearIcon.setVisibility(View.GONE);
                } else {
                    clearIcon.setVisibility(View.VISIBLE);
                }
            }
        });

        clearIcon = findViewById(R.id.clear_IV);
        countryText = findViewById(R.id.country_TV);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3018 is the request code used for CountryCodeActivity in onClick; only an OK result that
        // carries the code updates the text.
        if (resultCode == Activity.RESULT_OK && requestCode == 3018) {
            if (data.hasExtra("key_country_code")) {
                String countryCode = data.getStringExtra("key_country_code");
                countryText.setText(countryCode);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Every click, back included, is dropped when it follows the previous one too quickly,
        // which keeps a double tap from starting two checks.
        if (ClickUtils.isFastDoubleClick()) return;
        final int id = v.getId();
        if (id == R.id.common_title_TV_left) {
            finish();

        } else if (id == R.id.btn) {
            String mobile = mobileInput.getText().toString().trim();
            if (TextUtils.isEmpty(mobile)) {
                toastToMessage(R.string.change_mobile_step2_input_new_mobile);
                return;
            }

            String countryCode = countryText.getText().toString().trim();
            // The "+" is replaced by "00", so "+44" becomes "0044" for the server check.
            String countryCode2 = countryCode.replace("+", "00");
            verifyAndBind(countryCode, countryCode2, mobile);
        } else if (id == R.id.country_LL) {
            Intent intent = new Intent(this, CountryCodeActivity.class);
            startActivityForResult(intent, 3018);
        } else if (id == R.id.clear_IV) {
            mobileInput.setText("");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_bind_mobile_step2);
        presenter = new AccountController(this);
        initView();
    }

    /** Shows the text of message 3 (code and message of a failed request) as a toast. */
    Handler baseHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 3) {
                toastToMessage((String) msg.obj);
            }
        }
    };

    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_CHECK_CODE) {
                String[] args = (String[]) msg.obj;
                String message = getString(R.string.change_mobile_step2_reged_alert_msg, getString(R.string.app_name));
                // A non-empty extra from the server replaces the default alert text, and the
                // callback ignores its result and always continues with the stored values.
                presenter.showMobileRegisteredDialog(!TextUtils.isEmpty(args[3]) ? args[3] : message, new ResultCallback() {
                    @Override
                    public void onResult(ApiResult result) {
                        bindMobile(args[0], args[1], args[2]);
                    }
                });
            }
        }
    };
}
