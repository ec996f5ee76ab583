package com.ralreno.onloc.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;

import com.ralreno.onloc.common.util.StringUtil;
import com.ralreno.onloc.net.http.NetInterface;
import com.ralreno.onloc.net.http.NetInterfaceStatusDataStruct;

import unnamed.NetworkUtil;

/**
 * 易位页面的基类。onCreate 依次调用 initContentView、initAbility、initViews、setValues、setListeners、
 * setKeyCodeBackAnim；onRefresh 从本地数据重新取值（setValues）。返回键关闭页面时用 keyCodeBackInAnim、
 * keyCodeBackOutAnim 做转场。实现 AuthenUserListener 的页面打开时验证当前用户。
 */
public abstract class BaseActivity extends com.ralreno.oncon.activity.BaseActivity {

    protected Context context;
    /** 页面的业务数据（TaskListAbility 等） */
    protected Object mAbility;
    protected NetInterface netInterface;
    /** 进入来源（Intent 的 "fromChannel"），没有时为 null */
    protected String fromChannel;
    protected int keyCodeBackInAnim;
    protected int keyCodeBackOutAnim;

    public abstract void initContentView();

    public abstract void initAbility();

    public abstract void initViews();

    public abstract void setValues();

    public abstract void setListeners();

    public abstract void setKeyCodeBackAnim();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        fromChannel = getIntent().getStringExtra("fromChannel");
        initContentView();
        initAbility();
        initViews();
        setValues();
        setListeners();
        setKeyCodeBackAnim();
        if (this instanceof AuthenUserListener) {
            authenUser((AuthenUserListener) this);
        }
    }

    /** 从本地数据重新取值 */
    public void onRefresh() {
        setValues();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            if (keyCodeBackInAnim != 0 || keyCodeBackOutAnim != 0) {
                overridePendingTransition(keyCodeBackInAnim, keyCodeBackOutAnim);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private NetInterface netInterface() {
        if (netInterface == null) {
            netInterface = new NetInterface(this);
        }
        return netInterface;
    }

    private void authenUser(final AuthenUserListener listener) {
        new Thread() {
            @Override
            public void run() {
                NetInterfaceStatusDataStruct result = netInterface().authenUser();
                if ("1".equals(result.getStatus())) {
                    listener.authenSuc();
                } else {
                    listener.authenFail(StringUtil.repNull(result.getMessage()));
                }
            }
        }.start();
    }

    /** 在后台线程取手机的易位账号状态；没有网络时回调 onNoNet */
    public void w_getMobileState(final OngetMobileStatesListener listener) {
        if (!NetworkUtil.isNetworkConnected(this)) {
            listener.onNoNet();
            return;
        }
        new Thread() {
            @Override
            public void run() {
                listener.onGetMobileStates(netInterface().mobileStateGet());
            }
        }.start();
    }

    /** 失败提示：msg.obj 为提示文字 */
    public void publicDilog(Message msg) {
        showInfoDialogInUI(StringUtil.repNull(msg.obj == null ? null : msg.obj.toString()), null, null);
    }

    /** 成功：关掉之前的失败提示 */
    public void publicSuc() {
        hideInfoDialog();
    }

    public void showNoNet(String message) {
        showInfoDialogInUI(message, null, null);
    }

    /** 没有开通易位账号：提示后关闭页面 */
    public void showNoOpenAccount(String message) {
        showInfoDialogInUI(message, finishOnConfirm(), null);
    }

    /** 手机标识与账号不符：提示后关闭页面 */
    public void showNoMatchIMEI(String message) {
        showInfoDialogInUI(message, finishOnConfirm(), null);
    }

    private DialogInterface.OnClickListener finishOnConfirm() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        };
    }
}
