/*
 * Shows one configured tab page in a web view and keeps it loaded across the fragment lifecycle.
 * onViewCreated sets up the title bar and web view. Each onResume runs lazyLoad, which loads the
 * tab's configured URL or app the first time. On later resumes it either pops the history, reloads
 * the page or reloads the configured content, depending on reloadFlag and the settings. The sync,
 * web-view, app-mode and broadcast callbacks registered in onCreate post message codes to
 * MsgHandler, which does the clearing or loading; onDestroy drops pending messages and unregisters
 * those listeners. While secret mode is on, an EventBus subscription switches screenshot blocking
 * on the host window.
 */
package com.ralreno.oncon.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralreno.core.util.DeviceUtils;
import com.ralreno.core.util.EmojiResolver;
import com.ralreno.core.util.EventMsg;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.StringUtils;
import com.ralreno.core.util.AppSettings;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.controller.PersonAppSyncHelper;
import com.ralreno.oncon.controller.AppController;
import com.ralreno.oncon.controller.WebUrlController;
import com.ralreno.oncon.receiver.OnNotiReceiver;
import com.ralreno.oncon.widget.AppMenuPopup;
import com.ralreno.oncon.widget.webview.MyWebView;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AppModeListener;
import unnamed.SyncListener;
import unnamed.TabConstants;
import unnamed.ApiResult;
import unnamed.WebViewCallback;

public class WebFragment extends BaseFragment implements OnNotiReceiver.NotiListener, PersonAppSyncHelper.WebAppSyncListener, WebViewCallback, SyncListener {

    /**
     * Assigned in initWebView during onViewCreated, so it is null until the first view exists; the
     * handler branches and onClickEvent check it for null before use.
     */
    public MyWebView webView;
    /**
     * Anchor view for the popup in showMoreMenu; its children are removed in onDestroy.
     */
    private LinearLayout topLayout;
    private Activity hostActivity;
    private String title;
    /**
     * Holds the full URL last given to WebUrlController.loadUrl, built from the configured URL and
     * its formatted params.
     */
    private String loadedUrl;
    OnNotiReceiver notiReceiver;
    private AppModeListener appModeListener;
    /**
     * Set on the first lazyLoad so the skin content loads once per view. It is cleared in
     * onDestroyView and onDestroy so a new view or fragment lifecycle loads it again.
     */
    public AtomicBoolean firstLoaded = new AtomicBoolean(false);
    /**
     * MSG_RELOAD deletes the WebView databases and clears history and cache, MSG_CLEAR_CACHE
     * reruns loadSkinContent, MSG_LOAD_HOME reloads the current page, and MSG_RETURN_HOME only
     * arms reloadFlag for the next lazyLoad.
     */
    private static final int MSG_RELOAD = 1001;
    private static final int MSG_CLEAR_CACHE = 1002;
    private static final int MSG_LOAD_HOME = 1003;
    private static final int MSG_RETURN_HOME = 1004;
    /**
     * Created in onCreate with the host activity and used only for the app page type in
     * loadSkinContent.
     */
    private AppController webController;
    /**
     * Created on the first more-menu click and reused afterwards; its item listener is set again
     * on every show.
     */
    private AppMenuPopup popupMenu;


    /**
     * 重置
     */
    private String reloadFlag;
    /**
     * Callbacks queue work here rather than acting at once, so the work runs later on the
     * handler's looper and onDestroy can drop whatever is still pending.
     */
    private MsgHandler handler = new MsgHandler(this);

    private class MsgHandler extends Handler {
        /**
         * A weak reference, so a pending message does not keep the fragment reachable by itself.
         */
        WeakReference<WebFragment> fragmentRef;

        MsgHandler(WebFragment fragment) {
            this.fragmentRef = new WeakReference<WebFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // A fragment that has already been collected makes the message a no-op.
            WebFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case MSG_RELOAD:
                    // getContext() returns null once the fragment is detached, and webView may be
                    // null, so any failure while clearing is logged rather than thrown.
                    try {
                        fragment.getContext().deleteDatabase("webview.db");
                        fragment.getContext().deleteDatabase("webviewCache.db");
                        fragment.webView.innerWebView.clearHistory();
                        fragment.webView.innerWebView.clearCache(true);
                    } catch (Throwable e) {
                        Log.error(e);
                    }
                    break;
                case MSG_CLEAR_CACHE:
                    // Re-reads the tab configuration and loads its URL or app again, then tells
                    // the web view that the home page was loaded.
                    fragment.loadSkinContent();
                    if (fragment.webView != null) {
                        fragment.webView.onHomeLoaded();
                    }
                    break;
                case MSG_LOAD_HOME:
                    try {
                        // Reloads whatever page the inner web view shows; it does not re-read the
                        // configuration.
                        if (fragment.webView != null && fragment.webView.innerWebView != null) {
                            Log.info(fragment + ".MESSAGE_RELOAD load");
                            fragment.webView.innerWebView.reload();
                        }
                    } catch (Throwable e) {
                        Log.error(e);
                    }
                    break;
                case MSG_RETURN_HOME:
                    // Sets the outer fragment's reloadFlag to the value lazyLoad checks, so the
                    // next resume walks the history back to the first page instead of reloading.
                    reloadFlag = "9999";
                    break;
            }
        }
    }

    /**
     * Sends taps on the title bar's left, right and center parts to onClick; onViewCreated calls
     * it after initWebView.
     */
    private void bindTitleClicks(View view) {
        view.findViewById(R.id.yxTitle_Left_LL_RL).setOnClickListener(this);
        view.findViewById(R.id.yxTitle_Left_LL_TV).setOnClickListener(this);

        view.findViewById(R.id.yxTitle_Right_LL_RLLeft).setOnClickListener(this);
        view.findViewById(R.id.yxTitle_Right_LL_RLCenter).setOnClickListener(this);
        view.findViewById(R.id.yxTitle_Right_LL_RLRight).setOnClickListener(this);
        view.findViewById(R.id.yxTitle_Center_Txt).setOnClickListener(this);
    }

    /**
     * Reached only from the right-most title button when nfcEnabled. Scan opens the device
     * scanner, and chip opens WebViewActivity at AppSettings.nfcUrl with the NFC title; each
     * closes the menu afterwards.
     */
    private void showMoreMenu() {
        if (popupMenu == null) {
            popupMenu = new AppMenuPopup(getActivity());
        }
        popupMenu.setOnItemClickListener(new AppMenuPopup.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int id) {

                if (id == R.id.scan_TV) {
                    DeviceUtils.openScanner(getActivity());
                    popupMenu.dismiss();
                } else if (id == R.id.chip_TV) {
                    Intent nfcScan = new Intent(getActivity(), WebViewActivity.class);
                    nfcScan.putExtra("url", AppSettings.nfcUrl);
                    Log.debug(AppSettings.nfcLogTag, "url: ----- " + AppSettings.nfcUrl);
                    nfcScan.putExtra("title", getActivity().getResources().getString(R.string.nfc_title));
                    getActivity().startActivity(nfcScan);
                    popupMenu.dismiss();

                }
            }
        });

        popupMenu.show(topLayout);
    }

    public void initWebView(View view) {
        mTitleView = view.findViewById(R.id.title);
        // The two settings combine four ways: showTitleBar with customTitleMode applies the custom
        // mode, showTitleBar alone shows the title, neither hides it, and customTitleMode alone
        // leaves the title as laid out.
        if (AppSettings.showTitleBar) {//显示顶部
            if (AppSettings.customTitleMode) {
                mTitleView.applyCustomMode();
            } else {
                mTitleView.setTitleVisible(true);
            }
        } else {//不显示顶部
            if (!AppSettings.customTitleMode) {
                mTitleView.setTitleVisible(false);
            }
        }

        webView = view.findViewById(R.id.tab_webview);
        topLayout = (LinearLayout) view.findViewById(R.id.topLayout);

        // Marks the web view as living in a tab and hands it this fragment's title view so it can
        // update the title.
        webView.inTab = true;
        webView.setmCustomWebTitleV(mTitleView);

        // ALL_PAGE_REFRESH turns on refresh for all pages; any other mode keeps the web view's
        // default refresh.
        if (AppSettings.webRefreshMode == AppSettings.RefreshMode.ALL_PAGE_REFRESH) {
            webView.setAllPageRefresh();
        } else {
            webView.setDefaultRefresh();
        }

        // Puts the NFC icon on the right-most title slot, which onClick then maps to showMoreMenu
        // instead of a JavaScript event.
        if (AppSettings.nfcEnabled) {
            mTitleView.setRightViewOfRightLL(R.drawable.ic_nfc);
        }
    }


    /**
     * Runs on every resume. The three paths are checked in order: reloadFlag armed by
     * MSG_RETURN_HOME, then the first load of this view, then a reload on a later resume.
     */
    protected void lazyLoad() {

        // The flag is cleared first, so this path runs once per broadcast. History is then popped
        // until canNavigateBack is false, which leaves the first page shown without reloading it.
        if (TextUtils.equals("9999", reloadFlag)) {
            Log.info(this + ".lazyLoad.cwt");
            reloadFlag = "";
            if (webView != null) {
                while (webView.canNavigateBack()) {
                    webView.navigateBack();
                }
            }
        } else if (firstLoaded.compareAndSet(false, true)) {
            // compareAndSet makes only one caller do the initial load, even if lazyLoad runs again
            // before onDestroyView.
            Log.info(this + ".lazyLoad.firstTime");
            loadSkinContent();
        } else {
            // A later resume reloads only when the web view and the tab configuration both exist
            // and the configuration does not ask to skip the reload.
            Log.info(this + ".lazyLoad.notFirstTime:" + this.skinParserButtonBean + ",wv:" + webView);

            if (webView != null && this.skinParserButtonBean != null && !this.skinParserButtonBean.skipReload()) {
                // In the main activity with reloadWhenResumed set, the page reloads directly, but
                // only while FragmentMainActivity.isForeground is false. Elsewhere
                // loadHomeOnResume chooses between rerunning loadSkinContent (loadHome) and
                // reloading the current page (reloadWebView).
                if (AppUtil.isMainActivity(getContext()) && AppSettings.reloadWhenResumed) {
                    if (!FragmentMainActivity.isForeground) {
                        webView.innerWebView.reload();
                    }
                } else {
                    if (this.skinParserButtonBean != null) {
                        if (skinParserButtonBean.loadHomeOnResume())
                            loadHome();
                        else
                            reloadWebView();
                    }
                }
            }
        }
    }

    @Override
    public void reloadWebView() {
        // Posts MSG_LOAD_HOME, whose branch reloads the current page in innerWebView.
        handler.sendEmptyMessage(MSG_LOAD_HOME);
    }

    @Override
    public void loadHome() {
        Log.info(this + ".loadHome load");
        // Posts MSG_CLEAR_CACHE, whose branch runs loadSkinContent and then onHomeLoaded.
        handler.sendEmptyMessage(MSG_CLEAR_CACHE);
    }


    //读取配置文件,加载页面
    public void loadSkinContent() {
        // Reads skinParserButtonBean after initSkinParser runs. A null configuration, or a page
        // type other than URL or app, loads nothing. Any exception is logged, so the handler and
        // the lifecycle callers keep running.
        try {

            initSkinParser();
            Log.info(this + ".setValues:" + this.skinParserButtonBean + ",wv:" + webView);

            if (this.skinParserButtonBean != null) {
                title = this.skinParserButtonBean.title;
                // The title view is shown only when title is non-empty; the text shown there is
                // label after emoji parsing.
                if (!TextUtils.isEmpty(title) && mTitleView != null) {
                    mTitleView.titleTextView.setVisibility(View.VISIBLE);
                    String emojiTitle = EmojiResolver.parseEmoji(hostActivity, this.skinParserButtonBean.label);
                    mTitleView.titleTextView.setText(emojiTitle);
                }
                // 页面方式为url
                if (TabConstants.PAGE_TYPE_URL.equals(this.skinParserButtonBean.pageType)) {

                    String url = this.skinParserButtonBean.url;
                    // An empty URL or a missing web view skips loading. Otherwise buildUrl joins
                    // the URL with the formatted urlParams, passing an empty string as its third
                    // argument.
                    if (!TextUtils.isEmpty(url)) {

                        if (webView != null) {
                            loadedUrl = WebUrlController.buildUrl(url,
                                    StringUtils.formatParams(this.skinParserButtonBean.urlParams), "");
                            Log.info(this + ".setValues load:" + loadedUrl);
                            WebUrlController.loadUrl(webView, loadedUrl);
                        }
                    }

                } else if (TabConstants.PAGE_TYPE_CWT_APP.equals(this.skinParserButtonBean.pageType)) {
                    // 页面方式是CWT应用
                    String cwtid = this.skinParserButtonBean.appId;
                    // An app page needs a non-empty appId and a web view; AppController opens the
                    // app inside innerWebView.
                    if (!TextUtils.isEmpty(cwtid) && webView != null) {
                        webController.openAppWithUi(getActivity(), this.webView.innerWebView, cwtid);
                    }

                }

            }
        } catch (Exception e) {
            Log.error(e);
        }

    }


    @Override
    public void finishNoti(String notice) {
        // Notices arrive through notiReceiver, which onCreate registers for the CWT_LOAD_HOME
        // action; any other notice is handled only by the base class.
        super.finishNoti(notice);
        if ("CWT_LOAD_HOME".equals(notice)) {
            Log.info(this + ".CWT返回首页");
            handler.sendEmptyMessage(MSG_RETURN_HOME);
        }
    }

    @Override
    public void onSyncFinished(ApiResult obj) {
        // After a company-list sync, configured content is reloaded only when
        // reloadOnCompanyListSync is set; the result object is not read.
        if (AppSettings.reloadOnCompanyListSync) {
            Log.info(this + ".finishSyncCompanyList load");
            handler.sendEmptyMessage(MSG_CLEAR_CACHE);
        }
    }

    @Override
    public void clearWebCache() {
        // Posts MSG_RELOAD, whose branch deletes the two WebView databases and clears history and
        // cache.
        handler.sendEmptyMessage(MSG_RELOAD);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed on to the web view after the base class has seen it.
        webView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        final int id = v.getId();
        // With nfcEnabled the right-most button opens the menu; otherwise it and the other right
        // buttons become JavaScript onClickEvent calls. The left icon goes back one page, the left
        // text pops all history, and the center title opens the title menu unless disableTitleMenu
        // is set.
        if (id == R.id.yxTitle_Right_LL_RLRight) {
            if (AppSettings.nfcEnabled) {
                showMoreMenu();
            } else {
                onClickEvent(TabConstants.EVENT_RIGHT_RIGHT);
            }
        } else if (id == R.id.yxTitle_Right_LL_RLLeft) {
            onClickEvent(TabConstants.EVENT_RIGHT_LEFT);
        } else if (id == R.id.yxTitle_Right_LL_RLCenter) {
            onClickEvent(TabConstants.EVENT_RIGHT_CENTER);
        } else if (id == R.id.yxTitle_Left_LL_RL) {
            webView.navigateBack();
        } else if (id == R.id.yxTitle_Left_LL_TV) {
            Log.info(this + ".home_icon");
            while (webView.canNavigateBack()) {
                webView.navigateBack();
            }
        } else if (id == R.id.yxTitle_Center_Txt) {
            //默认为菜单
            if (!AppSettings.disableTitleMenu) {
                webView.showTitleMenu();
            }
        }
    }


    /** A title-bar button of the tab was clicked (TabConstants.EVENT_*): the page hears of it. */
    private void onClickEvent(String event) {
        if (webView != null && webView.innerWebView != null) {
            // Calls the page's global onClickEvent function, with the event name wrapped in single
            // quotes as a JavaScript string.
            webView.innerWebView.loadUrl("javascript:onClickEvent('" + event + "')");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.info(this + ".onCreate");
        hostActivity = getActivity();
        webController = new AppController(hostActivity);
        // ADJUST_RESIZE makes the host window shrink when the soft keyboard opens, so the web
        // content stays above it.
        hostActivity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Registered under three keys; onDestroy removes the same three.
        MyApplication.getInstance().addListener(
                "LISTENER_SYNC_WEB_APP", this);
        MyApplication.getInstance().addListener(
                "LISTENER_WEBVIEW", this);
        MyApplication.getInstance().addListener(
                "LISTENER_SYNC_COMPANYLIST", this);
        // The local receiver delivers only the CWT_LOAD_HOME action to finishNoti, and onDestroy
        // unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("CWT_LOAD_HOME");
        notiReceiver = new OnNotiReceiver();
        notiReceiver.addListener("CWT_LOAD_HOME",
                this);
        AppUtil.registerLocalReceiver(hostActivity, notiReceiver, filter);

        // Only entering the foreground acts: it reloads the current page when reloadOnForeground
        // is set.
        appModeListener = new AppModeListener() {
            @Override
            public void enterBackground() {
            }

            @Override
            public void enterForeground() {
                if (AppSettings.reloadOnForeground) {
                    reloadWebView();
                }
            }

            @Override
            public void onModeEnter() {
            }

            @Override
            public void onModeExit() {
            }

        };

        MyApplication.getInstance().addListener(
                "LISTENER_AppMode",
                appModeListener);

        // Registered here and, when needed, again in onViewCreated, because onDestroyView
        // unregisters while the fragment itself lives on.
        if (AppSettings.secretModeEnabled) {
            EventBus.getDefault().register(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.info(WebFragment.this + ".onCreateView");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.activity_tab_web, container, false);
    }

    @Override
    public void onDestroy() {
        // Pending messages are dropped first, so none of them runs against the released web view.
        handler.removeCallbacksAndMessages(null);
        // If any step throws, the remaining steps in this block are skipped and the error is
        // logged; firstLoaded is still reset below.
        try {
            Log.info(this + ".onDestroy");
            super.onDestroy();
            if (webView != null) {
                webView.release();
            }
            MyApplication.getInstance().removeListener(
                    "LISTENER_SYNC_WEB_APP", this);
            MyApplication.getInstance().removeListener(
                    "LISTENER_WEBVIEW", this);
            MyApplication.getInstance().removeListener(
                    "LISTENER_SYNC_COMPANYLIST", this);
            AppUtil.unregisterLocalReceiver(hostActivity, notiReceiver);
            if (this.appModeListener != null) {
                MyApplication.getInstance().removeListener(
                        "LISTENER_AppMode",
                        appModeListener);
            }
            if (topLayout != null)
                topLayout.removeAllViews();
        } catch (Throwable e) {
            Log.error(e);
        }
        firstLoaded.set(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the flag lets the next view load the configured content again on its first
        // resume.
        firstLoaded.set(false);
        if (AppSettings.secretModeEnabled)//开启保密模式就取消注册
        {
            EventBus.getDefault().unregister(this); //注销eventbus
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(EventMsg<Boolean> e) {
        if (AppSettings.secretModeEnabled) {
            if (TextUtils.equals("screenshot", e.key)) {
                try {
                    AppSettings.screenshotAllowed = e.value;
                    if (getActivity() != null) {
                        if (AppSettings.screenshotAllowed) {
                            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                        } else {
                            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                        }

                    }

                } catch (Exception e2) {
                    e2.printStackTrace();

                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.info(this + ".onResume");
        // Each resume goes through lazyLoad, which picks between the first load, a history pop and
        // a reload.
        lazyLoad();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.info(WebFragment.this + ".onViewCreated");
        initWebView(view);
        bindTitleClicks(view);
        // The isRegistered check avoids registering twice when onCreate has already registered,
        // since EventBus throws on a duplicate registration.
        if (AppSettings.secretModeEnabled && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onSyncFinished() {
        Log.info(this + ".onSyncWebAppFinished load");
        // Unlike the company-list callback, this reloads the configured content without checking
        // any setting.
        handler.sendEmptyMessage(MSG_CLEAR_CACHE);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only logs; loading is driven by onResume through lazyLoad.
        super.setUserVisibleHint(isVisibleToUser);//可以判断当前fragment是否显示

        Log.info(this + ".setUserVisibleHint");
    }

    @Override
    public String toString() {
        // Log lines print this, so each line carries the hash code that tells fragment instances
        // apart.
        return ("WebFragment" + "{" + hashCode() + "}");
    }

    /** 启动完成后按配置重新加载；网页引擎重置前清缓存、重置后重新加载 */
    @Override
    public void onReady() {
        // Through loadHome this posts MSG_CLEAR_CACHE.
        loadHome();
    }

    @Override
    public void onStopLoop() {
        // Through clearWebCache this posts MSG_RELOAD.
        clearWebCache();
    }

    @Override
    public void onRestartLoop() {
        // Through reloadWebView this posts MSG_LOAD_HOME, which reloads the current page.
        reloadWebView();
    }
}
