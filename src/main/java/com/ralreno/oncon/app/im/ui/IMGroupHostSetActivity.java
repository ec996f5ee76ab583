/*
 * Shows and changes one group's host setting, a flag where "1" selects the first-enter option and
 * "0" the no-host option, each marked by its own image view. onCreate reads the group id, then
 * asks ChatOpener for the current flag; both queries and changes reply asynchronously to
 * HostSetHandler as ApiResult messages, which hide the progress dialog and toggle the two views.
 * firstEnterFlag is shared between the click handler, which sets it before a change request, and
 * the handler, which confirms, reverses or overwrites it.
 */
package com.ralreno.oncon.app.im.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import unnamed.ApiResult;
import unnamed.ChatOpener;

public class IMGroupHostSetActivity extends BaseActivity {

    String firstEnterFlag = "1";//firstenterhost 的取值："1" 或 "0"
    /**
     * Read from the "groupId" extra in setValue; null if the extra is absent.
     */
    String groupId;
    private static final int MSG_SET_HOST = 1;
    private static final int MSG_QUERY_HOST = 2;
    private HostSetHandler handler = new HostSetHandler(this);

    ChatOpener hostSetManager;
    ImageView firstEnterView;
    ImageView nullHostView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imgroup_host_set);
        // The manager must exist and setValue must have filled groupId before requestHostSet sends
        // the query.
        hostSetManager=new ChatOpener(this);
        initView();
        setValue();
        requestHostSet();
    }

    private void requestHostSet() {
        // The progress dialog stays up until HostSetHandler receives the MSG_QUERY_HOST reply.
        showProgressDialog(R.string.wait, false);
        hostSetManager.queryHost(handler, MSG_QUERY_HOST, groupId);
    }

    private void initView() {
        firstEnterView = (ImageView) findViewById(R.id.iv_conf_host_first_enter);
        nullHostView = (ImageView) findViewById(R.id.iv_conf_host_null);
    }

    private void setValue() {
        groupId = getIntent().getStringExtra("groupId");

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.common_title_TV_left) {
            finish();
        } else if (id == R.id.ly_conf_host_first_enter) {
            // The flag is set before the server confirms; the views change only when
            // HostSetHandler sees a successful MSG_SET_HOST reply.
            firstEnterFlag = "1";
            showProgressDialog(R.string.commit_wait, false);
            hostSetManager.setHost(handler, MSG_SET_HOST,
                    firstEnterFlag, groupId);
        } else if (id == R.id.ly_conf_host_null) {
            firstEnterFlag = "0";
            showProgressDialog(R.string.commit_wait, false);
            hostSetManager.setHost(handler, MSG_SET_HOST,
                    firstEnterFlag, groupId);
        }
    }

    public class HostSetHandler extends Handler {
        /**
         * Holding the activity weakly lets it be collected while a request is pending; a reply
         * after that is dropped.
         */
        WeakReference<IMGroupHostSetActivity> activityRef;

        HostSetHandler(IMGroupHostSetActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            IMGroupHostSetActivity mActivity = activityRef.get();
            if (mActivity == null) {
                return;
            }
            // Both what codes expect an ApiResult in obj.
            ApiResult apiResult = (ApiResult) msg.obj;
            switch (msg.what) {
                case MSG_SET_HOST:
                    mActivity.hideProgressDialog();
                    if (apiResult.isSuccess()) {
                        if (firstEnterFlag.equals("0")) {
                            firstEnterView.setVisibility(View.INVISIBLE);
                            nullHostView.setVisibility(View.VISIBLE);
                        } else if (firstEnterFlag.equals("1")) {
                            firstEnterView.setVisibility(View.VISIBLE);
                            nullHostView.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        mActivity.toastToMessage(StringUtils.isEmpty(apiResult.getMessage()) ? getResources().getString(R.string.fail_conf_host_set) : apiResult.getMessage());

                        // On failure the flag is flipped to the other value. Example: flag "0",
                        // user taps first-enter so flag becomes "1", request fails, flag returns
                        // to "0" and the views still show no-host.
                        if (firstEnterFlag.equals("1")) {
                            firstEnterFlag = "0";
                        } else if (firstEnterFlag.equals("0")) {
                            firstEnterFlag = "1";
                        }
                    }
                    break;
                case MSG_QUERY_HOST:
                    mActivity.hideProgressDialog();
                    if (apiResult.isSuccess()) {
                        try {
                            JSONObject data = (JSONObject) apiResult.getData();
                            // Without the key the current flag is kept, which is "1" on the first
                            // query.
                            if (data.has("firstenterhost")) {
                                firstEnterFlag = data.getString("firstenterhost");
                            }
                            // Any value other than "1" marks the no-host option.
                            if (firstEnterFlag.equals("1")) {
                                firstEnterView.setVisibility(View.VISIBLE);
                                nullHostView.setVisibility(View.INVISIBLE);
                            } else {
                                firstEnterView.setVisibility(View.INVISIBLE);
                                nullHostView.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        mActivity.toastToMessage(StringUtils.isEmpty(apiResult.getMessage()) ? "" : apiResult.getMessage());
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
