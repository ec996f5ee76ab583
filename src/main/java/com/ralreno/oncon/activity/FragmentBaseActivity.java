/*
 * Base activity for the app's screens. On create it registers an exit receiver, builds the loading
 * and progress dialogs and adds itself to the application's activity stack; on destroy it undoes
 * those steps. It wraps the base context for locale and sets or clears a secure window flag around
 * resume and pause. Whenever a layout is set, it removes the title bar and styles the status bar.
 * It also gives subclasses loading-dialog helpers that work from any thread, plus toast helpers. A
 * "com.exit.app" broadcast sets a shared static flag, so that destroying the activity finishes
 * every stacked activity and kills the process.
 */
package com.ralreno.oncon.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.ralreno.core.util.AppSettings;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.AppLocaleUtils;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.widget.LoadingDialog;
import com.ralreno.oncon.widget.ToastMaker;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.SocializeUtils;

import java.util.Map;

/**
 * 类描述：定义activity基类 处理activity公共方法，集中管理activity
 */
public class FragmentBaseActivity extends cn.feng.skin.manager.base.BaseActivity implements
        View.OnClickListener {
    /**
     * Shared loading dialog for the show and hide helpers; it is created in onCreate, and the
     * helpers' null checks skip it until then.
     */
    public LoadingDialog progressDialog;
    /**
     * Separate platform ProgressDialog that only authListener shows and closes.
     */
    private ProgressDialog dialog;
    /**
     * Static, so a request received by one activity is seen by all; once true, each later
     * onDestroy starts the finish-all-and-kill thread.
     */
    private static boolean exitRequested = false;
    /**
     * Chooses whether fullScreen adds the light status-bar flag; subclasses can change it before
     * calling setContentView.
     */
    public boolean isLightMode=AppSettings.LIGHT_STATUS_BAR;
    /**
     * Updated by onMultiWindowModeChanged on API 24 and above.
     */
    public boolean isMultiWindow = false;
    public boolean isInterceptMultiWindow = true;

    /**
     * On Lollipop and later, content is laid out under a transparent status bar; on KitKat only
     * the translucent status flag is set; older versions are left unchanged.
     */
    private void fullScreen(Activity activity) {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.KITKAT) {
            if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                window.getDecorView().setSystemUiVisibility(
                        (isLightMode ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0)
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                Window window = activity.getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                int flagTranslucentStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                attributes.flags |= flagTranslucentStatus;
                window.setAttributes(attributes);
            }
        }
    }

    /**
     * On KitKat and later, each ViewGroup child of the content frame is set to fit system windows
     * and clip to padding.
     */
    private static void setRootView(Activity activity) {
        // 版本小于4.4时不处理
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        // android.R.id.content is the frame that holds the layout passed to setContentView.
        ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
        for (int i = 0, count = parent.getChildCount(); i < count; i++) {
            View childView = parent.getChildAt(i);
            if (childView instanceof ViewGroup) {
                childView.setFitsSystemWindows(true);
                ((ViewGroup) childView).setClipToPadding(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The secure flag is set only while the screen is in the foreground and is cleared again
        // on pause.
        AppUtil.setSecureFlag(this);
        if (isMultiWindow && isInterceptMultiWindow) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppUtil.clearSecureFlag(this);
        if (isMultiWindow && isInterceptMultiWindow) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initReceiver();
        progressDialog = new LoadingDialog(FragmentBaseActivity.this);
        dialog = new ProgressDialog(FragmentBaseActivity.this);
        // Pairs with removeActivity in onDestroy; finishAll works from this stack.
        MyApplication.getInstance().activityStack.addActivity(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(AppLocaleUtils.wrap(newBase));
    }

    @Override
    protected void onDestroy() {
        // Dismisses the loading dialog before the window is torn down.
        hideProgressDialogInner();
        super.onDestroy();
        if (broadCastReceive != null)
            AppUtil.unregisterLocalReceiver(this, broadCastReceive);

        // remove from ActivityStack
        MyApplication.getInstance().activityStack.removeActivity(this);
        // if exitRequested is true, finish all activities and exit process
        if (exitRequested) {
            // finishAll and killProcess run on a new thread, after this activity has already
            // removed itself from the stack.
            new Thread() {
                @Override
                public void run() {
                    MyApplication.getInstance().activityStack.finishAll();
                    AppUtil.killProcess();
                }
            }.start();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }

    @Override
    public void setContentView(int layoutResID) {
        // requestFeature must run before any content is added, or the platform throws. Overrides
        // must keep this call ahead of super.setContentView. A screen that sets its layout again
        // (SpeakImageActivity on resume) already has the feature, so it is not requested twice.
        if (!getWindow().hasFeature(Window.FEATURE_NO_TITLE))
            getWindow().requestFeature(Window.FEATURE_NO_TITLE); //去掉标题栏
        // setStatusBar runs before the layout is inflated, on every setContentView call.
        setStatusBar();
        super.setContentView(layoutResID);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Multi-window mode exists from API 24, so earlier versions leave isMultiWindow false.
        if (Build.VERSION.SDK_INT < 24) {
            return;
        }
        isMultiWindow = isInMultiWindowMode;
    }

    protected void setStatusBar() {
        // Goes immersive when AppSettings.IMMERSIVE_STATUS_BAR is set; otherwise it passes the
        // status_color resource and AppSettings.STATUS_BAR_ALPHA to StatusBarUtil.
        if (AppSettings.IMMERSIVE_STATUS_BAR) {
            fullScreen(this);
            setRootView(this);
        } else if (Build.VERSION.SDK_INT >= 23) {
            StatusBarUtil.j(this,getResources().getColor(R.color.status_color), AppSettings.STATUS_BAR_ALPHA);
        } else {
            StatusBarUtil.j(this,getResources().getColor(R.color.status_color), AppSettings.STATUS_BAR_ALPHA);
        }
    }

    /**
     * 显示进度条
     */
    public void showProgressDialog(int strId, boolean cancel) {
        showProgressDialog(strId, cancel, null);
    }


    /**
     * 弹出Toast
     *
     * @param strId
     *            资源文件中的保存字符串资源
     */
    public void toastToMessage(int strId) {
        // Toasts use the application context rather than the activity and sit at the bottom,
        // offset by the dp100 dimension.
        ToastMaker.makeText(MyApplication.getInstance(), getString(strId),
                Gravity.BOTTOM, 0, getResources()
                        .getDimensionPixelSize(R.dimen.dp100),
                0).show();
    }

    public void toastToMessage(String str) {
        ToastMaker.makeText(MyApplication.getInstance(), str,
                Gravity.BOTTOM, 0, getResources()
                        .getDimensionPixelSize(R.dimen.dp100),
                0).show();
    }
    /**
     * 弹出Toast
     *
     * @param strId
     *            资源文件中的保存字符串资源
     * @param time duration
     */
    public void toastToMessageSquare(int strId,int time) {
        // Centered square toast; time is passed through as its duration.
        ToastMaker.makeSquare(MyApplication.getInstance(), strId, 0, Gravity.CENTER, 0, 0, time).show();
    }

    /**
     * 显示进度条
     */
    public void showProgressDialog(int strId, boolean cancel,
                                   DialogInterface.OnCancelListener listener) {
        showProgressDialog(getString(strId), cancel, listener);
    }

    /**
     * 显示进度条
     */
    public void showProgressDialog(final String str, final boolean cancel) {
        showProgressDialog(str, cancel, null);
    }

    /**
     * 显示进度条
     */
    public void showProgressDialog(final String str, final boolean cancel, final DialogInterface.OnCancelListener listener) {
        // Switches to the main thread when called from a worker, as FillMobileActivity's startup
        // thread does; any throwable is swallowed, so a dialog failure does not reach the caller.
        try {
            if (AppUtil.isMainThread()) {
                showProgressDialogInner(str, cancel, listener);
            } else {
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProgressDialogInner(str, cancel, listener);
                    }
                });
            }
        } catch (Throwable t) {
            ;
        }
    }

    private void showProgressDialogInner(final String str, final boolean cancel, final DialogInterface.OnCancelListener l) {
        try {
            // 如果对话框处于显示，则不弹出新对话框
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.setCancelable(cancel);
                progressDialog.setLoadingText(str);
                if (l != null)
                    progressDialog.setOnCancelListener(l);
                // Skips showing once the activity is finishing, since a dialog cannot be attached
                // to a window that is going away.
                if (!isFinishing())
                    progressDialog.show();
            }
        } catch (Throwable t) {
            ;
        }
    }

    /**
     * 隐藏进度条
     */
    public void hideProgressDialog() {
        try {
            // Same thread switch as showProgressDialog; hideProgressDialogInner expects to be
            // called on the main thread.
            if (AppUtil.isMainThread()) {
                hideProgressDialogInner();
            } else {
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressDialogInner();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void hideProgressDialogInner() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {

                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 初始化Receiver
    public void initReceiver() {
        // Every base activity registers its own receiver for this action, so one broadcast reaches
        // all open screens.
        IntentFilter filter = new IntentFilter("com.exit.app");
        AppUtil.registerLocalReceiver(this, broadCastReceive, filter);
    }

    private BroadcastReceiver broadCastReceive = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // 收到退出广播，关闭页面并退出
            if ("com.exit.app".equals(action)) {
                // The flag is set before finish, so this activity's own onDestroy already starts
                // the exit thread.
                exitRequested = true;
                finish();
            }
        }
    };

    /**
     * Listener for removing third-party authorizations: it shows dialog at the start and closes it
     * with a result toast on error, completion or cancel.
     */
    UMAuthListener authListener = new UMAuthListener() {

        @Override
        public void onStart(SHARE_MEDIA share_media) {
            SocializeUtils.safeShowDialog(dialog);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            SocializeUtils.safeCloseDialog(dialog);
            Toast.makeText(FragmentBaseActivity.this,
                    getString(R.string.fail) + ":" + t.getMessage(),
                    Toast.LENGTH_LONG).show();
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action,
                               Map<String, String> data) {
            SocializeUtils.safeCloseDialog(dialog);
            Toast.makeText(FragmentBaseActivity.this, R.string.success,
                    Toast.LENGTH_LONG).show();

        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            SocializeUtils.safeCloseDialog(dialog);
            Toast.makeText(FragmentBaseActivity.this, R.string.cancel,
                    Toast.LENGTH_LONG).show();

        }
    };

    // 取消微博和QQ授权
    public void removeWeiboAuthors() {
        // Each platform is checked first, so deleteOauth runs only for authorized accounts; both
        // may run, each reporting through authListener.
        if (UMShareAPI.get(this).isAuthorize(this, SHARE_MEDIA.SINA)) {
            UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.SINA,
                    authListener);
        }
        if (UMShareAPI.get(this).isAuthorize(this, SHARE_MEDIA.QQ)) {
            UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.QQ, authListener);
        }

    }
}
