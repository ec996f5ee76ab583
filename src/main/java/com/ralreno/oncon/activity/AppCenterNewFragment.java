/*
 * Shows an app center screen with a fixed row of three built-in top apps, a grid of the user's
 * apps grouped by category with notification badges, and a bar naming the current organization. On
 * first view creation it reads the organization from settings. For apps, classes and ads it
 * compares each stored update time against a one-day limit and either reads local data or starts a
 * remote sync. Worker threads do the network and package-manager work and hand results back
 * through two Handlers: FragmentHandler for app-list, organization and refresh-completion
 * messages, and UiHandler for class and ad results and for package install and remove events.
 * Local broadcasts, application listeners and system broadcasts feed changes in, and onDestroy
 * unregisters them.
 */
package com.ralreno.oncon.activity;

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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.analytics.AnalyticsAgent;
import com.ralreno.core.util.AnalyticsEvent;
import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.DateUtils;
import com.ralreno.core.util.DeviceUtils;
import com.ralreno.core.util.EmojiResolver;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.connections.widget.pulltorefresh.PullToRefreshBase;
import com.ralreno.oncon.activity.connections.widget.pulltorefresh.PullToRefreshScrollView;
import com.ralreno.oncon.activity.enterprise.EnterpriseBusiOpenActivity;
import com.ralreno.oncon.adapter.TopAppAdapter;
import com.ralreno.oncon.adapter.MyAppAdapter;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.controller.AppDataSync;
import com.ralreno.oncon.controller.CompanyListSync;
import com.ralreno.oncon.controller.AppListSyncHelper;
import com.ralreno.oncon.controller.AppController;
import com.ralreno.oncon.data.AppAdData;
import com.ralreno.oncon.data.AppClassData;
import com.ralreno.oncon.data.CompanyData;
import com.ralreno.oncon.data.PersonAppCategoryData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.data.PersonAppNotiData;
import com.ralreno.oncon.receiver.OnNotiReceiver;
import com.ralreno.oncon.widget.CustomWebTitleView;
import com.ralreno.oncon.widget.MyAppSticklyGridHeadersView;
import com.ralreno.oncon.widget.AppClassItemView;
import com.ralreno.oncon.widget.ActionPopup;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import unnamed.ApiConstants;
import unnamed.ApiResult;
import unnamed.AppDataStore;
import unnamed.AppNoticeListener;
import unnamed.CompanyCache;
import unnamed.ContactApi;
import unnamed.SyncListener;
import unnamed.UserSession;

/**
 * The fragment is the listener for app notices, grid item clicks and company-list sync results,
 * and its onClick overrides one from BaseFragment, which is why views in this class can pass this
 * as their click listener.
 */
@SuppressLint({ "HandlerLeak", "SimpleDateFormat", "InflateParams", })
public class AppCenterNewFragment extends BaseFragment implements AppNoticeListener, AdapterView.OnItemClickListener, SyncListener {

    // Set once in onCreateView by casting getActivity(). It is then used as the Context
    // everywhere, including inside worker threads.
    private FragmentBaseActivity activity;

    // Inflated on the first onCreateView only and kept afterwards; later calls detach it from its
    // old parent and return the same view tree.
    private View rootView;
    private PullToRefreshScrollView refreshScrollView;

    // Normalized enter code read in refreshOrg. loadAppsByCache uses it as the key for the stored
    // fresh-app time and compares it with "9999".
    private String orgId;
    private String orgName;

    private ImageView logoView;
    private AppController appController;

    private TopAppAdapter topAppAdapter;
    private LinearLayout topLayout;
    private RecyclerView topAppRecycler;

    private MyAppSticklyGridHeadersView myAppGrid;
    private MyAppAdapter myAppAdapter;
    // Cleared and refilled in place by reloadMyApps rather than replaced, so the list object
    // handed to MyAppAdapter on first build stays the one this fragment updates.
    private List<Object> appItems = new ArrayList<>();
    // Its size feeds the grid height in refreshMyAppGrid, so it must be filled before that method
    // runs.
    private ArrayList<PersonAppCategoryData> categories = new ArrayList<>();
    // Keyed by app id. The notice callbacks edit single entries, and reloadMyApps replaces the
    // whole contents from appController.
    private HashMap<String, PersonAppNotiData> notiMap = new HashMap<String, PersonAppNotiData>();
    private TextView hintView;

    private LinearLayout appClassLayout;
    // Written by the class-fetch worker thread and by the cached branch of fetchClassesIfNeeded.
    private ArrayList<AppClassData> appClasses = new ArrayList<AppClassData>();
    // Written by the ad-fetch worker thread and by the cached branch of fetchAdsIfNeeded.
    private ArrayList<AppAdData> appAds = new ArrayList<>();

    private AppDataStore dataStore;

    // Refilled on handler's thread by loadInstalledPackages and passed to MyAppAdapter when the
    // adapter is built.
    private List<PackageInfo> installedPackages = new ArrayList<>();

    private ActionPopup popupMenu;

    private CompanyCache companyStore;

    // The most recent package-scan thread; it is kept only so loadInstalledPackages can tell
    // whether a scan is still alive.
    private Thread dataThread;

    // A FragmentHandler message whose obj carries the ApiResult to inspect.
    private static final int MSG_CLASSES = 1;

    private BroadcastReceiver packageReceiver;

    // Set true in onResume, false in onPause, and to the inverse of the hidden flag in
    // onHiddenChanged; loadAppsByCache also clears it before a stale reload.
    private boolean userVisible = false;
    // Set by pull-to-refresh and consumed by onSyncFinished, so company syncs started elsewhere do
    // not force a reload.
    private boolean needRefresh = false;

    // Bound to the looper of the thread that constructs the fragment. Before handling a message it
    // looks the fragment up through a weak reference and returns if that reference is gone.
    private FragmentHandler handler = new FragmentHandler(this);
    // Receives class and ad fetch results and package install and remove events.
    private UiHandler uiHandler = new UiHandler();

    // The class flag is claimed through the synchronized beginLoadingClasses and released under
    // the fragment's lock. The ad flag is checked and set directly inside the ad worker thread.
    private boolean loadingAds = false;
    private boolean loadingClasses = false;

    // Holds the three fixed entries built by loadLocalTopApps; TopAppAdapter is given this list.
    private List<PersonAppData> topApps = new ArrayList<>();

    // What-codes for FragmentHandler. Their values overlap the UiHandler codes further down, which
    // is harmless because each handler switches only on its own set.
    private static final int MSG_NO_COMPANY = 3;
    private static final int MSG_REFRESH_APPS = 4;
    private static final int MSG_REFRESH_DONE = 7;
    private static final int MSG_RELOAD_ORG = 8;
    private static final int MSG_REBUILD_GRID = 9;

    // Makes the pull-to-refresh area visible and sets the centre title. The title comes from the
    // stored "appstore" preference value, or from R.string.appstore when that value is empty.
    private void updateTitle() {
        refreshScrollView.setVisibility(View.VISIBLE);
        String titleStr = EmojiResolver.getPrefValue(activity, "appstore");
        if (TextUtils.isEmpty(titleStr)) {
            titleStr = getString(R.string.appstore);
        }

        mTitleView.setYxTitleCenterTxt(titleStr);
        mTitleView.setLeftViewImgOfLeftLLVisible(false);

    }

    // With sync true it always starts a full reload with a progress dialog. Otherwise it checks
    // the stored fresh-app time for orgId. When no time is stored it starts a reload with a
    // dialog, unless orgId is "9999" and allowSpecialOrg is off, in which case nothing is loaded.
    // When the time is stale or unreadable it redraws from local data, rescans packages and starts
    // a reload without a dialog. When the time is recent it only redraws, rescans and rechecks the
    // class permission.
    private void loadAppsByCache(boolean sync) {
        if (sync) {
            reloadAll(true);
        } else {
            String orgTime = MyApplication.getInstance().settings.getFreshAppTime(orgId);
            if (StringUtils.isEmpty(orgTime)) {
                // For orgId "9999" without allowSpecialOrg, this branch loads and syncs nothing.
                if ("9999".equals(orgId) && !AppSettings.allowSpecialOrg) {

                } else {
                    reloadAll(true);
                }
            } else {
                if (!StringUtils.isEmpty(orgTime)) {
                    Date start = null;
                    Date end = new Date();
                    // The stored time must match this pattern. A parse failure leaves start null,
                    // and the check below then counts the data as stale.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        start = sdf.parse(orgTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // 86,400,000 ms is one day. Stored data 25 hours old gives a gap of 90,000,000
                    // ms, so it is reloaded. Data exactly 24 hours old is not greater than the
                    // limit and counts as fresh.
                    if (start == null || end.getTime() - start.getTime() > 86400000) {
                        // The grid is redrawn from local data first, so the cached list shows
                        // while the sync runs.
                        handler.sendEmptyMessage(MSG_REFRESH_APPS);
                        loadInstalledPackages();

                        userVisible = false;
                        // Passing false keeps the progress dialog hidden for this background
                        // refresh.
                        reloadAll(false);
                    } else {
                        // The fresh path does not sync apps, but it still rechecks whether the
                        // class layout may be shown.
                        refreshPermissionLayout();
                        handler.sendEmptyMessage(MSG_REFRESH_APPS);
                        loadInstalledPackages();
                    }
                }
            }
        }
    }

    // Looks up the views, wires pull-to-refresh, builds the top-app row and picks the right title
    // icon. It needs appController to exist already, because TopAppAdapter is constructed with it.
    public void initViews(View view) {
        mTitleView = (CustomWebTitleView) view.findViewById(R.id.title);
        topLayout = view.findViewById(R.id.topLayout);
        refreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pull_refresh_scrollview);

        orgNameView = (TextView) view.findViewById(R.id.appcentre_org_name);
        appClassLayout = (LinearLayout) view.findViewById(R.id.app_class_layout);
        refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The flag is set before the sync starts so that onSyncFinished treats the result as
                // a user refresh.
                needRefresh = true;

                // onSyncFinished later posts MSG_REFRESH_DONE, which ends the pull animation
                // whatever the result.
                CompanyListSync.startSync();
            }
        });

        myAppGrid = (MyAppSticklyGridHeadersView) view.findViewById(R.id.myapp);

        topAppRecycler = view.findViewById(R.id.topapp);
        // Three columns, matching the three entries that loadLocalTopApps creates.
        topAppRecycler.setLayoutManager(new GridLayoutManager(getContext(), 3));

        // topApps must be filled before the adapter is built from it.
        loadLocalTopApps();

        topAppAdapter = new TopAppAdapter(activity, appController, topApps);
        topAppRecycler.setAdapter(topAppAdapter);
        // The right button is shown only when rightViewEnabled is set. Its icon follows
        // nfcEnabled, the same flag onClick uses to choose between the scanner and the popup menu.
        if (AppSettings.rightViewEnabled) {
            mTitleView.setRightViewOfRightLLVisible(true);
            if (AppSettings.nfcEnabled) {
                mTitleView.setRightViewOfRightLL(R.drawable.ic_nfc);
            } else {
                mTitleView.setRightViewOfRightLL(R.drawable.ic_app_center);
            }
        } else {
            mTitleView.setRightViewOfRightLLVisible(false);
        }

        setTitleSkinEnable();
        initHeaderViews(view);
    }

    // Builds a 1-pixel-wide, full-height view coloured with list_division, for use as a vertical
    // separator.
    private View createDividerView() {
        View view = new View(activity);
        ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(p);
        view.setBackgroundResource(R.color.list_division);
        return view;
    }

    private void initHeaderViews(View view) {
    }

    // Uses the same one-day rule as loadAppsByCache, keyed on the stored ad update time. If the
    // time is fresh it copies the cached ads from dataStore; if it is missing, unreadable or older
    // than a day it fetches from the server. Passing sync true always fetches.
    public void fetchAdsIfNeeded(boolean sync) {
        if (sync) {
            fetchAdsRemote();
        } else {
            String time = dataStore.getAppAdUpdateTime();
            if (StringUtils.isEmpty(time)) {
                fetchAdsRemote();
            } else {
                if (!StringUtils.isEmpty(time)) {
                    Date start = null;
                    Date end = new Date();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        start = sdf.parse(time);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // A gap of more than 86,400,000 ms (one day), or a time that failed to parse,
                    // counts as stale.
                    if (start == null || end.getTime() - start.getTime() > 86400000) {
                        fetchAdsRemote();
                    } else {
                        appAds.clear();
                        appAds.addAll(dataStore.getAppAds());
                        onAdsLoaded();
                    }
                }
            }
        }
    }

    private void onAdsLoaded() {

    }

    // Runs only when classesEnabled is set. A worker thread claims the loading flag, calls the
    // server, and on code "0" with a non-empty list replaces appClasses and saves each entry to
    // dataStore. A thread that finds a fetch already running does nothing.
    private void fetchClassesRemote() {
        if (AppSettings.classesEnabled) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean started = false;
                    try {
                        // The assignment records whether this thread owns the flag, so the outer
                        // finally releases it only when this thread claimed it.
                        if (!(started = beginLoadingClasses())) {

                        } else {
                            loadingClasses = true;
                            ApiConstants api = new ApiConstants(activity);
                            ApiResult apiResult = api.fetchClasses();
                            // "0" is the success code. Any other code posts no message, so
                            // onClassesLoaded is not called.
                            if ("0".equals(apiResult.getCode())) {
                                try {
                                    // A null or empty list leaves the previous appClasses
                                    // untouched.
                                    if (apiResult.getData() != null && ((ArrayList<AppClassData>) apiResult.getData()).size() > 0) {
                                        appClasses.clear();
                                        appClasses.addAll((ArrayList<AppClassData>) apiResult.getData());
                                        for (AppClassData data : appClasses) {
                                            dataStore.saveAppClass(data);
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.w(AppSettings.LOG_TAG, e.getMessage(), e);
                                } finally {
                                    // Posted from finally, so the UI is told the fetch ended even
                                    // when casting or saving threw.
                                    if (uiHandler != null) {
                                        Message msg = uiHandler.obtainMessage(MSG_CLASSES_OK);
                                        msg.sendToTarget();
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.w(AppSettings.LOG_TAG, e.getMessage(), e);
                    } finally {
                        if (started) {
                            // The flag is released under the same lock beginLoadingClasses takes,
                            // so a new fetch can start only after this one is fully done.
                            synchronized (AppCenterNewFragment.this) {
                                loadingClasses = false;
                            }
                        }
                    }
                }
            }).start();
        }
    }

    // An atomic test-and-set on the fragment's monitor. It returns true only for the caller that
    // moves the flag from false to true.
    private synchronized boolean beginLoadingClasses() {
        if (loadingClasses) {
            return false;
        }
        loadingClasses = true;
        return true;
    }

    // Runs only when adsEnabled is set. A worker thread fetches ads for the current enter code. On
    // code "0" with a non-empty list it clears the stored ads and saves the new set, so the store
    // holds only the latest list, then posts MSG_ADS_OK. Any other code posts MSG_ADS_FAIL.
    private void fetchAdsRemote() {
        if (AppSettings.adsEnabled) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A fetch already marked running makes this call do nothing, but the
                        // finally below still clears the flag.
                        if (loadingAds) {

                        } else {
                            loadingAds = true;
                            ApiConstants api = new ApiConstants(activity);
                            ApiResult apiResult = api.fetchAds(MyApplication.getInstance().settings.getEnterCode(), "100");
                            if ("0".equals(apiResult.getCode())) {
                                try {
                                    if (apiResult.getData() != null && ((ArrayList<AppAdData>) apiResult.getData()).size() > 0) {
                                        appAds.clear();
                                        appAds.addAll((ArrayList<AppAdData>) apiResult.getData());
                                        // Stored ads are deleted only after a non-empty list has
                                        // arrived, so a failed or empty answer keeps the old ads.
                                        dataStore.deleteAppAds();
                                        for (AppAdData data : appAds) {
                                            dataStore.saveAppAd(data);
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.w(AppSettings.LOG_TAG, e.getMessage(), e);
                                } finally {
                                    if (uiHandler != null) {
                                        Message msg = uiHandler.obtainMessage(MSG_ADS_OK);
                                        msg.sendToTarget();
                                    }
                                }
                            } else {
                                if (uiHandler != null) {
                                    Message msg = uiHandler.obtainMessage(MSG_ADS_FAIL);
                                    msg.sendToTarget();
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.w(AppSettings.LOG_TAG, e.getMessage(), e);
                    } finally {
                        // Runs on every exit path, including the one where this thread found a
                        // fetch already running.
                        loadingAds = false;
                    }
                }
            }).start();
        }
    }

    // The back key sends the user to the launcher instead of popping this screen, and returns true
    // to consume the event; every other key returns false.
    public boolean handleBackKey(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppUtil.goToLauncher(activity);
            return true;
        }

        return false;
    }

    // Each item is a quarter of screenWidth wide, so four fit across a row. Clicks go to this
    // fragment's onClick.
    private LinearLayout buildClassItem(AppClassData classData, int tag) {
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(screenWidth / 4, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout itemLayout = new LinearLayout(activity);
        itemLayout.setLayoutParams(itemParams);
        itemLayout.setGravity(Gravity.CENTER);
        itemLayout.setBackgroundResource(R.drawable.app_item_bg);
        itemLayout.setOnClickListener(this);
        AppClassItemView itemView = new AppClassItemView(classData, activity);
        itemLayout.addView(itemView);
        return itemLayout;
    }

    // Registers four local receivers, one per action string, and all forward to this fragment's
    // notice callbacks. It also wires the click targets, a system receiver for package changes,
    // two application listeners and the time receiver. It reads rootView, so it must run after the
    // view is inflated; onDestroy reverses these registrations.
    public void registerNotiReceivers() {
        appNotiReceiver = new OnNotiReceiver();
        appNotiReceiver.bindListener("ONCON_MYAPP_CHANGEED", this);
        IntentFilter filter = new IntentFilter("ONCON_MYAPP_CHANGEED");
        AppUtil.registerLocalReceiver(activity, appNotiReceiver, filter);

        enterNotiReceiver = new OnNotiReceiver();
        enterNotiReceiver.bindListener("ONCON_MYENTER_CHANGEED", this);
        IntentFilter filter1 = new IntentFilter("ONCON_MYENTER_CHANGEED");
        AppUtil.registerLocalReceiver(activity, enterNotiReceiver, filter1);

        companyNotiReceiver = new OnNotiReceiver();
        companyNotiReceiver.bindListener("ONCON_MYCOMMANY_CHANGEED", this);
        IntentFilter filter2 = new IntentFilter("ONCON_MYCOMMANY_CHANGEED");
        AppUtil.registerLocalReceiver(activity, companyNotiReceiver, filter2);

        dialogNotiReceiver = new OnNotiReceiver();
        dialogNotiReceiver.bindListener("ONCON_NOTI_DIALOG", this);
        IntentFilter filter3 = new IntentFilter("ONCON_NOTI_DIALOG");
        AppUtil.registerLocalReceiver(activity, dialogNotiReceiver, filter3);

        // Every title and action view below routes its click to onClick, which tells them apart by
        // view id.
        rootView.findViewById(R.id.yxTitle_Left_LL_RL).setOnClickListener(this);
        rootView.findViewById(R.id.yxTitle_Left_LL_TV).setOnClickListener(this);
        rootView.findViewById(R.id.yxTitle_Right_LL_RLRight).setOnClickListener(this);
        rootView.findViewById(R.id.appcentre_org_name_layout).setOnClickListener(this);
        rootView.findViewById(R.id.yxTitle_Left_LL).setOnClickListener(this);
        rootView.findViewById(R.id.add_app).setOnClickListener(this);
        rootView.findViewById(R.id.app_add).setOnClickListener(this);
        rootView.findViewById(R.id.app_manage).setOnClickListener(this);

        // Package broadcasts arrive on the main thread; this receiver only forwards them to
        // uiHandler.
        packageReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // strip the "package:" prefix of the data URI
                String package_name = intent.getDataString().substring(8);
                // Both branches hand the package name to uiHandler. Its handler ignores the name
                // and rescans every installed package.
                if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                    uiHandler.obtainMessage(MSG_PACKAGE_ADDED, package_name).sendToTarget();
                }
                if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                    uiHandler.obtainMessage(MSG_PACKAGE_REMOVED, package_name).sendToTarget();
                }
            }
        };
        IntentFilter filter4 = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter4.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a "package:" data URI, so without this data scheme the filter
        // would match none of them.
        filter4.addDataScheme("package");
        // Registered on the activity rather than locally, because package broadcasts come from the
        // system.
        activity.registerReceiver(packageReceiver, filter4);

        // These string keys must match the ones passed to removeListener in onDestroy.
        MyApplication.getInstance().addListener("LISTENER_SYNC_COMPANYLIST", this);
        MyApplication.getInstance().addListener("LISTENER_APP_NOTI", this);

        registerTimeReceiver();
    }

    // At most one package scan runs at a time. A request made while a scan is alive is dropped,
    // not queued. The list is read on the worker thread and refilled on handler's thread, and the
    // grid rebuild is then posted to handler.
    private void loadInstalledPackages() {
        // getState reports TERMINATED only after run has returned, so a new scan can start while
        // the last one's posted work is still queued.
        if (dataThread == null || dataThread.getState() == Thread.State.TERMINATED) {
            dataThread = new Thread() {
                @Override
                public void run() {
                    try {
                        // Reading the package list happens on this worker thread, keeping it off
                        // the main thread.
                        final List<PackageInfo> packages = appController.getInstalledPackages();
                        // The posted Runnable and MSG_REBUILD_GRID go to the same handler queue in
                        // that order, so the grid rebuild always sees the refilled list.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                installedPackages.clear();
                                installedPackages.addAll(packages);
                            }
                        });
                        handler.sendEmptyMessage(MSG_REBUILD_GRID);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            dataThread.start();
        }
    }

    // Hides the class layout first and shows it again only if the server reports "permissioned" as
    // "true". Any failure, or a disabled permissionCheckEnabled, leaves the layout hidden. The
    // query runs on a worker thread and the visibility change runs through runOnUiThread.
    private void refreshPermissionLayout() {
        if (rootView != null && rootView.findViewById(R.id.app_class_layout) != null) {
            rootView.findViewById(R.id.app_class_layout).setVisibility(View.GONE);
        }

        if (AppSettings.permissionCheckEnabled) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        ContactApi contactApi = new ContactApi(activity);
                        final ApiResult apiResult = contactApi.queryPermission(activity.getPackageName(), MyApplication.getInstance().settings.getEnterCode());
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (apiResult.isSuccess()) {
                                        JSONObject object = (JSONObject) apiResult.getData();
                                        // org.json's getString turns a JSON boolean true into
                                        // "true", so both a boolean and a string value pass this
                                        // check.
                                        if (object.has("permissioned") && !object.isNull("permissioned") && "true".equals(object.getString("permissioned"))) {
                                            rootView.findViewById(R.id.app_class_layout).setVisibility(View.VISIBLE);
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });
                    } catch (Throwable e) {
                        Log.logMessage(AppSettings.LOG_TAG, e.getMessage());
                    }
                }
            }.start();
        }
    }

    // Reads the normalized enter code and name from settings, sets the organization bar, then
    // loads all data. With an empty name, or orgId "9999" without allowSpecialOrg, the bar shows
    // company_null text. Otherwise the bar is hidden when exactly one company is cached and shows
    // the name when there are more. A null cached list leaves the bar's visibility as it was.
    public void refreshOrg(boolean sync) {
        orgId = StringUtils.normalize(MyApplication.getInstance().settings.getEnterCode());
        orgName = StringUtils.normalize(MyApplication.getInstance().settings.getEnterName());
        if (StringUtils.isEmpty(orgName) || ("9999".equals(orgId) && !AppSettings.allowSpecialOrg)) {
            if ("9999".equals(orgId) && !AppSettings.allowSpecialOrg) {
                rootView.findViewById(R.id.appcentre_org_name_layout).setVisibility(View.VISIBLE);
                orgNameView.setText(getResources().getString(R.string.company_null));
            } else {
                rootView.findViewById(R.id.appcentre_org_name_layout).setVisibility(View.VISIBLE);
                orgNameView.setText(getResources().getString(R.string.company_null));
            }
        } else {
            ArrayList<CompanyData> dataList = companyStore.getCompanies();
            if (dataList != null) {
                if (dataList.size() == 1) {
                    rootView.findViewById(R.id.appcentre_org_name_layout).setVisibility(View.GONE);
                } else {
                    rootView.findViewById(R.id.appcentre_org_name_layout).setVisibility(View.VISIBLE);
                    orgNameView.setText(orgName);
                }
            }
        }

        // sync true is passed by MSG_RELOAD_ORG and forces remote reloads; the other callers pass
        // false and let the stored timestamps decide.
        loadAllData(sync);
    }

    // Apps, classes and the shared app lists are each loaded in turn; with sync false, the first
    // two may be served from local data.
    private void loadAllData(boolean sync) {
        loadAppsByCache(sync);
        fetchClassesIfNeeded(sync);
        AppListSyncHelper.syncAll(sync);
    }

    // Synchronized on the fragment, the same lock as reloadMyApps, refreshMyAppGrid and
    // beginLoadingClasses. The dialog it may show is hidden in finishNoti when
    // ONCON_MYAPP_CHANGEED arrives.
    private synchronized void reloadAll(boolean showDialog) {

        // The dialog appears only when the caller asks for it and the fragment's user-visible hint
        // is set.
        if (showDialog && getUserVisibleHint()) {
            showProgressDialog(R.string.wait, true);
        }

        AppDataSync.startSync();

        refreshPermissionLayout();
    }

    /**
     * 刷新新服务
     */
    private synchronized void reloadMyApps() {
        // Categories, the notice map and the grouped app list all come from appController, for the
        // current enter code and department id. They are filled in that order before the grid is
        // redrawn, because the grid height depends on the number of categories.
        orgName = StringUtils.normalize(MyApplication.getInstance().settings.getEnterName());
        categories.clear();
        categories.addAll(appController.getAllCategories());

        notiMap.clear();
        notiMap.putAll(appController.getNotiApps());

        appItems.clear();
        appItems.addAll(appController.groupAppsByClass(MyApplication.getInstance().settings.getEnterCode(), MyApplication.getInstance().settings.getDeptId(), null));

        refreshMyAppGrid();
    }

    // The first call builds the adapter over the shared lists and wires its click and delete
    // hooks. Later calls reload the adapter and notify it. Either way the grid is given an
    // explicit height so it lays out at full size inside the pull-to-refresh scroll view.
    private synchronized void refreshMyAppGrid() {
        if (myAppAdapter == null) {

            myAppAdapter = new MyAppAdapter(activity, appItems, categories, notiMap, installedPackages);
            myAppAdapter.deleteListener = new MyAppAdapter.OnDeleteListener() {
                @Override
                public void onDeleteResult(boolean result) {
                    if (result) {
                        // After a successful delete the whole organization view is refreshed with
                        // sync false, so the cached-data path redraws the grid.
                        refreshOrg(false);
                        toastToMessage(R.string.delete_app_seccess);
                    } else {
                        toastToMessage(R.string.delete_app_fail);
                    }
                }
            };

            myAppAdapter.reloadData();
            myAppGrid.setAdapter(myAppAdapter);
            myAppGrid.setOnItemClickListener(myAppAdapter.itemClickListener);
            myAppGrid.setOnItemLongClickListener(myAppAdapter.itemLongClickListener);
        } else {
            myAppAdapter.reloadData();

            myAppAdapter.notifyDataSetChanged();
        }

        ViewGroup.LayoutParams params = myAppGrid.getLayoutParams();
        // Height is rows times item height, plus each category's title height and divider height.
        // For example, 3 rows at 80 px and 2 categories with a 40 px title and a 1 px divider give
        // 3*80 + 2*(40+1) = 322 px.
        params.height = myAppAdapter.getRowCount() * activity.getResources().getDimensionPixelSize(R.dimen.appcenter_item_height) + categories.size()
                * (activity.getResources().getDimensionPixelSize(R.dimen.appcenter_item_title_height) + activity.getResources().getDimensionPixelSize(R.dimen.community_list_divider_w_height));
        myAppGrid.setLayoutParams(params);
    }

    // What-codes for UiHandler, read only by that handler.
    private static final int MSG_CLASSES_OK = 1;
    private static final int MSG_ADS_OK = 2;
    private static final int MSG_ADS_FAIL = 3;
    private static final int MSG_BACK_KEY = 4;
    private static final int MSG_PACKAGE_ADDED = 6;
    private static final int MSG_PACKAGE_REMOVED = 7;

    // Bound to the constructing thread's looper. An ad failure and an ad success both lead to
    // onAdsLoaded, and any package install or removal triggers a fresh scan.
    private class UiHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CLASSES_OK:
                    onClassesLoaded();
                    break;
                case MSG_ADS_FAIL:
                case MSG_ADS_OK:
                    onAdsLoaded();
                    break;
                case MSG_PACKAGE_ADDED:
                case MSG_PACKAGE_REMOVED:
                    loadInstalledPackages();
                    break;
            }
        }
    }

    // Clears topApps and rebuilds the three fixed entries from inline JSON, each given a local
    // drawable id for its logo. The first entry also gets the current day of month as logo text,
    // which is why date and timezone changes rebuild the list.
    private void loadLocalTopApps() {
        topApps.clear();
        PersonAppData data1 = new PersonAppData();
        data1.parseFromJsonString("{\"app_id\":\"yx_appid2020120414525093602\",\"app_name\":\"日历\",\"app_type\":\"web\",\"app_version\":\"1.0.0\",\"app_logo\":\"http://www" +
                ".apps-portal.example/appsImages/AppIcon_yxCalendar.png\",\"app_rel_time\":\"2020-12-04 14:52:51.0\",\"app_author\":\"example-vendor\",\"app_remarks\":\"\"," +
                "\"app_desc_url\":\"\",\"install_url\":\"\",\"load_url\":\"http://meeting.office-cloud.example/calendarApp/portal_manager/index\",\"packagename\":\"\"," +
                "\"transact_key\":\"YOUR_TRANSACT_KEY\",\"comm_param\":\"\",\"app_class1_name\":\"\",\"app_class1_priority\":0," +
                "\"app_class1_code\":\"\",\"app_class2_name\":\"\",\"app_class2_priority\":0,\"app_class2_code\":\"\",\"priority\":0,\"attr_code\":100," +
                "\"attr_name\":\"我的办公\",\"browser\":\"in\"}");
        data1.app_logo_resid = R.drawable.my_appcenter_topapp_cal;
        // Computed when the list is built, so this text changes only when the list is rebuilt.
        data1.app_logo_txt = DateUtils.formatDayOfMonth(new Date());
        topApps.add(data1);

        PersonAppData data2 = new PersonAppData();
        data2.parseFromJsonString("{\"app_id\":\"yx_appid2018122721254041202\",\"app_name\":\"待办\",\"app_type\":\"weex\",\"app_version\":\"1.0.0\",\"app_logo\":\"http://dfs" +
                ".office-cloud.example/group1/M00/00/11/CsoKyVwk06KALDtmAAAI9Tm2Dcg259.png\",\"app_rel_time\":\"2018-12-27 21:25:40.0\",\"app_author\":\"dev-user\"," +
                "\"app_remarks\":\"\",\"app_desc_url\":\"\",\"install_url\":\"\",\"load_url\":\"http://www.apps-portal.example/weexApp/todo/index.js\",\"packagename\":\"\"," +
                "\"transact_key\":\"YOUR_TRANSACT_KEY\",\"comm_param\":\"\",\"app_class1_name\":\"\",\"app_class1_priority\":0,\"app_class1_code\":\"\"," +
                "\"app_class2_name\":\"\",\"app_class2_priority\":0,\"app_class2_code\":\"\",\"priority\":0,\"attr_code\":100,\"attr_name\":\"我的办公\"," +
                "\"browser\":\"in\"}");
        data2.app_logo_resid = R.drawable.my_appcenter_topapp_todo;
        topApps.add(data2);

        PersonAppData data3 = new PersonAppData();
        data3.parseFromJsonString("{\"app_id\":\"yx_appid2018122721273766502\",\"app_name\":\"任务\",\"app_type\":\"weex\",\"app_version\":\"1.0.0\",\"app_logo\":\"http://dfs" +
                ".office-cloud.example/group1/M00/A3/A8/CsoKylwtrZuAcmY6AAAICeh8sW4414.png\",\"app_rel_time\":\"2018-12-27 21:27:37.0\",\"app_author\":\"dev-user\"," +
                "\"app_remarks\":\"\",\"app_desc_url\":\"\",\"install_url\":\"\",\"load_url\":\"http://www.apps-portal.example/weexApp/task/index.js\",\"packagename\":\"\"," +
                "\"transact_key\":\"YOUR_TRANSACT_KEY\",\"comm_param\":\"\",\"app_class1_name\":\"\",\"app_class1_priority\":0,\"app_class1_code\":\"\"," +
                "\"app_class2_name\":\"\",\"app_class2_priority\":0,\"app_class2_code\":\"\",\"priority\":0,\"attr_code\":100,\"attr_name\":\"我的办公\"," +
                "\"browser\":\"in\"}");
        data3.app_logo_resid = R.drawable.my_appcenter_topapp_task;
        topApps.add(data3);
    }

    // Listens for timezone and date changes so the day shown on the first top app stays current.
    private void registerTimeReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        this.getActivity().registerReceiver(timeReceiver, filter);
    }

    private BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            //当日期或时区改变时发出的广播
            if (Intent.ACTION_TIMEZONE_CHANGED.equals(action) || Intent.ACTION_DATE_CHANGED.equalsIgnoreCase(action)) {
                // The list is rebuilt in place, so notifying the existing adapter is enough to
                // redraw it.
                loadLocalTopApps();
                topAppAdapter.notifyDataSetChanged();
            }
        }
    };

    // Undoes the registrations made in registerNotiReceivers. Everything runs inside one try, so
    // an exception from any step is printed and the steps after it are skipped.
    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            if (appNotiReceiver != null) {
                AppUtil.unregisterLocalReceiver(activity, appNotiReceiver);
            }

            if (enterNotiReceiver != null) {
                AppUtil.unregisterLocalReceiver(activity, enterNotiReceiver);
            }

            if (companyNotiReceiver != null) {
                AppUtil.unregisterLocalReceiver(activity, companyNotiReceiver);
            }

            if (dialogNotiReceiver != null) {
                AppUtil.unregisterLocalReceiver(activity, dialogNotiReceiver);
            }

            MyApplication.getInstance().removeListener("LISTENER_APP_NOTI", this);
            MyApplication.getInstance().removeListener("LISTENER_SYNC_COMPANYLIST", this);

            // The package and time receivers were registered on the activity, so they are
            // unregistered there.
            if (packageReceiver != null) {
                activity.unregisterReceiver(packageReceiver);
            }

            if (timeReceiver != null) {
                activity.unregisterReceiver(timeReceiver);
            }

            // Clears the views inside the top layout, which showPopupMenu uses as its anchor.
            topLayout.removeAllViews();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // The first call inflates the layout and sets up state in a fixed order. The activity,
    // controller and per-user stores come first, because initViews, refreshOrg and
    // registerNotiReceivers read them. Then come the views, the organization data, the receivers
    // and the title. Later calls only detach the kept rootView from its old parent so it can be
    // attached again.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.activity_new_app_centre, container, false);
            activity = (FragmentBaseActivity) getActivity();
            appController = new AppController(activity);
            // Both stores are keyed by the current session's username, so cached data is kept per
            // user.
            dataStore = new AppDataStore(UserSession.getInstance().getUsername());

            companyStore = new CompanyCache(UserSession.getInstance().getUsername());

            initViews(rootView);

            refreshOrg(false);
            registerNotiReceivers();

            updateTitle();
        }
        // Checked on every call: when the host intent carries needBack=true, the left title icon
        // becomes a back arrow.
        if (activity.getIntent() != null && activity.getIntent().getBooleanExtra("needBack", false)) {
            mTitleView.setLeftViewOfLeftLL(R.drawable.ic_back);
        }

        return rootView;
    }

    @Override
    public void onNotiRefresh() {
        // Posted through handler so the redraw runs on handler's thread, whichever thread delivers
        // the notice.
        handler.sendEmptyMessage(MSG_REFRESH_APPS);
    }

    @Override
    public void onNotiRemoved(String appid) {
        // A redraw is posted only when the id was actually present.
        if (notiMap.containsKey(appid)) {
            notiMap.remove(appid);
            handler.sendEmptyMessage(MSG_REFRESH_APPS);
        }
    }

    @Override
    public void onNotiChanged(String appid, String appinfo) {
        PersonAppNotiData data = PersonAppNotiData.parse(appid, appinfo);
        // The redraw is skipped when the stored entry has the same num. For example, a stored num
        // of 3 and a new num of 3 change nothing, while a new num of 4 replaces the entry and
        // posts a refresh.
        if (notiMap.containsKey(appid) && notiMap.get(appid).num == data.num) {

        } else {
            notiMap.put(appid, data);
            handler.sendEmptyMessage(MSG_REFRESH_APPS);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    // Dispatches by view id. The right title button opens the scanner, or the popup menu when
    // nfcEnabled is set. The organization bar logs an analytics event and opens
    // ChooseOrganizationActivity. app_add and app_manage open WebViewActivity with their own URLs,
    // and the left title layout finishes the activity.
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.yxTitle_Right_LL_RLRight) {
            if (!AppSettings.nfcEnabled) {
                DeviceUtils.openCaptureScan(activity);
            } else {
                showPopupMenu();
            }
        } else if (v.getId() == R.id.appcentre_org_name_layout) {
            AnalyticsAgent.onEvent(MyApplication.getInstance(), AnalyticsEvent.EVENT_ORG_CLICK, null, null);
            Intent intent = new Intent(activity, ChooseOrganizationActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.add_app) {

        } else if (v.getId() == R.id.yxTitle_Left_LL_RL) {
            activity.finish();
        } else if (v.getId() == R.id.yxTitle_Left_LL_TV) {
        } else if (v.getId() == R.id.app_add) {
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("url", AppSettings.companyLocationUrl);
            startActivity(intent);
        } else if (v.getId() == R.id.app_manage) {
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("url", appController.getAppStoreUrl());
            startActivity(intent);
        }
    }

    // The popup is created once and reused, but its listener is set again on every call. Each
    // choice dismisses the popup after starting its screen.
    private void showPopupMenu() {

        if (popupMenu == null) {
            popupMenu = new ActionPopup(activity);
        }
        popupMenu.setOnActionListener(new ActionPopup.OnActionListener() {

            @Override
            public void onItemSelected(int res) {
                if (res == R.id.scan_TV) {
                    DeviceUtils.openCaptureScan(activity);
                    popupMenu.dismiss();
                } else if (res == R.id.chip_TV) {
                    Intent intent = new Intent(activity, WebViewActivity.class);
                    intent.putExtra("url", AppSettings.nfcUrl);
                    intent.putExtra("title", activity.getResources().getString(R.string.nfc_title));
                    activity.startActivity(intent);
                    popupMenu.dismiss();
                }
            }
        });
        // Anchored on topLayout, which onDestroy clears.
        popupMenu.showAt(topLayout);

    }

    // ONCON_MYAPP_CHANGEED refreshes from cached data and hides the progress dialog started by
    // reloadAll. ONCON_MYENTER_CHANGEED resets the title and posts a reload with sync true.
    // ONCON_NOTI_DIALOG reloads the adapter's data without notifying it.
    @Override
    public void finishNoti(String appid) {
        super.finishNoti(appid);
        if ("ONCON_MYAPP_CHANGEED".equals(appid)) {
            refreshOrg(false);
            hideProgressDialog();
        }

        if ("ONCON_MYENTER_CHANGEED".equals(appid)) {
            updateTitle();
            handler.sendEmptyMessage(MSG_RELOAD_ORG);
        }
        if ("ONCON_NOTI_DIALOG".equals(appid)) {
            if (myAppAdapter != null) {
                myAppAdapter.reloadData();
            }
        }
    }


    private void onClassesLoaded() {

    }

    // Uses the same one-day rule as loadAppsByCache, keyed on the stored class update time. If the
    // time is fresh it copies the cached classes and calls onClassesLoaded directly; otherwise it
    // fetches from the server. Passing sync true always fetches.
    public void fetchClassesIfNeeded(boolean sync) {

        if (sync) {
            fetchClassesRemote();
        } else {
            String time = dataStore.getAppClassUpdateTime();
            if (StringUtils.isEmpty(time)) {
                fetchClassesRemote();
            } else {
                if (!StringUtils.isEmpty(time)) {
                    Date start = null;
                    Date end = new Date();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        start = sdf.parse(time);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // A gap of more than 86,400,000 ms (one day), or a time that failed to parse,
                    // counts as stale.
                    if (start == null || end.getTime() - start.getTime() > 86400000) {
                        fetchClassesRemote();
                    } else {
                        appClasses.clear();
                        appClasses.addAll(dataStore.getAppClasses());
                        onClassesLoaded();
                    }
                }
            }
        }
    }

    // Each message is handled only while the weakly held fragment is still reachable. Some cases
    // reach the outer instance's fields and methods directly rather than going through that
    // reference.
    private class FragmentHandler extends Handler {
        WeakReference<AppCenterNewFragment> fragmentRef;

        FragmentHandler(AppCenterNewFragment fragment) {
            fragmentRef = new WeakReference<AppCenterNewFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            AppCenterNewFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case MSG_CLASSES:
                    ApiResult apiResultClass = (ApiResult) msg.obj;
                    try {
                        // The answer is acted on only for code "0" with audit "2". With flag "1"
                        // the organization is marked open in settings. With flag "0" and isadmin
                        // "1" EnterpriseBusiOpenActivity is started. Every other combination does
                        // nothing.
                        if ("0".equals(apiResultClass.getCode())) {
                            JSONObject obj = (JSONObject) apiResultClass.getData();
                            if (obj != null && obj.has("audit") && "2".equals(obj.getString("audit"))) {
                                if (obj.has("flag")) {
                                    if ("1".equals(obj.getString("flag"))) {
                                        MyApplication.getInstance().settings.setEnterOpen(true);
                                    } else if ("0".equals(obj.getString("flag"))) {
                                        if (obj.has("isadmin")) {
                                            if ("1".equals(obj.getString("isadmin"))) {
                                                fragment.activity.startActivity(new Intent(fragment.activity, EnterpriseBusiOpenActivity.class));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.w(AppSettings.LOG_TAG, e.getMessage(), e);
                    }
                    break;
                case MSG_NO_COMPANY:
                    fragment.activity.toastToMessage(R.string.inexistent_company);
                    break;
                case MSG_REFRESH_APPS: {
                    fragment.reloadMyApps();

                    break;
                }
                case MSG_REFRESH_DONE: {
                    // Ends the pull-to-refresh animation; it is posted after every sync result,
                    // whether the sync succeeded or failed.
                    refreshScrollView.onRefreshComplete();
                    break;
                }
                case MSG_RELOAD_ORG:
                    // sync true makes the app and class loads skip their timestamp checks and
                    // fetch again.
                    refreshOrg(true);
                    break;
                case MSG_REBUILD_GRID:
                    // Posted by loadInstalledPackages after the package list has been refilled.
                    refreshMyAppGrid();
                    break;
            }
        }
    }

    // A successful result with a non-empty company list reloads the organization only if a pull
    // started this sync. A successful but empty list shows a no-company toast. All UI work is
    // posted to handler rather than done here.
    @Override
    public void onSyncFinished(ApiResult result) {
        if (result != null && result.isSuccess()) {
            ArrayList<CompanyData> data = (ArrayList<CompanyData>) result.getData();
            if (data != null && data.size() > 0) {// 要刷新
                if (needRefresh) {
                    handler.sendEmptyMessage(MSG_RELOAD_ORG);
                    // Cleared after posting, so later syncs that were not started by a pull do not
                    // reload.
                    needRefresh = false;
                }
            } else {
                handler.sendEmptyMessage(MSG_NO_COMPANY);
            }
        }
        // Sent even for a null or failed result, so the pull animation always ends.
        handler.sendEmptyMessage(MSG_REFRESH_DONE);
    }

    // Created and registered in registerNotiReceivers; the null checks in onDestroy cover the case
    // where registration never ran.
    private OnNotiReceiver appNotiReceiver;
    private OnNotiReceiver enterNotiReceiver;
    private OnNotiReceiver dialogNotiReceiver;
    private OnNotiReceiver companyNotiReceiver;
    private TextView orgNameView;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Tracks visibility for show and hide transactions, which do not call onPause or onResume.
        userVisible = !hidden;
    }

    @Override
    public void onPause() {
        super.onPause();
        userVisible = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume also records the page and a show event with the analytics agent.
        userVisible = true;

        AnalyticsAgent.setCurrentPage(AnalyticsEvent.PAGE_APP_CENTER);
        AnalyticsAgent.onEvent(MyApplication.getInstance(), AnalyticsEvent.EVENT_APP_CENTER_SHOW, null, null);
    }
}
