package com.ralreno.oncon.app.personappcenter;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralreno.analytics.AnalyticsAgent;
import com.ralreno.core.util.AnalyticsEvent;
import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.DeviceUtils;
import com.ralreno.core.util.EmojiResolver;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseFragment;
import com.ralreno.oncon.activity.FragmentBaseActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.activity.enterprise.EnterpriseBusiOpenActivity;
import com.ralreno.oncon.app.team.NoEnterAccountPromptView;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.controller.AppListSyncHelper;
import com.ralreno.oncon.controller.AppController;
import com.ralreno.oncon.data.PersonAppCategoryData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.data.PersonAppNotiData;
import com.ralreno.oncon.receiver.OnNotiReceiver;
import com.ralreno.oncon.widget.CustomWebTitleView;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import unnamed.ApiResult;
import unnamed.AppNotiListener;
import unnamed.CompanyCache;

/**
 * Lint checks are suppressed for the inner Handler subclass, the date formats built per call
 * without a Locale, and the inflation done here.
 */
@SuppressLint({"HandlerLeak", "SimpleDateFormat", "InflateParams"})
public class PersonAppCenterFragment extends BaseFragment implements AppNotiListener {
    // Message codes for PersonAppCenterHandler. Background threads post these so that changes to
    // itemList and the adapter run on the main thread.
    private static final int MSG_AUDIT_CHECK = 1;
    private static final int MSG_REFRESH_DATA = 3;
    private static final int MSG_STOP_REFRESH = 4;
    private static final int MSG_RELOAD = 5;
    private static final int MSG_ADD_MANAGE_ITEM = 6;
    private static final int MSG_NOTIFY_CHANGED = 7;
    private static final int MSG_UPDATE_LIST = 8;
    private static final Object LOCK = new Object();
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private PersonAppCenterAdapter adapter;
    private AppController dataManager;
    private CompanyCache loader;
    private OnNotiReceiver appReceiver;
    private OnNotiReceiver enterpriseReceiver;
    private OnNotiReceiver notiDialogReceiver;
    private OnNotiReceiver companyReceiver;
    private View rootView;
    private FrameLayout topLayout;
    private NoEnterAccountPromptView noAccountPromptView;
    private FragmentBaseActivity activity;
    private boolean visible = false;
    private BroadcastReceiver packageReceiver;
    private com.ralreno.oncon.widget.AppMenuPopup popupMenu;
    // Each of these flags guards one background task. The task starts only after the flag flips
    // from false to true, and the flag is reset in a finally block, so a call made while that task
    // is running is dropped, not queued.
    AtomicBoolean listLoading = new AtomicBoolean(false);
    private PersonAppCenterHandler uiHandler = new PersonAppCenterHandler(this);
    AtomicBoolean versionChecking = new AtomicBoolean(false);
    AtomicBoolean notiChecking = new AtomicBoolean(false);
    AtomicBoolean promptUpdating = new AtomicBoolean(false);
    private List<Object> itemList = new ArrayList<Object>();
    private volatile ArrayList<PersonAppCategoryData> categoryList = new ArrayList<>();
    private volatile HashMap<String, PersonAppNotiData> notiMap = new HashMap<>();
    private List<PackageInfo> packageList = new ArrayList<>();

    // With forceSync, or with no stored update time for the current enterprise, this syncs with a
    // progress dialog. Otherwise the cached list is shown at once, and a silent sync follows when
    // the stored time is more than 1000*60*60*24 = 86,400,000 ms (one day) old. The pattern must
    // match the one AppCenterCacheSync uses to write the time.
    private void loadData(boolean forceSync) {
        if (forceSync) {
            syncCache(true);
        } else {
            String updateTime = MyApplication.getInstance().settings.getFreshPersonAppTime(MyApplication.getInstance().settings.getEnterCode());
            if (TextUtils.isEmpty(updateTime)) {
                syncCache(true);
            } else {
                Date oldDate = null;
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                try {
                    oldDate = sdf.parse(updateTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // The cached list is loaded before the age check, so the user sees the old data
                // while the background sync runs.
                refreshAppList();
                if (oldDate == null || System.currentTimeMillis() - oldDate.getTime() > 1000 * 60 * 60 * 24) {
                    visible = false;
                    syncCache(false);
                }
            }
        }
    }

    // The dialog is shown only when the fragment is visible to the user. startSync returns at once
    // because it does its work on its own thread.
    private synchronized void syncCache(boolean showProgress) {
        if (showProgress && getUserVisibleHint()) {
            showProgressDialog(R.string.wait, true);
        }
        AppCenterCacheSync.startSync();
    }

    private void showPopupMenu() {
        if (popupMenu == null) {
            popupMenu = new com.ralreno.oncon.widget.AppMenuPopup(activity);
        }
        popupMenu.setOnItemClickListener(new com.ralreno.oncon.widget.AppMenuPopup.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int viewId) {
                if (viewId == R.id.scan_TV) {
                    DeviceUtils
                            .openCaptureScan(PersonAppCenterFragment.this.activity);
                    popupMenu.dismiss();
                } else if (viewId == R.id.chip_TV) {
                    Intent intent = new Intent(PersonAppCenterFragment.this.activity, WebViewActivity.class);
                    intent.putExtra("url", AppSettings.nfcUrl);
                    intent.putExtra("title", PersonAppCenterFragment.this.activity.getString(R.string.nfc_title));
                    PersonAppCenterFragment.this.activity.startActivity(intent);
                    popupMenu.dismiss();
                }
            }
        });
        popupMenu.show(topLayout);
    }

    // Off the main thread, this reloads notification counts and categories and sets hasNewVersion
    // and appNotiNum on each app. It then posts MSG_UPDATE_LIST so that itemList is rebuilt on the
    // main thread.
    private void refreshAppList() {
        if (!listLoading.compareAndSet(false, true)) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    notiMap = new HashMap<>(dataManager.getNotiApps());
                    categoryList = new ArrayList<>(dataManager.loadCategoriesWithApps(MyApplication.getInstance().settings.getEnterCode(),
                            MyApplication.getInstance().settings.getEnterCode(), 2));
                    // Installed packages are read at most once per run, and only when the list is
                    // still empty and a native app is met. A list that is already filled is
                    // reused.
                    boolean packagesLoaded = packageList.size() != 0 ? true : false;
                    for (PersonAppCategoryData category : categoryList) {
                        for (PersonAppData app : category.list) {
                            if (app.isNative()) {
                                if (!packagesLoaded) {
                                    reloadInstalledPackages();
                                    packagesLoaded = true;
                                }
                            }
                            app.hasNewVersion = dataManager
                                    .needsUpgrade(app, packageList);
                            PersonAppNotiData notiInfo = notiMap.get(app.app_id);
                            // Counts are kept as strings, and an app with no entry in notiMap gets
                            // "0".
                            app.appNotiNum = notiInfo == null ? "0" : "" + notiInfo.num;
                        }
                    }
                    uiHandler.sendEmptyMessage(MSG_UPDATE_LIST);
                } catch (Exception e) {
                    Log.logException(e);
                } finally {
                    listLoading.set(false);
                }
            }

        }.start();
    }

    // Refreshes only the counts. The adapter is redrawn only if at least one app's count string
    // changed.
    private void refreshNotiNums() {
        if (!notiChecking.compareAndSet(false, true))
            return;

        new Thread() {
            @Override
            public void run() {
                try {
                    notiMap = new HashMap<>(dataManager.getNotiApps());
                    boolean hasChanged = false;
                    for (PersonAppCategoryData category : categoryList) {
                        for (PersonAppData app : category.list) {
                            PersonAppNotiData notiInfo = notiMap.get(app.app_id);
                            String oldNum = app.appNotiNum;
                            app.appNotiNum = notiInfo == null ? "0"
                                    : "" + notiInfo.num;
                            if (!app.appNotiNum.equalsIgnoreCase(oldNum))
                                hasChanged = true;
                        }
                    }
                    if (hasChanged) {
                        uiHandler.sendEmptyMessage(MSG_NOTIFY_CHANGED);
                    }
                } catch (Exception e) {
                    Log.logException(e);
                } finally {
                    notiChecking.set(false);
                }
            }

        }.start();
    }

    // Unlike refreshAppList, this always rereads the installed packages, once per run, because it
    // follows install and remove broadcasts that make the earlier list stale.
    private void refreshNewVersions() {
        if (!versionChecking.compareAndSet(false, true))
            return;

        new Thread() {
            @Override
            public void run() {
                try {
                    boolean hasChanged = false;
                    boolean packagesLoaded = false;
                    for (PersonAppCategoryData category : categoryList) {
                        for (PersonAppData app : category.list) {
                            if (app.isNative()) {
                                if (!packagesLoaded) {
                                    packagesLoaded = true;
                                    reloadInstalledPackages();
                                }
                            }

                            boolean old = app.hasNewVersion;
                            app.hasNewVersion = dataManager.needsUpgrade(app,
                                    packageList);
                            if (app.hasNewVersion != old) {
                                hasChanged = true;
                            }
                        }
                    }
                    if (hasChanged) {
                        uiHandler.sendEmptyMessage(MSG_NOTIFY_CHANGED);
                    }
                } catch (Exception e) {
                    Log.logException(e);
                } finally {
                    versionChecking.set(false);
                }
            }

        }.start();
    }

    // Synchronized so that two background tasks can't interleave the clear and the addAll.
    private synchronized void reloadInstalledPackages() {
        packageList.clear();
        packageList.addAll(dataManager.getInstalledPackages());
    }

    private void updateTitle() {
        // Uses the configured "appstore" text as the title, and falls back to the string resource
        // when that text is empty.
        String enterName = EmojiResolver.getConfigText(activity, "appstore");
        enterName = TextUtils.isEmpty(enterName) ? activity.getString(R.string.appstore) : enterName;
        mTitleView.setYxTitleCenterTxt(enterName);
        mTitleView.setLeftViewImgOfLeftLLVisible(false);
    }

    // Flattens categories into headers followed by their apps. For example, A with 2 apps and B
    // with 1 gives [A, a1, a2, B, b1]. The adapter holds this same list, so this must run on the
    // main thread.
    private void rebuildItemList() {
        try {
            itemList.clear();
            for (PersonAppCategoryData category : categoryList) {
                itemList.add(category);
                itemList.addAll(category.list);
            }
            adapter.notifyDataSetChanged();
        } catch (Throwable e) {
            Log.logException(e);
        }
    }

    public void initViews(View rootView) {
        mTitleView = (CustomWebTitleView) rootView.findViewById(R.id.title);
        topLayout = (FrameLayout) rootView.findViewById(R.id.topLayout);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.pull_refresh_scrollview);
        // Both messages are posted back to back, so the spinner stops as soon as the reload
        // starts, not when it finishes.
        refreshLayout.setOnRefreshListener(() -> {
            uiHandler.sendEmptyMessage(MSG_RELOAD);
            uiHandler.sendEmptyMessage(MSG_STOP_REFRESH);
        });
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv);
        // The grid has 12 columns. View type 3 takes 4 spans (three per row), type 5 takes 3 spans
        // (four per row), and every other type takes the full row.
        GridLayoutManager manager = new GridLayoutManager(activity, 12);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (adapter.getItemViewType(position)) {
                    case 3:
                        return 4;
                    case 5:
                        return 3;

                    default:
                        return 12;
                }
            }
        });

        recyclerView.setLayoutManager(manager);

        // The adapter holds the itemList reference itself, so later rebuilds show up after
        // notifyDataSetChanged.
        adapter = new PersonAppCenterAdapter(activity, itemList);
        adapter.appController = dataManager;
        adapter.onFavoriteListener = new PersonAppCenterAdapter.OnFavoriteListener() {
            @Override
            public void onResult(boolean requestResult) {
                if (requestResult) {
                    // After a successful change, this reloads from the cache without forcing a
                    // sync.
                    reloadAll(false);
                    toastToMessage(R.string.delete_app_seccess);
                } else {
                    toastToMessage(R.string.delete_app_fail);

                }
            }
        };
        adapter.refreshData();
        recyclerView.setAdapter(adapter);

        mTitleView.setRightViewOfRightLLVisible(false);

        setTitleSkinEnable();
        initExtraViews(rootView);
    }

    private void initExtraViews(View rootView) {

    }

    @Override
    public void onAppNotiChanged(String appId) {
        // Only apps already present in notiMap trigger a recount.
        if (notiMap.containsKey(appId)) {
            refreshNotiNums();
        }
    }

    // Back goes to the launcher instead of leaving this screen. Returning true consumes the key.
    public boolean handleBackKey(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppUtil.goToLauncher(activity);
            return true;
        }

        return false;
    }

    @Override
    public void finishNoti(String name) {
        super.finishNoti(name);
        if ("Oncon_MyPersonApp_Changed".equals(name)) {
            // A sync has just ended. A failed one leaves the cache stale, so loadData would start
            // it again at once; the cached list is only reloaded.
            refreshAppList();
            AppListSyncHelper.syncAll(false);
            hideProgressDialog();
        } else if ("ONCON_MYAPP_CHANGEED".equals(name)) {
            reloadAll(false);
            hideProgressDialog();
        }
        if ("ONCON_MYENTER_CHANGEED".equals(name)) {
            if (null != adapter) {
                adapter.refreshData();
            }
            updateTitle();
            uiHandler.sendEmptyMessage(MSG_RELOAD);
        }
        if ("ONCON_NOTI_DIALOG".equals(name)) {
            if (null != adapter) {
                adapter.refreshData();
            }
        }
    }

    // Called once, on first inflation. It routes the local notifications into finishNoti, wires
    // the title-bar clicks, watches package installs and removals, and joins the app-noti
    // listeners. onDestroy undoes each of these.
    public void registerReceivers() {
        appReceiver = new OnNotiReceiver();
        appReceiver.addNotiListener("ONCON_MYAPP_CHANGEED", this);
        appReceiver.addNotiListener("Oncon_MyPersonApp_Changed", this);
        IntentFilter appIf = new IntentFilter("ONCON_MYAPP_CHANGEED");
        appIf.addAction("Oncon_MyPersonApp_Changed");
        AppUtil.registerLocalReceiver(activity, appReceiver, appIf);

        enterpriseReceiver = new OnNotiReceiver();
        enterpriseReceiver
                .addNotiListener("ONCON_MYENTER_CHANGEED", this);
        IntentFilter enterpriseIf = new IntentFilter(
                "ONCON_MYENTER_CHANGEED");
        AppUtil.registerLocalReceiver(activity, enterpriseReceiver, enterpriseIf);

        companyReceiver = new OnNotiReceiver();
        companyReceiver.addNotiListener("ONCON_MYCOMMANY_CHANGEED", this);
        IntentFilter companyIf = new IntentFilter(
                "ONCON_MYCOMMANY_CHANGEED");
        AppUtil.registerLocalReceiver(activity, companyReceiver, companyIf);

        notiDialogReceiver = new OnNotiReceiver();
        notiDialogReceiver
                .addNotiListener("ONCON_NOTI_DIALOG", this);
        IntentFilter notiDialogIf = new IntentFilter(
                "ONCON_NOTI_DIALOG");
        AppUtil.registerLocalReceiver(activity, notiDialogReceiver, notiDialogIf);

        rootView.findViewById(R.id.yxTitle_Left_LL_RL).setOnClickListener(this);
        rootView.findViewById(R.id.yxTitle_Left_LL_TV).setOnClickListener(this);
        rootView.findViewById(R.id.yxTitle_Right_LL_RLRight).setOnClickListener(this);
        rootView.findViewById(R.id.yxTitle_Left_LL).setOnClickListener(this);

        packageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // substring(8) drops the 8-character "package:" prefix of the data URI.
                String packageName = intent.getDataString().substring(8);
                if (intent.getAction().equals(
                        "android.intent.action.PACKAGE_ADDED")) {
                    refreshNewVersions();
                }
                if (intent.getAction().equals(
                        "android.intent.action.PACKAGE_REMOVED")) {
                    refreshNewVersions();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter(
                "android.intent.action.PACKAGE_ADDED");
        intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        // Package broadcasts carry a package: URI, so the filter matches them only when this data
        // scheme is declared.
        intentFilter.addDataScheme("package");
        activity.registerReceiver(packageReceiver, intentFilter);

        MyApplication.getInstance().addListener("LISTENER_APP_NOTI", this);
    }

    // Loads the local list first, then syncs the app lists with the same force flag.
    public void reloadAll(boolean forceSync) {
        loadData(forceSync);
        AppListSyncHelper.syncAll(forceSync);
    }

    @Override
    public void onAppNotiUpdated(String appId, String jsonString) {
        PersonAppNotiData notiData = PersonAppNotiData.parse(appId,
                jsonString);
        // A recount is skipped only when the app is already known and its count is unchanged.
        HashMap<String, PersonAppNotiData> currentMap = notiMap;
        if (currentMap.containsKey(appId)
                && currentMap.get(appId).num == notiData.num) {
            return;
        } else {
            refreshNotiNums();
        }
    }

    @Override
    public void onRefreshRequested() {
        uiHandler.sendEmptyMessage(MSG_REFRESH_DATA);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.yxTitle_Right_LL_RLRight) {
            if (!AppSettings.scanMenuEnabled) {
                DeviceUtils.openCaptureScan(activity);
            } else {
                showPopupMenu();
            }
        } else if (v.getId() == R.id.yxTitle_Left_LL_RL) {
            activity.finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView survives view recreation. On later calls it is detached from its old parent and
        // reused, so setup, receivers and the first load run only once per fragment instance.
        if (rootView != null) {
            ViewGroup vg = (ViewGroup) rootView.getParent();
            if (vg != null) {
                vg.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.activity_app_centre, container, false);
            activity = (FragmentBaseActivity) getActivity();
            dataManager = new AppController(activity);

            initViews(rootView);
            reloadAll(false);
            registerReceivers();
            updateTitle();
        }
        // Checked on every call. PersonAppCenterFragmentActivity sets this extra to show a back
        // icon.
        if (activity.getIntent() != null && activity.getIntent().getBooleanExtra("needBack", false)) {
            mTitleView.setLeftViewOfLeftLL(R.drawable.ic_back);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        // A Throwable from any step skips the steps after it.
        try {
            super.onDestroy();
            if (appReceiver != null) {
                AppUtil.unregisterLocalReceiver(activity, appReceiver);
            }
            if (enterpriseReceiver != null) {
                AppUtil.unregisterLocalReceiver(activity, enterpriseReceiver);
            }
            if (companyReceiver != null) {
                AppUtil.unregisterLocalReceiver(activity, companyReceiver);
            }
            if (notiDialogReceiver != null) {
                AppUtil.unregisterLocalReceiver(activity, notiDialogReceiver);
            }
            MyApplication.getInstance().removeListener("LISTENER_APP_NOTI", this);
            if (packageReceiver != null) {
                activity.unregisterReceiver(packageReceiver);
            }
            topLayout.removeAllViews();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        visible = !hidden;
    }

    @Override
    public void onPause() {
        super.onPause();
        visible = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        visible = true;
        AnalyticsAgent.setCurrentPage(AnalyticsEvent.PAGE_APP_CENTER);
        AnalyticsAgent.onEvent(MyApplication.getInstance(), AnalyticsEvent.EVENT_APP_CENTER, null, null);
        showNoEnterAccountPromptView();
    }

    @Override
    public void showNoEnterAccountPromptView() {
        // The flag stops re-entry. Any existing prompt is removed first so that at most one is
        // attached. When the user's role can't act, the prompt is overlaid and refresh, the list,
        // item clicks and both title-bar sides are disabled.
        if (promptUpdating.compareAndSet(false, true)) {
            for (int i = 0; i < topLayout.getChildCount(); i++) {
                View v = topLayout.getChildAt(i);
                if (v instanceof NoEnterAccountPromptView) {
                    topLayout.removeView(v);
                }
            }
            if (canDealByUserRole()) {
                refreshLayout.setEnabled(true);
                recyclerView.setEnabled(true);
                adapter.itemClickEnabled = true;
                mTitleView.rightLayout.setEnabled(true);
                mTitleView.leftLayout.setEnabled(true);
            } else {
                if (noAccountPromptView == null) {
                    noAccountPromptView = new NoEnterAccountPromptView(activity);
                }
                topLayout.addView(noAccountPromptView);
                refreshLayout.setEnabled(false);
                recyclerView.setEnabled(false);
                adapter.itemClickEnabled = false;
                mTitleView.rightLayout.setEnabled(false);
                mTitleView.leftLayout.setEnabled(false);
            }
            promptUpdating.set(false);
        }
    }

    private class PersonAppCenterHandler extends Handler {
        /**
         * The fragment is held weakly, but some cases below use the outer fragment's fields
         * directly.
         */
        WeakReference<PersonAppCenterFragment> fragmentRef;

        PersonAppCenterHandler(PersonAppCenterFragment fg) {
            fragmentRef = new WeakReference<>(fg);
        }

        @Override
        public void handleMessage(Message msg) {
            PersonAppCenterFragment fg = fragmentRef.get();
            if (fg == null) {
                return;
            }
            switch (msg.what) {
                case MSG_AUDIT_CHECK:
                    ApiResult rs = (ApiResult) msg.obj;
                    try {
                        // This acts only on status "0" with audit "2". Flag "1" records that the
                        // service is opened. Flag "0" opens the opening screen, but only for an
                        // admin ("isadmin" is "1").
                        if ("0".equals(rs.getStatus())) {
                            JSONObject data = (JSONObject) rs.getData();
                            if (data != null && data.has("audit")
                                    && "2".equals(data.getString("audit"))) {
                                if (data.has("flag")) {
                                    if ("1".equals(data.getString("flag"))) {
                                        MyApplication.getInstance().settings
                                                .setEnterOpen(true);
                                    } else if ("0".equals(data.getString("flag"))) {
                                        if (data.has("isadmin") && "1".equals(data.getString("isadmin"))) {
                                            Intent intent = new Intent(fg.activity, EnterpriseBusiOpenActivity.class);
                                            fg.activity.startActivity(intent);
                                        }
                                    }
                                }
                                break;
                            }
                        }
                    } catch (Exception e) {
                        Log.logException(e);
                    }
                    break;
                case MSG_REFRESH_DATA:
                    fg.refreshAppList();
                    break;
                case MSG_STOP_REFRESH:
                    refreshLayout.setRefreshing(false);
                    break;
                case MSG_RELOAD:
                    reloadAll(true);
                    break;
                case MSG_ADD_MANAGE_ITEM:
                    // Inserts the management entry once: after the org entry when that entry is
                    // present (index 1), otherwise at the top.
                    if (!itemList.contains(activity.getString(R.string.my_appcenter_item_mng))) {
                        int idx = itemList.contains(activity.getString(R.string.my_appcenter_item_org)) ? 1 : 0;
                        itemList.add(idx, activity.getString(R.string.my_appcenter_item_mng));
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case MSG_NOTIFY_CHANGED:
                    adapter.notifyDataSetChanged();
                    break;
                case MSG_UPDATE_LIST:
                    rebuildItemList();
                    break;
            }
        }
    }
}
