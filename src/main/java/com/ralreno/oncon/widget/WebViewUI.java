package com.ralreno.oncon.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.StringUtils;
import com.ralreno.core.util.js.JSNative;
import com.ralreno.core.util.js.handler.JSHandlerDispatcher;
import com.ralreno.oncon.app.web.WebViewRightMenuData;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * The app's web view: loads pages in place, shows their loading progress and title in the title
 * bar it is given, and carries what the page's JS API sets (pull-to-refresh, the right menu); the
 * page calls that API through JSHandlerDispatcher (window.onconJSBridge), and goes back through
 * JSNative (window.JSNative.goBack).
 */
public class WebViewUI extends WebView {

    public TitleView titleView;
    public CustomWebTitleView yxTitleView;
    public ProgressBar progressBar;
    /** The pull-to-refresh around this view, when it has one. */
    public SwipeRefreshLayout refreshLayout;
    public WebViewRightMenuData rightMenuData;
    /** A file chooser the page opened, waiting for the picked files. */
    public ValueCallback<Uri[]> fileCallback;
    private String currUrl;

    public WebViewUI(Context context) {
        super(context);
        init();
    }

    public WebViewUI(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        addJavascriptInterface(new JSHandlerDispatcher(this), JSHandlerDispatcher.JS_NAME);
        addJavascriptInterface(new JSNative(getContext()), "JSNative");
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://")) {
                    view.loadUrl(url);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                currUrl = url;
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                currUrl = url;
                stopPullRefresh();
                // a loaded page can be shared (the title's share menu) unless it set its own menu
                if (titleView != null && rightMenuData == null
                        && AppSettings.titleRightMode == AppSettings.ShareCloseMode.Share) {
                    titleView.setRightImgVisible(true);
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                if (progressBar != null) {
                    progressBar.setProgress(progress);
                    progressBar.setVisibility(progress >= 100 ? View.GONE : View.VISIBLE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (titleView != null) {
                    titleView.setTitle(title);
                }
                if (yxTitleView != null) {
                    yxTitleView.setYxTitleCenterTxt(title);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                if (!(getContext() instanceof android.app.Activity)) {
                    return false;
                }
                fileCallback = callback;
                android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_GET_CONTENT);
                intent.addCategory(android.content.Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                ((android.app.Activity) getContext()).startActivityForResult(intent,
                        com.ralreno.oncon.widget.webview.MyWebView.REQUEST_FILE_CHOOSER);
                return true;
            }
        });
    }

    public String getCurrUrl() {
        return !TextUtils.isEmpty(currUrl) ? currUrl : getUrl();
    }

    public void stopPullRefresh() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    public void enablePullRefresh() {
        if (refreshLayout != null) {
            refreshLayout.setEnabled(true);
        }
    }

    public void disablePullRefresh() {
        if (refreshLayout != null) {
            refreshLayout.setEnabled(false);
        }
    }

    public void setWebRightMenuData(WebViewRightMenuData data) {
        rightMenuData = data;
    }

    /** A cache file's name for the URL: its MD5 (as PathUtils names URL caches) and ext. */
    public static String getCacheFileName(String url, String ext) {
        return StringUtils.encode(url) + (ext == null ? "" : ext);
    }

    /** The file name the URL's path ends in, without query; the cache name when it has none. */
    public static String getFileName(String url, String ext) {
        String path = Uri.parse(url).getLastPathSegment();
        if (TextUtils.isEmpty(path) || path.contains("..")) {
            return getCacheFileName(url, ext);
        }
        return path + (ext == null ? "" : ext);
    }
}
