/*
 * Base for ordinary screens, built on FragmentBaseActivity. Each creation refreshes the static
 * screen size and share API, each start syncs the account, and each resume checks the gesture lock
 * unless isNeeded was cleared. It keeps at most one info dialog and a watermark helper made on
 * first use, and both are released in onDestroy. It also offers empty hooks for web screens, plus
 * helpers for the keyboard, the location switch and a one-field form.
 */
package com.ralreno.oncon.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralreno.core.util.DeviceUtils;
import com.ralreno.core.util.KeyboardUtil;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.AccountController;
import com.ralreno.oncon.receiver.OnNotiReceiver;
import com.umeng.socialize.UMShareAPI;

import java.util.Locale;

import unnamed.WatermarkHelper;

/**
 * 类描述：普通页面的基类，在FragmentBaseActivity之上提供布局、提示框、键盘、水印和手势锁检查
 */
public class BaseActivity extends FragmentBaseActivity implements OnNotiReceiver.NotiListener {
    /** 屏幕宽高（像素），每个页面创建时刷新 */
    public static int screenWidth;
    public static int screenHeight;
    /** 友盟分享/授权入口，页面创建时取得 */
    public static UMShareAPI mShareAPI;
    /** 在setContentView之前置为true时隐藏状态栏/导航栏 */
    public boolean isHideStatusBar = false;
    public boolean isHideNavBar = false;
    /** onResume时是否检查手势锁；登录页和启动页在super.onResume之前置为false */
    public boolean isNeeded = true;
    /**
     * At most one is kept, because showInfoDialogInner hides the old one before storing the new
     * one.
     */
    private AlertDialog infoDialog;
    /**
     * Made on the first buildWatermark call and stopped in onDestroy.
     */
    private WatermarkHelper watermark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Written on every creation, so the shared values follow the latest screen; after a
        // rotation recreates it, width and height swap.
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        mShareAPI = UMShareAPI.get(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AccountController.syncAccountOnStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtil.checkGestureLock(this, isNeeded);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 第三方授权/分享的结果交给友盟处理
        if (mShareAPI != null) {
            mShareAPI.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the window goes away, so a dialog still showing is not left attached to
        // a destroyed screen.
        hideInfoDialog();
        if (watermark != null) {
            watermark.onDestroy();
        }
        super.onDestroy();
    }

    /** 网页页面重写：重新加载、刷新、清缓存 */
    public void reloadPage() {
    }

    public void refreshPage() {
    }

    public void clearWebCache() {
    }

    public void initContentView(int layoutResID) {
        setContentView(layoutResID);
    }

    @Override
    protected void setStatusBar() {
        // With neither flag set, the parent's status bar handling runs unchanged; with both set,
        // full screen and the hidden navigation bar are applied together.
        if (!isHideStatusBar && !isHideNavBar) {
            super.setStatusBar();
            return;
        }
        if (isHideStatusBar) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (isHideNavBar) {
            // Sticky immersive mode keeps the navigation bar hidden, and a swipe shows it only for
            // a while.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
    }

    /** 通知回调，子类按需处理各自关心的通知 */
    @Override
    public void finishNoti(String noti) {
    }

    /** 当前界面语言，如"zh_CN" */
    public static String getLang() {
        Locale locale = MyApplication.getInstance().getResources().getConfiguration().locale;
        // A locale without a country gives a trailing underscore, for example "en_".
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    public void hideKeyboard(Activity activity, EditText editText) {
        KeyboardUtil.hideKeyboard(activity, editText);
    }

    public void showKeyboard(Activity activity, EditText editText) {
        KeyboardUtil.showKeyboard(activity, editText);
    }

    /**
     * 弹出提示框，点确定时回调listener；已有提示框时先关闭
     */
    public void showInfoDialog(String info, DialogInterface.OnClickListener listener) {
        showInfoDialogInner(info, listener, null);
    }

    public void showInfoDialogInUI(final String info, final DialogInterface.OnClickListener listener,
                                   final DialogInterface.OnCancelListener cancelListener) {
        // Posted to the UI thread so that background threads can call it; the dialog is the same
        // as showInfoDialog's.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showInfoDialogInner(info, listener, cancelListener);
            }
        });
    }

    private void showInfoDialogInner(String info, DialogInterface.OnClickListener listener,
                                     DialogInterface.OnCancelListener cancelListener) {
        if (isFinishing()) {
            return;
        }
        hideInfoDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.memo)
                .setMessage(info).setPositiveButton(R.string.confirm, listener);
        // Without a cancel listener, the back key and outside touches can't cancel the dialog, so
        // only the confirm button closes it; a null click listener still closes it on confirm.
        if (cancelListener != null) {
            builder.setOnCancelListener(cancelListener);
        } else {
            builder.setCancelable(false);
        }
        infoDialog = builder.show();
    }

    public void hideInfoDialog() {
        if (infoDialog != null && infoDialog.isShowing()) {
            infoDialog.dismiss();
        }
        // Cleared in every case, so no dialog is held after this call.
        infoDialog = null;
    }

    /** 在布局中的水印视图（R.id.waterMark）上铺用户水印 */
    public void buildWatermark() {
        View view = findViewById(R.id.waterMark);
        // Does nothing when the layout has no waterMark view or that view is not an ImageView.
        if (view instanceof ImageView) {
            if (watermark == null) {
                watermark = new WatermarkHelper(this);
            }
            watermark.showWatermark((ImageView) view);
        }
    }

    /** GPS和网络定位都关闭时，提示去系统设置打开定位 */
    public void checkLocSwitch() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Warns only when both providers are off; without a location service, nothing is shown.
        if (lm == null || lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return;
        }
        new AlertDialog.Builder(this).setTitle(R.string.memo).setMessage(R.string.loc_switch_closed)
                .setPositiveButton(R.string.go2set, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DeviceUtils.openLocationSettings(BaseActivity.this);
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    /** 页面只有一个输入框(至少minLines行)和确定按钮(点击交给onClick), 返回输入框 */
    protected EditText setTextFormContentView(int minLines) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        EditText edit = new EditText(this);
        edit.setMinLines(minLines);
        root.addView(edit);
        Button ok = new Button(this);
        ok.setText(R.string.confirm);
        // The button's clicks go to this screen's onClick, so a subclass handles confirm there.
        ok.setOnClickListener(this);
        root.addView(ok);
        setContentView(root);
        return edit;
    }
}
