/*
 * Drives the contact-sync step shown after registration: the user either syncs contacts or skips,
 * and both paths end in goToMain, which runs the app's start-up calls and opens the main screen.
 * Skip asks for confirmation and then leaves at once. Sync asks for confirmation, starts a sync
 * and waits for a local broadcast carrying the result. That broadcast becomes a message for a
 * handler that holds the activity weakly, shows a success or failure toast and then leaves.
 * onCreate builds the dialogs before any click can arrive, and the receiver registered in
 * setListeners is unregistered in onDestroy.
 */
package com.ralreno.oncon.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ralreno.analytics.AnalyticsAgent;
import com.ralreno.core.util.AnalyticsEvent;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.controller.AccountController;
import com.ralreno.oncon.controller.BaseController;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import unnamed.UserSession;

public class RegisterActivity4 extends BaseActivity {
    /**
     * Message code the receiver uses to hand a sync result to syncHandler; handleMessage ignores
     * any other code.
     */
    private static final int SYNC_RESULT_WHAT = 1;
    public BaseController controller;
    String account;

    public void initContentView() {
        setContentView(R.layout.register4);
    }

    public void initController() {
        controller = new AccountController(this);
    }

    SyncResultReceiver syncReceiver;
    AlertDialog syncDialog;
    AlertDialog skipDialog;
    /**
     * Created with the activity so the receiver can post to it from the start; it keeps only a
     * weak reference, so a message arriving after the activity is collected is dropped.
     */
    private SyncHandler syncHandler = new SyncHandler(this);

    public void initViews() {
        syncView = (TextView) findViewById(R.id.syn);
        // Both dialogs are built once here and reused; onClick checks isShowing so repeated taps
        // do not stack a second copy.
        syncDialog = new AlertDialog.Builder(this)
                .setMessage(
                        getString(R.string.read_contacts_memo,getString(R.string.app_name))
                )
                .setPositiveButton(R.string.good, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The dialog closes but the screen stays open until the sync result
                        // broadcast arrives and syncHandler moves on to the main screen.
                        MobclickAgent.onEvent(RegisterActivity4.this, "oncon_register_syncentercontacts");
                        //同步联系人
                        AppUtil.syncMessages(true, true);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        skipDialog = new AlertDialog.Builder(this)
                .setMessage(
                        R.string.skip_contacts_memo
                )
                .setPositiveButton(R.string.skip, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        MobclickAgent.onEvent(RegisterActivity4.this, "oncon_register_cancel_syncentercontacts");
                        // Confirming the skip leaves immediately without starting any sync.
                        goToMain();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();

    }

    /**
     * Runs the AppUtil start-up calls in turn, opens the main intent and finishes this activity so
     * back navigation cannot return to it.
     */
    private void goToMain() {
        AppUtil.loginIm();
        AppUtil.initNvService();
        AppUtil.startPollingService();
        AppUtil.initSipUi();
        startActivity(AppUtil.getMainIntent(RegisterActivity4.this));
        finish();
    }

    TextView syncView;
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.skip) {
            //跳过
            AnalyticsAgent.onEvent(getApplicationContext(), AnalyticsEvent.REGISTER_CONTACTS_SKIP,null,null);
            if (!skipDialog.isShowing())
            skipDialog.show();


        } else if (id == R.id.syn) {
            //同步
            AnalyticsAgent.onEvent(getApplicationContext(), AnalyticsEvent.REGISTER_CONTACTS_SYNC,null,null);
            if (!syncDialog.isShowing())
                syncDialog.show();

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the controller exists before the layout, the views and dialogs are built
        // before clicks can arrive, and the receiver is registered last.
        initController();
        initContentView();
        initViews();
        setValues();
        setListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in setListeners; without it the receiver would stay
        // registered and keep pointing at this activity.
        AppUtil.unregisterLocalReceiver(this, syncReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsAgent.onEvent(getApplicationContext(), AnalyticsEvent.REGISTER_CONTACTS_PAUSE,null,null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsAgent.setCurrentPage(AnalyticsEvent.REGISTER_CONTACTS_PAGE);
        AnalyticsAgent.onEvent(getApplicationContext(), AnalyticsEvent.REGISTER_CONTACTS_RESUME,null,null);
    }

    public void setListeners() {
        // 新建广播接收器
        syncReceiver = new SyncResultReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ralreno.rhtx.synentercontact.refresh");
        // Registered through AppUtil for the single sync-refresh action; onDestroy removes it.
        AppUtil.registerLocalReceiver(this, syncReceiver, filter);
    }

    public void setValues() {
        account = UserSession.getInstance().getUsername();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // the back key is swallowed on this screen
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }

    class SyncResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The result extra is read before the action check; getStringExtra gives null when the
            // sender left it out, which the handler treats as failure.
            String action = intent.getAction();
            String result = intent.getStringExtra("sync_result");
            if (action.equals("com.ralreno.rhtx.synentercontact.refresh")) {
                //同步结果
                Message msg = new Message();
                msg.what = SYNC_RESULT_WHAT;
                msg.obj = result;
                syncHandler.sendMessage(msg);
            }
        }
    }


    /**
     * Static so it holds no implicit reference to the activity; the WeakReference lets the
     * activity be collected while messages are pending.
     */
    private static class SyncHandler extends Handler {
        WeakReference<RegisterActivity4> activityRef ;

        SyncHandler(RegisterActivity4 activity) {
            activityRef = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            RegisterActivity4 act = activityRef.get();
            if (act == null) {
                return;
            }
            if (msg.what == SYNC_RESULT_WHAT) {
                String result = (String) msg.obj;
                String tip;
                // Only the string "0" counts as success; any other value, including null, shows
                // the failure tip, and either way the user then moves on to the main screen.
                if ("0".equals(result)) {
                    tip =  String.format(act.getString(R.string.enterprise_sync_resulttip), act.getString(R.string.success));
                } else {
                    tip =  String.format(act.getString(R.string.enterprise_sync_resulttip), act.getString(R.string.fail));
                }
                act.toastToMessage(tip);
                act.goToMain();

            }
        }
    }

}
