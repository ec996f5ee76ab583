/*
 * Shows the launch splash screen and decides which screen comes next. It first checks the app's
 * signing signature against a string resource; on a mismatch it only shows a non-cancelable dialog
 * whose button exits the app. On a match it may hand off at once, either to the main screen for a
 * scheme launch whose main class is already on the activity stack, or to the guide pages.
 * Otherwise it draws the splash background, starts a countdown and posts a delayed runnable; when
 * the delay ends or the countdown text is tapped, routeAfterLoading picks offline entry,
 * background login or direct entry. Those routes start the next activity with the launch intent's
 * data forwarded, then finish this one.
 */
package com.ralreno.oncon.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralreno.core.util.AppDataHelper;
import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.NotCommonAppChecker;
import com.ralreno.core.util.SignatureVerifier;
import com.ralreno.oncon.R;
import com.ralreno.oncon.R;
import com.ralreno.oncon.app.conf.ConfUtils;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.AccountController;
import com.ralreno.oncon.controller.ConfigRefreshHelper;
import com.ralreno.oncon.controller.PersonAppSyncHelper;
import com.ralreno.oncon.controller.ScreenController;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Set;

import unnamed.AppStateTracker;
import unnamed.DataSyncManager;
import unnamed.FeatureFlags;
import unnamed.UserSession;

/**
 * Registers itself as the login listener in onCreate, so results of the background login started
 * by loginInBackground come back through onLogined.
 */
public class LoadingActivity extends BaseActivity implements AccountController.LoginListener {
    private ScreenController screenController;
    private UserSession session;

    private Runnable runnable;
    public AccountController loginController;
    public final static int MODE_CODE_12 = 12;
    public final static int MODE_CODE_10 = 10;
    public final static int MODE_CODE_9 = 9;
    private static final int MSG_LOGIN_FAILED = 1;
    /**
     * Read from a string resource through the application singleton while the class initializes,
     * so the application instance must exist before this class is loaded; it is passed to the
     * guide screen as the activity to return to.
     */
    public static final String loadingClassName = MyApplication.getInstance().getString(R.string.loading_class_name);
    public static final String GESTURE_LOCK_ACTIVITY_CLASS = "com.ralreno.oncon.activity.GestureLockSetActivity";
    public static final String MAIN_ACTIVITY_TAG = "main_activity";
    /**
     * Built without a Looper, so it is bound to the thread that creates the activity; login
     * failures are posted here so the toast and navigation run on that thread whichever thread
     * reports them.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOGIN_FAILED:
                    String info = (String) msg.obj;
                    // An empty or null error text falls back to the "login" and "fail" strings
                    // joined by a space.
                    if (TextUtils.isEmpty(info)) {
                        info = getString(R.string.login) + " " + getString(R.string.fail);
                    }
                    toastToMessage(info);
                    // A failed login still continues to the login intent rather than staying on
                    // the splash.
                    startMainActivity();
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private View sloganLayout;
    private View appNameView;
    private View iconView;
    public static int backgroundResId = R.drawable.bg_load;
    private ImageView backgroundImage;
    private TextView restTimeText;
    private RestTimeCountDown countDownTimer;

    /**
     * Called once the splash wait ends or is skipped. When a profile must be completed, it may
     * wipe the cached login value and user data, then enters offline or prepares the session
     * directly. With auto login and offline login both on, saved credentials still lead to a
     * background login and no saved credentials lead to offline entry. Every other case, auto
     * login or not, ends in loginInBackground.
     */
    private void routeAfterLoading() {
        if (AccountController.needsProfileCompletion()) {
            if (AppSettings.CLEAR_DATA_ON_PROFILE_CHECK) {
                AppSettings.CACHED_LOGIN_VALUE = "";
                AppDataHelper.clearUserData(MyApplication.getInstance());
            }
            if (AppSettings.OFFLINE_LOGIN) {
                startOfflineEntry();
                return;
            }
            prepareSessionAndEnter();
            return;
        }

        if (AppSettings.AUTO_LOGIN) {
            // 连续登录
            if (AppSettings.OFFLINE_LOGIN) {
                if (MyApplication.getInstance().settings.hasSavedCredentials()) {
                    loginInBackground();
                    return;
                }
                startOfflineEntry();
                return;
            }
            loginInBackground();
            return;
        }

        loginInBackground();
    }

    /**
     * Forwards launch data to the next intent: the menu tag, values from a deep-link URI, the
     * ext49Msg serializable and the scheme code extra, followed by every original extra.
     */
    private void copyIntentExtras(Intent intent) {
        if (getIntent().hasExtra("menu_tag")) {
            intent.putExtra("menu_tag", getIntent().getStringExtra("menu_tag"));
        }

        Uri data = getIntent().getData();
        if (data != null) {
            Log.info("data: " + data);
            // The QRCC query parameter is forwarded unchanged under the encryptInfo key.
            String encryptInfo = data.getQueryParameter("QRCC");
            if (!TextUtils.isEmpty(encryptInfo)) {
                intent.putExtra("encryptInfo", encryptInfo);
            }
            if (!TextUtils.isEmpty(data.getQuery())) {
                Log.info("scheme: " + data.getScheme());
                Log.info("queryString: " + data.getQuery());
                Log.info("queryParameter: " + data.getQueryParameter("openweb"));
                // This parameter's value is Base64-decoded with the platform default charset and
                // forwarded as schemeUrl.
                String noEncodeQuery = data.getQueryParameter(AppSettings.SCHEME_URL_PARAM);

                String chatId = noEncodeQuery;
                if (!TextUtils.isEmpty(chatId)) {
                    String ret = new String(Base64.decode(chatId.getBytes(), Base64.DEFAULT));
                    Log.info("url: " + ret);
                    intent.putExtra("schemeUrl", ret);
                }
            }
            ConfUtils.copyConfPassFromUri(getIntent(), intent);
        }
        if (getIntent().hasExtra("ext49Msg")) {
            intent.putExtra("ext49Msg", getIntent().getSerializableExtra("ext49Msg"));
        }
        // Runs after the URI handling, so a URL-decoded scheme code replaces any schemeUrl taken
        // from the URI.
        if (getIntent().hasExtra(AppSettings.SCHEME_CODE_EXTRA)) {
            String code = getIntent().getStringExtra(AppSettings.SCHEME_CODE_EXTRA);
            if (!TextUtils.isEmpty(code)) {
                try {
                    String chatId = URLDecoder.decode(code, "UTF-8");
                    Log.info("chatId: " + chatId);
                    intent.putExtra("schemeUrl", chatId);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        // Copies all original extras over the ones set above, so an original extra with the same
        // key, such as schemeUrl, replaces the value computed here.
        intent.putExtras(getIntent());
        Bundle bundle = getIntent().getExtras();
        // Only logs each extra at debug level; it changes nothing in the intent.
        if (bundle != null && bundle.size() > 0) {
            Set<String> keySet = bundle.keySet();
            for (String key : keySet) {
                Object value = bundle.get(key);
                Log.debug(key + ":" + value);
            }
        }
    }

    /**
     * Opens the intent from AppUtil.getLoginIntent and closes the splash; this is the target both
     * after a failed login and after offline entry.
     */
    private void startMainActivity() {
        AccountController.checkNetworkFlag();
        Intent intent = AppUtil.getLoginIntent(this);
        copyIntentExtras(intent);
        startActivity(intent);
        finish();
    }

    /**
     * Runs the data and config refreshes on a worker thread, waits one second and then opens the
     * login intent; an interrupted sleep is only logged and the launch still happens.
     */
    private void startOfflineEntry() { // 无网络登录
        new Thread() {
            @Override
            public void run() {
                DataSyncManager.getInstance().refresh(true, true);
                ConfigRefreshHelper.refreshAll(); // 预先执行
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Log.w(AppSettings.LOG_TAG, e.getMessage(), e);
                }
                startMainActivity();
            }
        }.start();
    }

    /**
     * Same hand-off as startMainActivity, but to the intent from AppUtil.getMainIntent.
     */
    private void startAlternateMain() {
        AccountController.checkNetworkFlag();
        Intent intent = AppUtil.getMainIntent(this);
        copyIntentExtras(intent);
        startActivity(intent);
        finish();
    }

    /**
     * The refreshes run before the login so they are already underway when the login starts; the
     * shared session singleton is filled from saved credentials and passed to the controller,
     * whose result arrives in onLogined.
     */
    private void loginInBackground() {
        new Thread() {
            @Override
            public void run() {

                DataSyncManager.getInstance().refresh(true, true);
                ConfigRefreshHelper.refreshAll(); // 预先执行

                session = UserSession.getInstance();

                session.loadSavedCredentials();
                // 获取本地保存的用户名密码，自动登录
                loginController.login(session, false, 1000, "", false,
                        AccountController.LoginMode.Pwd);
            }
        }.start();
    }

    /**
     * True only when an instance of the main class is already on the application's activity stack.
     */
    private boolean hasStoredSession() {
        return MyApplication.getInstance().activityStack.find(AppUtil.getMainClass()) != null;
    }

    private boolean hasSchemeExtra() {
        return getIntent().hasExtra(AppSettings.SCHEME_CODE_EXTRA);
    }

    /**
     * Used when a profile must be completed online: prepares the session singleton and sets entry
     * mode "2" before going to the main intent.
     */
    private void prepareSessionAndEnter() {
        session = UserSession.getInstance();
        session.prepare();
        session.setEntryMode("2");
        startAlternateMain();
    }

    /**
     * Called after a successful or cancelled login: refreshes the screen controller and resets
     * AppStateTracker before entering the main intent.
     */
    private void clearSessionAndEnter() {
        screenController.refresh();
        AppStateTracker.reset();
        startAlternateMain();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Tapping the countdown skips the rest of the wait; the pending runnable and timer are
        // cancelled first so routeAfterLoading does not run a second time when the delay expires.
        if (id == R.id.restTime) {
            restTimeText.setVisibility(View.GONE);
            if (runnable != null) {
                handler.removeCallbacks(runnable);
            }
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            routeAfterLoading();
        } else if (id == R.id.loading_image) {
            // Taps on the splash image are ignored when the flag disables them or no jump URL is
            // saved.
            if (FeatureFlags.getInstance().isSplashClickDisabled()) {
                return;
            }
            String imageUrl = MyApplication.getInstance().settings.getJumpUrl();
            if (TextUtils.isEmpty(imageUrl)) {
                return;
            }
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            if (runnable != null) {
                handler.removeCallbacks(runnable);
            }
            // In the online branch the web page's next activity is the gesture lock screen or the
            // main activity tag, and launch extras are not forwarded; the offline branch below
            // forwards them and uses the login class name instead.
            if (!AppSettings.OFFLINE_LOGIN) {
                // 网络登录
                Intent intent = new Intent(this, WebViewActivity.class);
                if (AppSettings.GESTURE_LOCK_ENABLED) {
                    intent.putExtra("nextActivity", GESTURE_LOCK_ACTIVITY_CLASS);
                    intent.putExtra("url", imageUrl);
                    startActivity(intent);
                    finish();
                } else {
                    session = UserSession.getInstance();
                    session.setEntryMode("2");

                    intent.putExtra("nextActivity", MAIN_ACTIVITY_TAG);
                    intent.putExtra("url", imageUrl);
                    startActivity(intent);
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    if (runnable != null) {
                        handler.removeCallbacks(runnable);
                    }
                    finish();
                }
            } else {
                Intent intent = new Intent(this, WebViewActivity.class);
                if (AppSettings.GESTURE_LOCK_ENABLED) {
                    intent.putExtra("nextActivity", GESTURE_LOCK_ACTIVITY_CLASS);
                    copyIntentExtras(intent);
                    intent.putExtra("url", imageUrl);
                    startActivity(intent);
                    finish();
                } else {
                    intent.putExtra("nextActivity", AppUtil.getLoginClassName());
                    copyIntentExtras(intent);
                    intent.putExtra("url", imageUrl);
                    startActivity(intent);
                    finish();
                }
            }
        }
    }

    @SuppressLint("MissingInflatedId")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isHideStatusBar = true;
        isHideNavBar = true;
        setContentView(R.layout.loading);
        // Every other step in onCreate depends on this check; if it fails, no view is bound and no
        // timer is started.
        final SignatureVerifier signaturedetect = new SignatureVerifier(this, getString(R.string.app_sha1_key));
        if (signaturedetect.verify()) {
            if (hasSchemeExtra()) { // 当前启动Activity为跳转页
                if (hasStoredSession()) {
                    // 后台一直运行
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    params.alpha = 0.0f;
                    getWindow().setAttributes(params);
                    startAlternateMain();
                    return;
                }
            } else {
                // The guide is shown only when it has pages and the feature flag asks for it; it
                // comes back here through loadingClassName.
                if (UserGuideActivity.guidePages.length > 0 && FeatureFlags.getInstance().shouldShowGuide()) {
                    AccountController.checkNetworkFlag();// 引导页也进行检查网络状态
                    Intent i = new Intent(this, UserGuideActivity.class);
                    i.putExtra("nextActivity", loadingClassName);
                    startActivity(i);
                    finish();
                    return;
                }
            }
            new NotCommonAppChecker(this, handler).refresh(false);
            PersonAppSyncHelper.refreshNow();
            // Views must be found before updateRestTimeView and setValues, which use them.
            backgroundImage = (ImageView) findViewById(R.id.loading_image);
            restTimeText = (TextView) findViewById(R.id.restTime);
            iconView = findViewById(R.id.ic_image);
            sloganLayout = findViewById(R.id.slogan_layout);
            appNameView = findViewById(R.id.appname);
            // The controller is created before setValues, which reads the custom picture file from
            // it and, with a zero duration, calls routeAfterLoading at once.
            loginController = new AccountController(this);
            loginController.setLoginListener(this);

            screenController = new ScreenController(this);
            updateRestTimeView();
            setValues();
        } else {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage(R.string.goto_download_official_release);
            alert.setCancelable(false);
            alert.setPositiveButton(R.string.btn_close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    AppUtil.exitApp(LoadingActivity.this, false, true);
                }
            });
            alert.show();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown and the delayed routing so neither touches this activity after it is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
        super.onDestroy();
    }

    @Override
    public void onLogined(String code, String errInfo, UserSession session) {
        // 登录成功或取消
        Message msg = new Message();
        // Codes "0" and "-1" both count as finished (success or cancel); any other code is sent to
        // the handler with errInfo as the message text.
        if ("0".equals(code) || "-1".equals(code)) {
            if (AppSettings.CLEAR_DATA_AFTER_LOGIN) {
                // 需要清除重登
                AppDataHelper.clearUserData(this);
            }

            // 不启动启动页，直接走main activity
            clearSessionAndEnter();
        } else {
            msg.what = MSG_LOGIN_FAILED;
            msg.obj = errInfo;
            handler.sendMessage(msg);
        }
    }

    @Override
    protected void onResume() {
        // Set before super.onResume so the base class sees the updated value.
        isNeeded = false;
        super.onResume();
    }

    public void updateRestTimeView() {
        // The countdown text is shown only for waits over one second with the countdown enabled;
        // for example 3500 ms shows 3, by integer division.
        if (AppSettings.SPLASH_DURATION_MILLIS > 1000) {
            if (AppSettings.SHOW_SPLASH_COUNTDOWN) {
                restTimeText.setVisibility(View.VISIBLE);
                restTimeText.setText(getString(R.string.rest_time_to_enter,
                        AppSettings.SPLASH_DURATION_MILLIS / 1000));
            } else {
                restTimeText.setVisibility(View.GONE);
            }
        } else {
            restTimeText.setVisibility(View.GONE);
        }
    }

    public void setValues() {
        // A custom splash is used only when its URL is non-empty and the downloaded file exists.
        // It then hides the icon, slogan and app name, stretches the image with FIT_XY and falls
        // back to backgroundResId if Glide fails to load it.
        if (AppSettings.CUSTOM_SPLASH_ENABLED) {
            String picUrl = MyApplication.getInstance().settings.getBgFileUrl();
            final File picFile = loginController.getCurrentPicFile();
            if (!TextUtils.isEmpty(picUrl) && picFile != null && picFile.exists()) {
                try {
                    if (iconView != null) {
                        iconView.setVisibility(View.GONE);
                    }
                    if (sloganLayout != null) {
                        sloganLayout.setVisibility(View.GONE);
                    }
                    if (appNameView != null) {
                        appNameView.setVisibility(View.GONE);
                    }
                    backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    RequestOptions options = new RequestOptions();
                    // A backgroundResId of 0 or less means no fallback and, in the branches below,
                    // no background at all.
                    if (backgroundResId > 0) {
                        options.error(backgroundResId);
                    }

                    Glide.with(MyApplication.getInstance()).load(picFile).apply(options).thumbnail(0.1f)
                            .into(backgroundImage);

                } catch (Throwable e) {
                    Log.error(e);
                }
            } else {
                try {
                    backgroundImage.setScaleType(AppSettings.SPLASH_SCALE_TYPE);
                    if (backgroundResId > 0) {
                        if (AppSettings.LOAD_SPLASH_WITH_GLIDE) {
                            Glide.with(MyApplication.getInstance()).load(backgroundResId)
                                    .thumbnail(0.1f).into(backgroundImage);
                        } else {
                            backgroundImage.setImageResource(backgroundResId);
                        }
                    }
                } catch (Throwable e) {
                    Log.error(e);
                }
            }
        } else {
            try {
                backgroundImage.setScaleType(AppSettings.SPLASH_SCALE_TYPE);
                if (backgroundResId > 0) {
                    if (AppSettings.LOAD_SPLASH_WITH_GLIDE) {
                        Glide.with(MyApplication.getInstance()).load(backgroundResId)
                                .thumbnail(0.1f).into(backgroundImage);
                    } else {
                        backgroundImage.setImageResource(backgroundResId);
                    }
                }
            } catch (Throwable e) {
                Log.error(e);
            }
        }

        // A zero duration routes right away. Otherwise the timer only updates the text, while the
        // runnable posted for the same duration does the routing.
        if (AppSettings.SPLASH_DURATION_MILLIS == 0) {
            routeAfterLoading();
        } else {
            countDownTimer = new RestTimeCountDown(AppSettings.SPLASH_DURATION_MILLIS, 1000);
            countDownTimer.start();

            runnable = new Runnable() {
                @Override
                public void run() {
                    routeAfterLoading();
                }
            };
            handler.postDelayed(runnable, AppSettings.SPLASH_DURATION_MILLIS);
        }
    }

    /**
     * Only updates and hides the countdown text; it never routes by itself.
     */
    class RestTimeCountDown extends CountDownTimer {

        public RestTimeCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            restTimeText.setVisibility(View.GONE);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The added 1 keeps the count from showing 0 before the end; a tick with about 2999 ms
            // left shows 3.
            restTimeText.setText(getString(R.string.rest_time_to_enter, (millisUntilFinished / 1000 + 1)));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key is consumed, so it cannot dismiss the splash.
            case KeyEvent.KEYCODE_BACK:
                return true;
            default:
                break;
        }
        return false;
    }
}
