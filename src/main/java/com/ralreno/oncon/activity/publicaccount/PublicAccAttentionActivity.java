/*
 * Shows the details of a followed public account and lets the user change it. The account comes
 * from a serialized extra or from the local store by id, and a server copy is also requested. The
 * screen offers a receive-messages toggle, a popup menu to recommend, report or clear messages, a
 * button to open the chat, and a confirmed unfollow. Each ReportTask callback ends by posting to
 * the handler, so view updates happen on the main thread. Unfollowing writes the account back to
 * the controller as not followed and closes the screen.
 */
package com.ralreno.oncon.activity.publicaccount;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.publicaccount.widget.RoundHeadImageView;
import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity2;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.PublicAccountData;
import com.ralreno.oncon.widget.ActionPopup;

import com.ralreno.oncon.controller.PublicAccountController;
import unnamed.ApiResult;
import unnamed.NetworkUtil;
import unnamed.ProgressDialogTask;
import unnamed.ReportTask;
import unnamed.UserSession;

public class PublicAccAttentionActivity extends BaseActivity {
    // 头像
    private RoundHeadImageView headImage;
    // 名称
    private TextView nameView, detailNameView;
    // 描叙
    private TextView descView;
    // 账号操作类
    private PublicAccountController accountController;
    /**
     * Its selected state mirrors is_receive, where selected means messages are received ("1").
     */
    private ImageView receiveToggle;
    private RelativeLayout receiveMsgLayout;
    private PublicAccountData publicAccount;
    private String accountId;
    private ActionPopup moreMenu;
    /**
     * Category of the passed-in account; on unfollow it fills a missing category_id before the
     * account is stored again.
     */
    private String categoryId;
    private ImageView authIcon;

    public static final int MSG_LOAD_STATE = 1000;
    public static final int MSG_RECEIVE_CHANGED = 1001;
    public static final int MSG_REPORT_RESULT = 1002;
    public static final int MSG_FINISH = 1003;

    /**
     * Created on the main thread, so every posted result is handled there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ApiResult result;
            switch (msg.what) {
                case MSG_LOAD_STATE:
                    // Sets the toggle from the account fetched in loadAccountData: "1" selects it,
                    // and any other value, including null, clears it.
                    if (publicAccount != null) {
                        if ("1".equals(publicAccount.is_receive)) {
                            receiveToggle.setSelected(true);
                        } else {
                            receiveToggle.setSelected(false);
                        }
                    }
                    break;
                case MSG_RECEIVE_CHANGED:
                    // obj is the state just sent to the server; anything other than "0" selects
                    // the toggle.
                    String receive_state = (String) msg.obj;
                    if ("0".equals(receive_state)) {
                        receiveToggle.setSelected(false);
                    } else {
                        receiveToggle.setSelected(true);
                    }
                    break;
                case MSG_REPORT_RESULT:
                    result = (ApiResult) msg.obj;
                    if (result != null) {
                        String resultMsg;
                        // An empty code means failure and "0" means success. Any other code shows
                        // the server's message, falling back to the generic failure text when that
                        // message is empty. A null result shows nothing.
                        if (TextUtils.isEmpty(result.getCode())) {
                            resultMsg = getString(R.string.report_this_content)
                                    + getString(R.string.fail);
                        } else if (result.getCode().equals("0")) {
                            resultMsg = getString(R.string.report_this_content)
                                    + getString(R.string.success);
                        } else {
                            if (TextUtils.isEmpty(result.getMessage())) {
                                resultMsg = getString(R.string.report_this_content)
                                        + getString(R.string.fail);
                            } else {
                                resultMsg = result.getMessage();
                            }
                        }
                        toastToMessage(resultMsg);
                    }
                    break;
                case MSG_FINISH:
                    finish();
                    break;
            }
        }
    };

    @SuppressLint("NewApi")
    private void loadAccountData() {
        // The serialized extra takes precedence over the "id" extra, and only it supplies
        // categoryId.
        if (getIntent().getSerializableExtra("publicAccountData") != null) {
            publicAccount = (PublicAccountData) getIntent().getSerializableExtra(
                    "publicAccountData");
            categoryId = publicAccount.category_id;
        } else if (getIntent().getStringExtra("id") != null) {
            accountId = getIntent().getStringExtra("id");
            // If no account is stored for the id, publicAccount stays null until the server fetch
            // succeeds.
            if (accountController.getPublicAccount(accountId) != null) {
                publicAccount = accountController.getPublicAccount(accountId);
                publicAccount.id = accountId;
            }
        }
        // A server copy is requested whatever the source. On success it replaces publicAccount,
        // but only the toggle is refreshed; the name and description shown below come from the
        // earlier copy.
        ReportTask reportTask = new ReportTask(PublicAccAttentionActivity.this,
                new ProgressDialogTask.OnResultListener() {
                    @Override
                    public void finish(ApiResult result) {
                        if (result.isSuccess()) {
                            publicAccount = (PublicAccountData) result.getData();
                            Message msg = Message.obtain();
                            msg.what = MSG_LOAD_STATE;
                            handler.sendMessage(msg);
                        }
                    }
                });
        // Uses the account's own id when known, else the id extra.
        reportTask.loadAccount(publicAccount == null || publicAccount.id == null ?
                accountId
                : publicAccount.id);
        
        if (publicAccount != null) {
            headImage.setMobile(publicAccount.id);
            nameView.setText(publicAccount.name);
            detailNameView.setText(publicAccount.name);
            // Verified accounts show the auth icon and a description made of the auth text (or the
            // default string when that is empty), two spaces and the plain description, all led by
            // six spaces.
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
            // Reached when neither extra produced an account at this point.
            toastToMessage(R.string.networktimeout);
        }

    }

    private void initView() {
        headImage = (RoundHeadImageView) findViewById(R.id.mng_publicacc_IV_headpic);
        nameView = (TextView) findViewById(R.id.publicacc_name);
        detailNameView = (TextView) findViewById(R.id.detail_info_name);
        authIcon = (ImageView) findViewById(R.id.yixinauth);
        descView = (TextView) findViewById(R.id.detail_info_desc);
        receiveMsgLayout = (RelativeLayout) findViewById(R.id.recive_msg);
        receiveToggle = (ImageView) findViewById(R.id.togglebutton_recive_msg);
        // Network state is read only once, at creation.
        if (NetworkUtil.isNetworkConnected(PublicAccAttentionActivity.this)) {
            receiveMsgLayout.setVisibility(View.VISIBLE);
        } else {
            receiveMsgLayout.setVisibility(View.GONE);
        }
        // The toggle is handled by this activity's onClick.
        receiveToggle.setOnClickListener(this);
        moreMenu = new ActionPopup(this);
        // Each menu item dismisses the popup first and does nothing while no account is loaded.
        moreMenu.addItem(R.string.Recommendation, new View.OnClickListener() {
            public void onClick(View v) {
                moreMenu.dismiss();
                if (publicAccount == null) {
                    return;
                }
                Intent intent = new Intent(PublicAccAttentionActivity.this,
                        ContactMsgCenterActivity2.class);
                intent.putExtra("launch", 16);
                intent.putExtra("id", publicAccount.id);
                intent.putExtra("name", publicAccount.name);
                startActivity(intent);
            }
        }, false);
        moreMenu.addItem(R.string.Reported, new View.OnClickListener() {
            public void onClick(View v) {
                moreMenu.dismiss();
                if (publicAccount == null) {
                    return;
                }
                ReportTask reportTask = new ReportTask(PublicAccAttentionActivity.this,
                        new ProgressDialogTask.OnResultListener() {
                            @Override
                            public void finish(ApiResult result) {
                                handler.obtainMessage(MSG_REPORT_RESULT, result).sendToTarget();
                            }
                        });
                // The outcome is shown through MSG_REPORT_RESULT.
                reportTask.report(publicAccount.id, "A");
            }
        }, false);
        moreMenu.addItem(R.string.clear_msg, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                moreMenu.dismiss();
                if (publicAccount == null) {
                    return;
                }
                // Clears the stored message thread for this account id.
                ImData.getInstance().clearThreadMessages(publicAccount.id);
                toastToMessage(R.string.clear_end);
            }
        }, false);

    }

    /**
     * 点击事件监听函数
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.togglebutton_recive_msg) {
            if (publicAccount == null) {
                return;
            }
            // Asks the server for the opposite of the current state. The toggle only flips after
            // success, through MSG_RECEIVE_CHANGED; a failed request leaves it unchanged.
            if (receiveToggle.isSelected()) {
                ReportTask reportTask = new ReportTask(PublicAccAttentionActivity.this,
                        new ProgressDialogTask.OnResultListener() {
                            @Override
                            public void finish(ApiResult result) {
                                if (result.isSuccess()) {
                                    handler.obtainMessage(MSG_RECEIVE_CHANGED, "0").sendToTarget();
                                }
                            }
                        });
                reportTask.setReceive(publicAccount.id, "0");
            } else {
                ReportTask reportTask = new ReportTask(PublicAccAttentionActivity.this,
                        new ProgressDialogTask.OnResultListener() {
                            @Override
                            public void finish(ApiResult result) {
                                if (result.isSuccess()) {
                                    handler.obtainMessage(MSG_RECEIVE_CHANGED, "1").sendToTarget();
                                }
                            }
                        });
                reportTask.setReceive(publicAccount.id, "1");
            }
        } else if (v.getId() == R.id.common_title_TV_left) {
            finish();
        } else if (v.getId() == R.id.common_title_TV_right) {
            // Shows the popup only when it is not already open.
            if (null != moreMenu && !moreMenu.isShowing()) {
                moreMenu.showAtLocation((View) findViewById(R.id.common_title_TV_right),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        } else if (v.getId() == R.id.add_attention) {
            if (publicAccount == null) {
                return;
            }
            Intent intent = new Intent(PublicAccAttentionActivity.this,
                    IMMessageListActivity.class);
            intent.putExtra("data", publicAccount.id);
            intent.putExtra("key_contactinfo_name",
                    TextUtils.isEmpty(publicAccount.name) ? publicAccount.id : publicAccount.name);
            startActivity(intent);
        } else if (v.getId() == R.id.cancle_attention) {
            if (publicAccount == null) {
                return;
            }
            // Unfollowing asks for confirmation and quotes the account name in the message.
            cancelDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.cancel_attention)
                    .setMessage(
                            getResources().getString(R.string.cancel_attention) + "\""
                                    + publicAccount.name + "\""
                                    + getResources().getString(R.string.cancel_attention_not_recive_msg))
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            ReportTask reportTask = new ReportTask(PublicAccAttentionActivity.this,
                                    new ProgressDialogTask.OnResultListener() {
                                        @Override
                                        public void finish(ApiResult result) {
                                            if (result.isSuccess()) {

                                                // On success the account is stored as not followed,
                                                // with the category from the intent restored if
                                                // missing, and the screen closes through MSG_FINISH.
                                                // A failure changes nothing and keeps the screen
                                                // open.
                                                if (publicAccount != null) {
                                                    publicAccount.is_attend = "0";
                                                    if (publicAccount.category_id == null) {
                                                        publicAccount.category_id = categoryId;
                                                    }
                                                    accountController.addPublicAccount(publicAccount, 0);
                                                }

                                                handler.obtainMessage(MSG_FINISH).sendToTarget();
                                            }
                                        }
                                    });
                            reportTask.setAttention("0", publicAccount.id);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).create();
            if (!cancelDialog.isShowing()) {
                cancelDialog.show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_acc_attention);
        // The controller must exist and the views must be bound before loadAccountData reads the
        // store and fills them.
        accountController = new PublicAccountController(this);
        initView();
        loadAccountData();
    }

    AlertDialog cancelDialog;
}
