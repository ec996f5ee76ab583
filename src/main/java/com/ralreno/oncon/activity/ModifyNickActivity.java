/*
 * Lets the user edit their nickname and submit it to the server. initViews fills the field from
 * the "nickname" Intent extra. The title's right button checks connectivity, stores the text in
 * the static pendingNickname and calls submitNickname, which runs ApiConstants.modifyNickname on a
 * new thread and posts the outcome to NickHandler. NickHandler holds the activity weakly; on
 * success it saves pendingNickname into the static nicknameCache and closes the screen, on failure
 * it shows a toast, and with no network it shows a settings dialog. onCreate must run before any
 * click because it creates networkChecker and nicknameCache.
 */
package com.ralreno.oncon.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.AccountController;
import com.ralreno.oncon.controller.BaseController;

import java.lang.ref.WeakReference;

import unnamed.ApiConstants;
import unnamed.ApiResult;
import unnamed.NetworkUtil;
import unnamed.UserInfoLoader;
import unnamed.UserSession;

/***
 * 修改昵称界面
 */
public class ModifyNickActivity extends BaseActivity {

    /***
     * 控制器
     */
    public BaseController controller;

    EditText nicknameEdit;
    ImageView cancelView;

    private static final int MSG_COMMIT_RESULT = 1;
    private static final int MSG_NETWORK_ERROR = 2;
    /**
     * Static and created in onCreate; NickHandler reads it directly to store the accepted nickname
     * under the user's mobile.
     */
    static UserInfoLoader nicknameCache;
    NetworkUtil networkChecker;

    /**
     * Static so NickHandler can read the submitted text when the result arrives; it is set on
     * every submit attempt, empty ones included.
     */
    private static String pendingNickname = "";

    /**
     * Holds the activity through a WeakReference, so a result that arrives after the activity has
     * been collected is dropped.
     */
    private ModifyNickActivity.NickHandler resultHandler = new ModifyNickActivity.NickHandler(this);

    /**
     * Runs the network call on a worker thread and posts the result to the UI handler. A null
     * result is posted as a commit result without obj, and is shown as a failure.
     */
    public void submitNickname(final String userId, final String nickname) {
        showProgressDialog(R.string.commit_wait, false);
        Thread workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                ApiConstants api = new ApiConstants(MyApplication.getInstance());
                ApiResult result = api.modifyNickname(userId, nickname);
                if (result != null) {
                    Message msg = resultHandler.obtainMessage();
                    msg.what = MSG_COMMIT_RESULT;
                    msg.obj = result;
                    resultHandler.sendMessage(msg);
                } else {
                    resultHandler.sendEmptyMessage(MSG_COMMIT_RESULT);
                }
            }
        });
        workerThread.start();
    }

    /***
     * 初始化界面
     */
    public void initContentView() {
        setContentView(R.layout.activity_modify_nick);
    }

    /***
     * 初始化控制器
     */
    public void initController() {
        this.controller = new AccountController(this);
    }

    /***
     * 初始化界面控件
     */
    public void initViews() {
        nicknameEdit = (EditText) findViewById(R.id.nickname);
        cancelView = (ImageView) findViewById(R.id.cancel);
        nicknameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    cancelView.setVisibility(View.GONE);
                } else {
                    cancelView.setVisibility(View.VISIBLE);
                }
            }
        });
        // Setting the text fires afterTextChanged, so the cancel icon already matches the
        // prefilled nickname; a missing extra leaves the field empty and the icon hidden.
        nicknameEdit.setText(getIntent().getStringExtra("nickname"));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.common_title_TV_left) {
            finish();
        } else if (v.getId() == R.id.common_title_TV_right) {
            // With no connected network a MSG_NETWORK_ERROR is posted instead of submitting, and
            // the handler shows the settings dialog.
            if (this.networkChecker.hasConnectedNetwork()) {
                String inputNickname = nicknameEdit.getText().toString();
                pendingNickname = inputNickname;
                // An empty nickname is rejected with a toast before any network call.
                if (inputNickname == null || "".equals(inputNickname)) {
                    this.toastToMessage(R.string.my_modifynick_fail_null);
                    return;
                }
                // The user's mobile from UserSession says whose nickname changes, with null turned
                // into an empty string.
                submitNickname(StringUtils.nullToEmpty(UserSession.getInstance().getMobile()), pendingNickname);

            } else {
                Message msg = resultHandler.obtainMessage();
                msg.what = MSG_NETWORK_ERROR;
                resultHandler.sendMessage(msg);
            }
        } else if (v.getId() == R.id.cancel) {
            nicknameEdit.setText("");
        }
    }

    /*************************
     * 声明周期函数
     **************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化控制器
        initController();
        // 初始化布局
        initContentView();
        // 初始化成员控件
        initViews();
        // Replaces the static cache with one for the current username each time an instance is
        // created.
        nicknameCache = new UserInfoLoader(UserSession.getInstance().getUsername());
        networkChecker = new NetworkUtil(this);
    }

    static class NickHandler extends Handler {
        WeakReference<ModifyNickActivity> activityRef;

        NickHandler(ModifyNickActivity activity) {
            activityRef = new WeakReference<ModifyNickActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // get() returns null once the activity has been collected, and the message is then
            // ignored.
            final ModifyNickActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Network error messages carry no obj, and neither does a commit call that returned no
            // result, so result may be null and is read only for commit results.
            ApiResult result = (ApiResult) msg.obj;
            switch (msg.what) {
                case MSG_COMMIT_RESULT:
                    if (result != null && result.isSuccess()) {
                        // pendingNickname is read now, when the result arrives, and stored under
                        // the user's mobile; the screen then closes after the success toast.
                        nicknameCache.saveNickname(StringUtils.nullToEmpty(UserSession.getInstance().getMobile()), pendingNickname);
                        activity.hideProgressDialog();
                        activity.toastToMessage(R.string.my_modifynick_success);
                        activity.finish();
                        return;
                    } else {
                        // The server's message is preferred, and a null result or empty message
                        // falls back to the generic failure text. The progress dialog is hidden,
                        // but the screen stays open for another try.
                        activity.toastToMessage(result == null || StringUtils.isEmpty(result.getMessage()) ? activity.getResources().getString(R.string.my_modifynick_fail) : result.getMessage());
                        activity.hideProgressDialog();
                    }
                    break;
                case MSG_NETWORK_ERROR:
                    // Not cancelable, so back and outside taps do nothing and the dialog closes
                    // through its two buttons.
                    new AlertDialog.Builder(activity).setCancelable(false)
                            .setTitle(activity.getResources().getString(R.string.memo))
                            .setMessage(activity.getResources().getString(R.string.im_warning_network_check2))
                            .setNegativeButton(activity.getResources().getString(R.string.setting),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent();
                                            // Opens the wireless settings in a new task; if no
                                            // activity handles that action it retries with the
                                            // general settings screen, and any failure there is
                                            // ignored.
                                            intent.setAction(Settings.ACTION_WIRELESS_SETTINGS);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            try {
                                                activity.startActivity(intent);
                                            } catch (ActivityNotFoundException ae) {
                                                intent.setAction(Settings.ACTION_SETTINGS);
                                                try {
                                                    activity.startActivity(intent);
                                                } catch (Exception e) {
                                                }
                                            }
                                        }
                                    }
                            )
                            .setPositiveButton(activity.getResources().getString(R.string.dialog_cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }
                            ).create().show();
                    break;
            }
        }
    }
}
