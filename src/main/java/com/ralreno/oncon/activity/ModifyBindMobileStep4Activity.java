/*
 * Final step of changing the bound mobile, showing success or failure from the "code" extra: only
 * "0" counts as success, and a missing code counts as failure. On success the back key and the
 * title's left view are disabled, and the button logs the user out through AppUtil.logout. On
 * failure the server message is shown, and the button, back key or title link just finish the
 * screen.
 */
package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralreno.core.util.ClickUtil;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.widget.TitleView;

public class ModifyBindMobileStep4Activity extends BaseActivity {
    private TextView resultText;
    private TextView alertMsgText;
    private TextView actionButton;
    private TitleView titleView;
    String resultCode;
    String resultMsg;
    boolean success;

    private void initView() {
        resultText = (TextView) findViewById(R.id.result);
        resultText.setTextColor(getResources().getColor(success ? R.color.change_mobile_result_success : R.color.change_mobile_result_fail));
        resultText.setText(success ? R.string.change_mobile_step4_success : R.string.change_mobile_step4_fail);
        alertMsgText = (TextView) findViewById(R.id.alert_msg);
        // Success shows a fixed memo; failure shows the server message, which is empty when none
        // was passed.
        alertMsgText.setText(success ? getString(R.string.change_mobile_step4_success_memo) : StringUtils.nullToEmpty(resultMsg));
        actionButton = (TextView) findViewById(R.id.btn);
        actionButton.setText(success ? R.string.change_mobile_step4_finish : R.string.change_mobile_step4_return);
        titleView = findViewById(R.id.title);
        if (success) {
            titleView.leftView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored after a successful change, so the user leaves through the logout button.
        if (!success) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (ClickUtil.isFastDoubleClick()) {
            return;
        }
        if (v.getId() == R.id.common_title_TV_left) {
            finish();
        } else if (v.getId() == R.id.btn) {
            if (success) {
                AppUtil.logout(this, true);
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_bind_mobile_step4);
        // A missing extra becomes an empty string, which fails the "0" check and shows the failure
        // screen.
        resultCode = getIntent().hasExtra("code") ? getIntent().getStringExtra("code") : "";
        success = "0".equals(resultCode);
        resultMsg = getIntent().hasExtra("msg") ? getIntent().getStringExtra("msg") : "";
        initView();
    }
}
