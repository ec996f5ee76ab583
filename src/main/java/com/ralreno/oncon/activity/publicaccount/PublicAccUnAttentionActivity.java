/*
 * Shows a public account the user does not follow and lets them follow it. The account is loaded
 * from a serialized extra, from the local store by id, or from the server, and showAccount renders
 * it. The follow button sends the request. On success the account is stored locally as followed,
 * and this screen is replaced by PublicAccAttentionActivity, which gets the updated account.
 * Server results reach the views through the handler on the main thread.
 */
package com.ralreno.oncon.activity.publicaccount;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.publicaccount.widget.RoundHeadImageView;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.PublicAccountData;

import com.ralreno.oncon.controller.PublicAccountController;
import unnamed.ApiResult;
import unnamed.NetworkUtil;
import unnamed.ProgressDialogTask;
import unnamed.ReportTask;
import unnamed.UserSession;

public class PublicAccUnAttentionActivity extends BaseActivity {
    // 头像
    private RoundHeadImageView headImage;
    // 名称
    private TextView nameView, detailNameView;
    // 描叙
    private TextView descView;
    // 加为关注按钮
    private TextView addAttentionButton;
    // 账号操作类
    private PublicAccountController accountController;

    private ImageView authIcon;

    /**
     * Set by loadAccountData or the server callback. By MSG_ATTENTION_DONE it is already marked
     * is_attend "1".
     */
    private PublicAccountData publicAccount;

    public static final int MSG_INIT = 1000;
    public static final int MSG_ATTENTION_DONE = 1002;

    /**
     * MSG_INIT follows the asynchronous load whether or not it succeeded; a failed load leaves the
     * account null, and showAccount then shows the timeout toast.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_INIT:
                    showAccount();
                    break;
                case MSG_ATTENTION_DONE:
                    Intent i = new Intent(PublicAccUnAttentionActivity.this,
                            PublicAccAttentionActivity.class);
                    // Passing the account as the serialized extra makes the follow screen take its
                    // first branch.
                    i.putExtra("publicAccountData", publicAccount);
                    startActivity(i);
                    finish();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Serialized extra first, else the locally stored account for the "id" extra, else the account
     * fetched from the server for that id (shown on MSG_INIT). If none yields an account, a network
     * timeout message is shown.
     */
    private void loadAccountData() {
        if (getIntent().getSerializableExtra("publicAccountData") != null) {
            publicAccount = (PublicAccountData) getIntent().getSerializableExtra(
                    "publicAccountData");
        } else if (getIntent().getStringExtra("id") != null) {
            String accountId = getIntent().getStringExtra("id");
            if (accountController.getPublicAccount(accountId) != null) {
                publicAccount = accountController.getPublicAccount(accountId);
                publicAccount.id = accountId;
            } else {
                new ReportTask(this, new ProgressDialogTask.OnResultListener() {
                    @Override
                    public void finish(ApiResult result) {
                        if (result.isSuccess()) {
                            publicAccount = (PublicAccountData) result.getData();
                        }
                        handler.obtainMessage(MSG_INIT).sendToTarget();
                    }
                }).loadAccount(accountId);
                // Returning here makes showAccount wait for MSG_INIT instead of running before the
                // fetch completes.
                return;
            }
        }
        showAccount();
    }

    private void showAccount() {
        if (publicAccount != null) {
            headImage.setMobile(publicAccount.id);
            nameView.setText(publicAccount.name);
            detailNameView.setText(publicAccount.name);
            descView.setText(publicAccount.desc);
            // Same description format as the follow screen: auth text or the default string, two
            // spaces, the plain description, led by six spaces.
            if ("1".equals(publicAccount.is_auth)) {
                authIcon.setVisibility(View.VISIBLE);
                String string = "";
                if (TextUtils.isEmpty(publicAccount.auth_desc)) {
                    string = MyApplication.getInstance().getString(R.string.yixin_auth);
                } else {
                    string = publicAccount.auth_desc;
                }
                string += "  " + publicAccount.desc;
                descView.setText("      " + string);
            } else {
                authIcon.setVisibility(View.GONE);
                descView.setText(publicAccount.desc);
            }
        } else {
            toastToMessage(R.string.networktimeout);
        }
    }

    private void initView() {
        headImage = (RoundHeadImageView) findViewById(R.id.mng_publicacc_IV_headpic);
        nameView = (TextView) findViewById(R.id.publicacc_name);
        detailNameView = (TextView) findViewById(R.id.detail_info_name);
        authIcon = (ImageView) findViewById(R.id.yixinauth);
        descView = (TextView) findViewById(R.id.detail_info_desc);
        addAttentionButton = (TextView) findViewById(R.id.add_attention);
    }

    /**
     * 点击事件监听函数
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.add_attention) {
            // The follow request is sent only when the account is known and the network is
            // connected. Otherwise just the timeout message is shown.
            if (publicAccount != null
                    && NetworkUtil.isNetworkConnected(PublicAccUnAttentionActivity.this)) {
                ReportTask reportTask = new ReportTask(PublicAccUnAttentionActivity.this,
                        new ProgressDialogTask.OnResultListener() {
                            @Override
                            public void finish(ApiResult result) {
                                // Only a successful request marks the account followed in the
                                // local store and moves on to the follow screen; a failure changes
                                // nothing.
                                if (result.isSuccess()) {

                                    if (publicAccount != null) {
                                        publicAccount.is_attend = "1";
                                        accountController.addPublicAccount(publicAccount, 0);
                                    }

                                    handler.obtainMessage(MSG_ATTENTION_DONE).sendToTarget();
                                }
                            }
                        });
                reportTask.setAttention("1", publicAccount.id);
            } else {
                toastToMessage(R.string.networktimeout);
            }
        } else if (v.getId() == R.id.common_title_TV_left) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_acc_unattention);
        // The controller and views must exist before loadAccountData reads the store and fills the
        // views.
        accountController = new PublicAccountController(this);
        initView();
        loadAccountData();
    }
}
