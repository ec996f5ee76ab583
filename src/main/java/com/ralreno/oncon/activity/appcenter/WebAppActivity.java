/*
 * Hosts a web app inside MyWebView. setValues reads the title, appid, app and path extras. With
 * app data present it opens the app at once. Without it, it records the app id in
 * PersonAppSyncHelper.pendingCodes, shows a progress dialog and starts a refresh. When the sync
 * reports back through the listener registered under LISTENER_SYNC_WEB_APP, WebAppHandler opens
 * the app on the main thread. Title bar buttons go first to the web view's own actions, falling
 * back to a share menu, and the back key goes to the web view before the activity.
 */
package com.ralreno.oncon.activity.appcenter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.ClipboardUtil;
import com.ralreno.core.util.ShareMenu;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.AppController;
import com.ralreno.oncon.controller.PersonAppSyncHelper;
import com.ralreno.oncon.widget.MoreMenuDialog;
import com.ralreno.oncon.widget.TitleView;
import com.tencent.smtt.sdk.WebBackForwardList;

public class WebAppActivity extends BaseActivity implements PersonAppSyncHelper.WebAppSyncListener {

    /**
     * Sent by onSyncFinished and handled in WebAppHandler.
     */
    private static final int MSG_REFRESH = 0;

    private com.ralreno.oncon.widget.webview.MyWebView webView;
    private TitleView titleView;
    private String title = "";
    private String shareText = "";    //分享内容
    private String shareSource = "";
    private LinearLayout topLayout;

    private MoreMenuDialog shareDialog = null;
    private String appId = "";
    private String appPath = "";
    private com.ralreno.oncon.data.PersonAppData appData;
    private AppController appController;
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the activity, the
	 * main thread. This means onSyncFinished can post to it from any thread.
	 */
	public WebAppHandler handler = new WebAppHandler();

    private void initView() {
        // With ADJUST_RESIZE, the web content shrinks when the soft keyboard opens instead of
        // being covered by it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        titleView = (TitleView) findViewById(R.id.title);
        webView = (com.ralreno.oncon.widget.webview.MyWebView) findViewById(R.id.webview);
        webView.setTitleV(titleView);
        topLayout = (LinearLayout) findViewById(R.id.topLayout);
        
        // The global refresh policy chooses between whole-page and partial refresh for this web
        // view.
        if (AppSettings.webRefreshPolicy == AppSettings.RefreshPolicy.ALL_PAGE_REFRESH) {
            webView.setAllPageRefresh();
        } else {
            webView.setPartialRefresh();
        }
    }

    /**
     * Walks back from currentStep over a trailing run of identical URLs and returns how far back
     * that run starts. For URLs [A,B,B,B] and currentStep 3 it returns 2; for all-equal [A,A,A]
     * and step 2 it returns 2; with no repeat at the end it returns 0.
     */
    private int getBackSteps(int currentStep, WebBackForwardList list) {

        int backSteps = currentStep;//默认回退到webapp首页

        // skip consecutive history entries with the same URL
        for (int i = currentStep; i >= 0; i--) {
            if (i >= 1 && list.getItemAtIndex(i).getUrl().equals(list.getItemAtIndex(i - 1).getUrl())) {
                backSteps = currentStep - i;
                continue;
            }
            backSteps = currentStep - i;
            break;
        }
        return backSteps;
    }

    private void showShareDialog() {
        // The dialog is created once and reused, but its item listener is set again on every show.
        if (shareDialog == null) {
            shareDialog = new MoreMenuDialog(this);
        }
        if (TextUtils.isEmpty(shareText)) {
            shareText = getString(R.string.extra_share_deafult_text);
        }

        shareDialog.setOnItemClickListener(new MoreMenuDialog.OnItemClickListener() {

            @Override
            public void onItemClick(int itemId) {
                if (itemId == R.id.shareScreen_TV) {
                    webView.shareScreen();
                    shareDialog.dismiss();
                } else if (itemId == R.id.share_TV) {
                    // Each URL-based action checks that the current URL is non-empty and shows
                    // url_null otherwise.
                    if (!TextUtils.isEmpty(webView.getCurrUrl())) {
                        shareContent(title, shareText, "", webView.getCurrUrl(), shareSource);
                    } else {
                        Toast.makeText(WebAppActivity.this, getString(R.string.url_null), Toast.LENGTH_SHORT).show();
                    }
                    shareDialog.dismiss();
                } else if (itemId == R.id.copy_url_TV) {
                    if (!TextUtils.isEmpty(webView.getCurrUrl())) {
                        ClipboardUtil.copyText(WebAppActivity.this, webView.getCurrUrl());
                        Toast.makeText(WebAppActivity.this, getString(R.string.copy_url_success), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(WebAppActivity.this, getString(R.string.url_null), Toast.LENGTH_SHORT).show();
                    }
                    shareDialog.dismiss();
                } else if (itemId == R.id.open_in_browser_TV) {
                    if (!TextUtils.isEmpty(webView.getCurrUrl())) {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(webView.getCurrUrl());
                        intent.setData(content_url);
                        startActivity(intent);
                    } else {
                        Toast.makeText(WebAppActivity.this, getString(R.string.url_null), Toast.LENGTH_SHORT).show();
                    }
                    shareDialog.dismiss();
                }
            }
        });
        shareDialog.showMenu(topLayout);

    }

    private void setValues() {
        try {
            // Each missing extra falls back to an empty string, or null for app.
            title = getIntent().hasExtra("title") ? getIntent().getStringExtra("title")
                    : "";
            titleView.setTitle(title);

            // The scan icon is shown whenever the intent has any extras at all.
            if (getIntent().getExtras() != null) {
                titleView.setRightImg(R.drawable.ic_scan);
            }

            appId = getIntent().hasExtra("appid") ? getIntent().getStringExtra("appid") : "";
            appData = getIntent().hasExtra("app") ? (com.ralreno.oncon.data.PersonAppData)getIntent().getSerializableExtra("app") : null;
            appPath = getIntent().hasExtra("path") ? getIntent().getStringExtra("path") : "";
            webView.setAppid(appId);
            if (null == appData) {
                // Registers appId as pending, at most once, so the refresh started next can pick
                // it up.
                if (!PersonAppSyncHelper.pendingCodes.contains(appId)) {
                    PersonAppSyncHelper.pendingCodes.put(appId, appId);
                }
                // The progress dialog is hidden in WebAppHandler once the sync reports back.
                showProgressDialog(R.string.wait, true);
                PersonAppSyncHelper.refresh(true);
            } else {
                appController.openAppInWebView(webView.innerWebView, appId, appPath);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void shareContent(String typestr, String titlestr, String extra, String url, String from) {
        // ShareMenu is a per-activity singleton; onDestroy clears it.
        ShareMenu.getInstance(this).setIncludeLastItem(false);
        ShareMenu.getInstance(this).showWeb(findViewById(R.id.topLayout), "", typestr, titlestr, extra, "", url, from, false, 18);
        ShareMenu.getInstance(this).showPopup();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10003: image returned for sharing
        if (RESULT_OK == resultCode && 10003 == requestCode) {
            ShareMenu.getInstance(WebAppActivity.this).setIncludeLastItem(false);
            // Assumes data is non-null whenever resultCode is RESULT_OK for this request.
            ShareMenu.getInstance(this).showImageMenu(findViewById(R.id.topLayout), data.getStringExtra("BackgroundBitmapPath"));
            ShareMenu.getInstance(WebAppActivity.this).showPopup();
        } else {
            webView.handleActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
		if (i == R.id.common_title_TV_left) {
			// The left button steps back in web history, while the second left button closes the
			// activity.
			webView.back(true);

		} else if (i == R.id.common_title_TV_left2) {
			finish();

		} else if (i == R.id.common_title_TV_right) {
			// Order of priority is custom right action, then the page's right action, then the
			// share dialog.
			if (webView.hasCustomRightAction()) {
				webView.onCustomRightClick(titleView);
			} else if (webView.hasRightAction()) {
				webView.onRightAction();
			} else {
				// 分享功能
				showShareDialog();
			}

		} else if (i == R.id.common_title_TV_right2) {
			if (webView.hasCustomRightAction()) {
				webView.onCustomRight2Click();
			} else if (webView.hasRight2Action()) {
				webView.onRight2Action();
		}
    }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        appController = new AppController(this);
        initView();
        setValues();

        // Registered after setValues has started the sync, and removed again in onDestroy.
        MyApplication.getInstance().addListener("LISTENER_SYNC_WEB_APP", this);
    }

    @Override
    protected void onDestroy() {
        // Cleanup is wrapped so that a failure in any step is printed instead of crashing the app
        // during destroy.
        try {
            super.onDestroy();
            MyApplication.getInstance().removeListener("LISTENER_SYNC_WEB_APP", this);
            ShareMenu.clearInstance();
            topLayout.removeAllViews();
            webView.release();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the web view when it can handle it. Other keys go first to the web view's
        // own onKeyDown, then to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canHandleBack()) {
            webView.handleBack();
            return true;
        } else {
            if (webView.onKeyDown(keyCode, event)) {
                return true;
            }

            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onSyncFinished() {
        // Posts to the main thread instead of touching views directly, since the sync may call
        // back from another thread.
        handler.sendEmptyMessage(MSG_REFRESH);
    }

    public class WebAppHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case MSG_REFRESH:
                    // Acts only when no app data came with the intent, because in that case
                    // setValues has already opened the app.
                    if (appData == null) {
                        hideProgressDialog();
                        appController.openAppInWebView(WebAppActivity.this.webView.innerWebView, WebAppActivity.this.appId, WebAppActivity.this.appPath);
                    }
                    break;

                default:
                    break;
            }
        }

    }
}
