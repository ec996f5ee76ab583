/*
 * Shows a news web page whose URL, title and sharing metadata come from the launching intent.
 * onCreate sets the layout, then initView finds the title bar, web view and top layout and picks a
 * refresh mode, then setValues reads the extras, loads the URL, sets the title and gives the
 * ShareMenu singleton the article's metadata. Title-bar clicks lead to back navigation, closing,
 * or a share dialog whose actions act on newsUrl and the same ShareMenu instance. Pause, resume
 * and activity results go on to the web view, and reportHandler turns a report ApiResult into a
 * toast.
 */
package com.ralreno.oncon.app.im.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.ClipboardUtil;
import com.ralreno.core.util.ShareMenu;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.controller.WebUrlController;
import com.ralreno.oncon.widget.TitleView;
import com.ralreno.oncon.widget.ShareMenuDialog;
import com.ralreno.oncon.widget.webview.MyWebView;

import unnamed.ApiResult;

public class IMNewsDetailActivity extends BaseActivity {
    /**
     * Page address taken from the "key_news_url" extra, or empty if it is absent; the share
     * dialog's copy and open-in-browser actions also use it.
     */
    String newsUrl;

    private String newsTitle;
    private String msgId;
    private String brief;
    private String pubAccount;
    private String author;
    private String imageUrl;
    /**
     * Read from the "isSend" extra, defaulting to false, and passed to ShareMenu.showWeb.
     */
    private boolean isSend = false;

    private TitleView titleView;
    private MyWebView webView;

    private LinearLayout topLayout;

    private View placeholderView = null;

    private static final int MSG_REPORT_RESULT = 1;

    @SuppressLint("HandlerLeak")
    protected Handler reportHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REPORT_RESULT:
                    ApiResult rlt = (ApiResult) msg.obj;
                    // A null result shows no toast. An empty status means failure and "0" means
                    // success. Any other status shows the server's desc, or the generic failure
                    // text if desc is empty. For example, status "1" with desc "Too frequent"
                    // shows "Too frequent".
                    if (rlt != null) {
                        String message = "";
                        if (TextUtils.isEmpty(rlt.getStatus())) {
                            message = getString(R.string.report_this_content) + getString(R.string.fail);
                        } else if (rlt.getStatus().equals("0")) {
                            message = getString(R.string.report_this_content)
                                    + getString(R.string.success);
                        } else if (TextUtils.isEmpty(rlt.getDesc())) {
                            message = getString(R.string.report_this_content) + getString(R.string.fail);
                        } else {
                            message = rlt.getDesc();
                        }
                        toastToMessage(message);
                    }
                    break;
            }
        }
    };

    /**
     * Builds a new dialog on each call. Each of the four known item ids does its action and then
     * dismisses the dialog; any other id leaves it open.
     */
    private void showShareMenu() {
        final ShareMenuDialog menu = new ShareMenuDialog(
                IMNewsDetailActivity.this);
        menu.setOnItemClickListener(new ShareMenuDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int menuId) {

                if (menuId == R.id.shareScreen_TV) {
                    webView.shareScreenshot();
                    menu.dismiss();
                } else if (menuId == R.id.share_TV) {
                    // This ShareMenu instance was already set up with the page's metadata by
                    // showWeb in setValues.
                    ShareMenu.getInstance(IMNewsDetailActivity.this).showPopup();
                    menu.dismiss();
                } else if (menuId == R.id.copy_url_TV) {
                    ClipboardUtil.copy(IMNewsDetailActivity.this, newsUrl);
                    Toast.makeText(
                            IMNewsDetailActivity.this,
                            getString(R.string.copy_url_success),
                            Toast.LENGTH_LONG).show();

                    menu.dismiss();
                } else if (menuId == R.id.open_in_browser_TV) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    // Uses newsUrl as it stands, so an empty string is possible when the intent
                    // had no URL extra.
                    Uri content_url = Uri.parse(newsUrl);
                    intent.setData(content_url);
                    startActivity(intent);
                    menu.dismiss();
                }

            }
        });
        menu.showMenu(topLayout);
    }

    /**
     * Must run before setValues, which uses webView, titleView and the top layout found here.
     */
    private void initView() {
        if (!AppSettings.allowLandscape) {
            // 强制为竖屏
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // 初始化标题栏
        titleView = (TitleView) this.findViewById(R.id.title);
        webView = (MyWebView) findViewById(R.id.webview);
        webView.setTitleV(titleView);

        // Any policy other than ALL_PAGE_REFRESH falls back to the web view's default refresh.
        if (AppSettings.refreshPolicy == AppSettings.RefreshPolicy.ALL_PAGE_REFRESH) {
            webView.useAllPageRefresh();
        } else {
            webView.useDefaultRefresh();
        }

        topLayout = (LinearLayout) findViewById(R.id.topLayout);
    }

    private void setValues() {
        // Errors while loading are caught here so that the title, the remaining extras and the
        // share setup still run.
        try {
            newsUrl = "";
            if (getIntent().hasExtra("key_news_url"))
                newsUrl = getIntent().getStringExtra("key_news_url");

            WebUrlController.loadUrlWithHeaders(webView.contentWebView, newsUrl);
        } catch (Exception e) {
        }

        // 设置布局标题
        try {
            newsTitle = "";
            if (getIntent().hasExtra("key_news_title"))
                newsTitle = getIntent().getStringExtra("key_news_title");
            titleView.setTitle(newsTitle);
        } catch (Exception e) {
        }

        // Each metadata extra below defaults to an empty string when the intent lacks it.
        msgId = "";
        if (getIntent().hasExtra("msgId"))
            msgId = getIntent().getStringExtra("msgId");

        brief = "";
        if (getIntent().hasExtra("brief"))
            brief = getIntent().getStringExtra("brief");

        pubAccount = "";
        if (getIntent().hasExtra("pub_account"))
            pubAccount = getIntent().getStringExtra("pub_account");

        author = "";
        if (getIntent().hasExtra("author"))
            author = getIntent().getStringExtra("author");

        imageUrl = "";
        if (getIntent().hasExtra("image_url"))
            imageUrl = getIntent().getStringExtra("image_url");

        isSend = getIntent().getBooleanExtra("isSend", false);
        // The share title falls back to brief when no title was given; with no "key_news_title"
        // extra and brief "Daily digest", the share title becomes "Daily digest".
        ShareMenu.getInstance(this).showWeb(findViewById(R.id.topLayout), msgId,
                TextUtils.isEmpty(newsTitle) ? brief : newsTitle, brief, pubAccount, author,
                newsUrl,
                imageUrl, isSend, 18);
    }

    @Override
    protected void onActivityResult(int requestCode, int res, Intent data) {
        super.onActivityResult(requestCode, res, data);
        // Only a successful result for request 10003 switches the share menu to an image menu
        // built from the returned "BackgroundBitmapPath", without the last item, and pops it up.
        // Every other result goes to the web view so that requests it started are handled there.
        if (Activity.RESULT_OK == res && 10003 == requestCode) {
            ShareMenu.getInstance(IMNewsDetailActivity.this).setIncludeLastItem(false);
            ShareMenu.getInstance(IMNewsDetailActivity.this).showImageMenu(
                    findViewById(R.id.topLayout),
                    data.getStringExtra("BackgroundBitmapPath"));
            ShareMenu.getInstance(IMNewsDetailActivity.this).showPopup();
        } else {
            webView.handleActivityResult(requestCode, res, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is tried in order: first the web view's own back handler, then its page history,
        // and only then the default close.
        if (webView.backPressHandler.onBackPressed())
            return;
        if (webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        // The left title button acts like back and may step through page history, the second left
        // button closes at once, and the right one opens the share dialog.
        if (id == R.id.common_title_TV_left) {
            onBackPressed();
        } else if (id == R.id.common_title_TV_left2) {
            finish();
        } else if (id == R.id.common_title_TV_right) {
            showShareMenu();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        initView();
        // Must come after initView, because it loads into the web view found there.
        setValues();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // ShareMenu.getInstance was called with this activity, so the shared instance is cleared
        // when the activity is destroyed.
        ShareMenu.clearInstance();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Lifecycle is passed on so the web view pauses and resumes along with the activity.
        webView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.resume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Besides the framework's state, the web view's history state is written to the bundle.
        webView.contentWebView.saveState(outState);
    }
}
