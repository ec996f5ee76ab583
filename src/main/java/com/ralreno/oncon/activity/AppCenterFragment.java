/*
 * Builds and runs an app center screen with three lists: a three-column top strip of apps, a
 * horizontal workbench selector, and a main twelve-span grid of ads, categories, apps or workbench
 * modules. refreshAll is the main entry point: refreshAppData either starts a remote sync or loads
 * local data, and it re-syncs when the stored update time is over a day old. Loads, badge-count
 * refreshes and permission checks run on worker threads that share the lists guarded by dataLock.
 * Those threads post what-codes to MessageHandler, which touches views and adapters on the
 * handler's thread. Sync results, local broadcasts and app-level listeners trigger further
 * reloads, and onDestroy removes each registration.
 */
package com.ralreno.oncon.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.ralreno.analytics.AnalyticsAgent;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.DateUtils;
import com.ralreno.core.util.DeviceUtils;
import com.ralreno.core.util.StringUtils;
import com.ralreno.core.util.AnalyticsEvent;
import com.ralreno.core.util.EmojiResolver;
import com.ralreno.core.util.AppSettings;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.appcenter.MngView;
import com.ralreno.oncon.activity.appcenter.OrgView;
import com.ralreno.oncon.activity.appcenter.WorkbenchAdapter;
import com.ralreno.oncon.activity.appcenter.data.WorkbenchData;
import com.ralreno.oncon.activity.appcenter.data.WorkbenchModuleData;
import com.ralreno.oncon.adapter.AppcenterAdapter;
import com.ralreno.oncon.app.team.NoEnterAccountPromptView;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.controller.AppDataSync;
import com.ralreno.oncon.controller.CompanyListSync;
import com.ralreno.oncon.controller.AppListSyncHelper;
import com.ralreno.oncon.controller.AppController;
import com.ralreno.oncon.controller.ConfigController;
import com.ralreno.oncon.controller.HomepageShowSync;
import com.ralreno.oncon.data.AppAdData;
import com.ralreno.oncon.data.CompanyData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.PersonAppCategoryData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.data.PersonAppNotiData;
import com.ralreno.oncon.data.VideoChannelFindNewData;
import com.ralreno.oncon.receiver.OnNotiReceiver;
import com.ralreno.oncon.widget.VideoChannelEntryBar_Mini;
import com.ralreno.oncon.widget.AppMenuPopup;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import unnamed.UserSession;
import unnamed.AppNotiListener;
import unnamed.SyncListener;
import unnamed.WorkbenchManager;
import unnamed.ApiResult;
import unnamed.VideoChannelListener;
import unnamed.CompanyCache;
import unnamed.ContactApi;
import unnamed.MemberHelper;

/**
 * 应用中心
 */
@SuppressLint({"HandlerLeak", "SimpleDateFormat", "InflateParams"})
public class AppCenterFragment extends BaseFragment implements AppNotiListener, SyncListener {
  // Message what-codes handled by MessageHandler; worker threads and callbacks send them so that
  // view work runs on the handler's thread.
  private static final int MSG_REQUEST_APP = 1;
  private static final int MSG_AREA_APP = 2;
  private static final int MSG_SUCCESS_APP = 3;
  private static final int MSG_COMPANY_APP = 4;
  private static final int MSG_SHOW_COMPANY = 5;
  private static final int MSG_PERMISSION_UPDATE = 6;
  private static final int MSG_APP_NOTI_REFRESH = 7;
  private static final int MSG_APP_DATA_READY = 8;
  private static final int MSG_VIDEO_CHANNEL_ENTRY = 9;

  private View rootView;

  private FrameLayout promptContainer;
  private NoEnterAccountPromptView accountPromptView;

  private SwipeRefreshLayout refreshLayout;

  private RecyclerView topRecyclerView, benchRecyclerView, appRecyclerView;
  private AppcenterAdapter appAdapter, topAppAdapter;
  private OrgView orgView;
  private MngView mngView;
  private WorkbenchAdapter workbenchAdapter;
  public ViewPager viewPager;

  // Backing lists handed to appAdapter and topAppAdapter; updateViews refills them in place, so
  // the adapters keep their reference across reloads.
  private List<Object> displayItems = new ArrayList<>(), topDisplayItems = new ArrayList<>();

  // Guards the lists below, which worker threads refill while the main thread reads them.
  private final Object dataLock = new Object();

  private List<AppAdData> adList = new ArrayList<>();
  private ArrayList<PersonAppCategoryData> categories = new ArrayList<>();
  private HashMap<String, PersonAppNotiData> notiMap = new HashMap<>();
  private List<PackageInfo> installedPackages = new ArrayList<>();
  private List<PersonAppData> topApps = new ArrayList<>();
  // workbenchList is rebuilt by the loader thread, and workbenchDisplayList is the copy that
  // workbenchAdapter reads, refilled only in updateViews.
  private List<WorkbenchData> workbenchList = new ArrayList<>(), workbenchDisplayList = new ArrayList<>();
  private List<WorkbenchModuleData> moduleList = new ArrayList<>();
  private List<CompanyData> companyList = new ArrayList<>();

  private VideoChannelEntryBar_Mini videoChannelEntryBar;

  private WorkbenchManager workbenchService;

  /**
   * 应用服务
   */
  private AppController appController;

  /**
   * 企业选择
   */
  private String enterCode;
  private String account;

  private boolean visible = false;
  private boolean refreshRequested = false;//是否主动刷新
  // Lets only one loadPersonApps worker run at a time; a call made while one is running is
  // dropped, not queued.
  AtomicBoolean dataLoading = new AtomicBoolean(false);

  /**
   * 当前的登录用户
   */
  public MemberData currentMember;
  private MemberHelper memberDataManager;

  private FragmentBaseActivity activity;

  private static final Object sLock = new Object();
  private CompanyCache dataManager;

  private OnNotiReceiver myAppReceiver;
  private OnNotiReceiver myEnterReceiver;
  private OnNotiReceiver notiDialogReceiver;
  private OnNotiReceiver myCompanyReceiver;

  /**
   * 视频号入口相关
   */
  private VideoChannelListener videoChannelListener;

  // Created with the fragment, so its no-argument Handler constructor binds it to that thread's
  // Looper, where every posted message is handled.
  private MessageHandler handler = new MessageHandler(this);

  private class MessageHandler extends Handler {
    /**
     * Looked up on each message; if the fragment has been collected, the message is ignored.
     */
    WeakReference<AppCenterFragment> fragmentRef;

    MessageHandler(AppCenterFragment fragment) {
      fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void handleMessage(Message msg) {
      AppCenterFragment fragment = fragmentRef.get();
      if (fragment == null) {
        return;
      }
      switch (msg.what) {
        /**
         * 应用数据加载完毕
         */
        case MSG_APP_DATA_READY:
          // Rebuilds all three lists from data the loader thread just filled.
          fragment.updateViews();
          break;
        /**
         * 视频号入口提示
         */
        case MSG_VIDEO_CHANNEL_ENTRY:
          fragment.updateVideoChannelNoti((VideoChannelFindNewData) msg.obj);
          break;

        case MSG_APP_NOTI_REFRESH:
          // Only badge counts changed, so the item lists stay as they are and the adapter just
          // rebinds.
          fragment.appAdapter.notifyDataSetChanged();
          break;

        /**
         * 刷新应用列表
         */
        case MSG_SUCCESS_APP:
          fragment.loadPersonApps();
          break;
        /**
         * 查询地域应用为空
         */
        case MSG_AREA_APP:
          fragment.activity.toastToMessage(R.string.inexistent_company);
          break;
        /**
         * 刷新下拉框
         */
        case MSG_COMPANY_APP:
          fragment.refreshLayout.setRefreshing(false);
          break;
        /**
         * 重新加载应用数据
         */
        case MSG_SHOW_COMPANY:
          // Forces a remote sync with a progress dialog instead of relying on the stored update
          // time.
          fragment.refreshAll(true);
          break;
        /**
         * 权限
         */
        case MSG_PERMISSION_UPDATE:
          // In single-column mode the server permission never shows mngView; otherwise a granted
          // permission reveals it.
          if (AppSettings.singleColumnMode) {
            fragment.appAdapter.notifyDataSetChanged();
            fragment.mngView.setVisibility(View.GONE);
          } else {
            fragment.mngView.setVisibility(View.VISIBLE);
          }
          break;
        default:
          break;
      }
    }
  }

  // Lets only one permission request be in flight at a time.
  AtomicBoolean permissionChecking = new AtomicBoolean(false);
  private AppMenuPopup popupMenu;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Cast without a check, so the host activity must be a FragmentBaseActivity.
    activity = (FragmentBaseActivity) getActivity();

    videoChannelListener = new VideoChannelListener() {
      @Override
      public void onVideoChannelRecentDynamic(VideoChannelFindNewData data) {
        // Called off the main thread by the app-level listener, so the data is handed to the
        // handler instead of touching the entry bar directly.
        handler.obtainMessage(MSG_VIDEO_CHANNEL_ENTRY, data).sendToTarget();
      }
    };
    MyApplication.getInstance().addListener("LISTENER_VideoChannel", videoChannelListener);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The inflated view outlives view recreation; a View can have only one parent, so it is
    // detached from the old container before being returned again.
    if (rootView != null) {
      ViewGroup parent = (ViewGroup) rootView.getParent();
      if (parent != null) {
        parent.removeView(rootView);
      }
    } else {
      rootView = inflater.inflate(R.layout.activity_app_centre, container, false);

      // One-time setup order matters: the controller and currentMember must exist before initViews
      // hands them to the adapters, and loadMemberInfo sets enterCode before refreshAll uses it.
      appController = new AppController(activity);
      memberDataManager = new MemberHelper(UserSession.getInstance().getUsername());
      currentMember = new MemberData();
      loadMemberInfo();
      initViews(rootView);
      refreshAll(false);
      registerNotiReceivers();

      updateTitle();
    }

    // A caller can ask for a back icon by passing the needBack extra.
    if (activity.getIntent() != null && activity.getIntent().getBooleanExtra("needBack", false)) {
      mTitleView.setLeftViewOfLeftLL(R.drawable.ic_back);
    }

    return rootView;
  }

  // Keeps at most one badge-count refresh thread running.
  AtomicBoolean notiUpdating = new AtomicBoolean(false);

  @Override
  public void onAppNotiUpdate(String appId, String appNotiJson) {
    // Skips a refresh when the stored count for this app already equals the new one; unknown apps
    // and changed counts trigger a full recount.
    PersonAppNotiData noti = PersonAppNotiData.parse(appId, appNotiJson);
    synchronized (dataLock) {
      if (notiMap.containsKey(appId) && notiMap.get(appId).num == noti.num) {
        return;
      }
    }
    refreshNotiCounts();
  }

  @Override
  public void onAppNotiChanged(String appId) {
    synchronized (dataLock) {
      // Only apps already in the badge map cause a recount; refreshNotiCounts just starts a
      // thread, which waits for this lock to be released.
      if (notiMap.containsKey(appId)) {
        refreshNotiCounts();
      }
    }
  }

  @Override
  public void onReloadRequested() {
    handler.sendEmptyMessage(MSG_SUCCESS_APP);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);

    // 1006 is the request code used when the appstore web page is opened from the title bar; on
    // return the app list is synced again.
    if (requestCode == 1006) {
      AppDataSync.startSync();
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

    if (AppSettings.videoChannelEnabled) {
      AppController.prepareVideoChannel(activity);
    }
  }

  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back sends the user to the home screen and consumes the key, so the activity is not
    // finished.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      AppUtil.backToDesktop(activity);
      return true;
    }
    return false;
  }

  private void updateTitle() {
    // A non-empty configured value named appstore overrides the default title string.
    String configTitle = EmojiResolver.getConfigValue(activity, "appstore");
    String title = TextUtils.isEmpty(configTitle) ? activity.getString(R.string.appstore) : configTitle;
    mTitleView.setYxTitleCenterTxt(title);
    mTitleView.setLeftViewImgOfLeftLLVisible(false);
  }

  private void updateViews() {
    try {
      // Cleared outside dataLock; only the main thread reads or writes displayItems.
      displayItems.clear();

      // The company list is consulted only when an account is set and the enter code is not the
      // special "9999" case (unless that case is allowed); in every other case orgView is shown
      // without checking the company count.
      if (!TextUtils.isEmpty(MyApplication.getInstance().accountSettings.getAccount()) && !("9999".equals(enterCode) && !AppSettings.specialEnterCodeAllowed)) {
        companyList.clear();
        companyList.addAll(getDataManager().getCompanies());
        // orgView appears only when there is more than one company to choose from.
        if (companyList != null && companyList.size() > 1) {
          orgView.setVisibility(View.VISIBLE);
          orgView.updateCompanyName();
        } else {
          orgView.setVisibility(View.GONE);
        }
      } else {
        orgView.setVisibility(View.VISIBLE);
        orgView.updateCompanyName();
      }

      if (!MyApplication.getInstance().accountSettings.isPermissioned(enterCode) || AppSettings.singleColumnMode) {
        mngView.setVisibility(View.GONE);
      } else {
        mngView.setVisibility(View.VISIBLE);
      }

      // Copies everything the loader thread writes while holding its lock, so a reload cannot
      // change the lists halfway through this copy.
      synchronized (dataLock) {
        topDisplayItems.clear();
        topDisplayItems.addAll(topApps);
        topAppAdapter.notifyDataSetChanged();

        workbenchDisplayList.clear();
        workbenchDisplayList.addAll(workbenchList);
        workbenchAdapter.notifyDataSetChanged();

        // Position 0 is the synthetic entry added in loadWorkbenches and shows categories; any
        // other position shows that workbench's modules.
        if (workbenchAdapter.selectedPosition == 0) {
          //广告栏
          if (AppSettings.adEnabled && adList.size() > 0) {
            // Copied into a new list so that a later adList.clear() by the loader does not change
            // the item the adapter is showing.
            displayItems.add(new ArrayList<>(adList));
          }

          // Example in multi-column mode with ads: two categories holding 3 and 2 apps give 1 ad
          // item + (1 + 3) + (1 + 2) + the trailing "unknown" entry = 9 items; single-column mode
          // adds only the headers.
          for (PersonAppCategoryData category : categories) {
            displayItems.add(category);

            //单列模式默认一种样式
            if (AppSettings.singleColumnMode) {
              continue;
            }

            displayItems.addAll(category.list);
          }

          // The string entry is appended only when at least one category exists, so an empty load
          // leaves the list empty.
          if (categories.size() > 0) {
            displayItems.add("unknown");
          }
        } else {
          if (moduleList.size() > 0) {
            displayItems.add(new ArrayList<>(moduleList));
            displayItems.add("unknown");
          }
        }
      }

      appAdapter.notifyDataSetChanged();
    } catch (Throwable e) {
      Log.logError(e);
    }
  }

  @Override
  public void finishNoti(String notiName) {
    super.finishNoti(notiName);
    // Each name comes from one of the local receivers registered in registerNotiReceivers.
    if ("ONCON_MYAPP_CHANGEED".equals(notiName)) {
      refreshAll(false);
      hideProgressDialog();
    }
    if ("ONCON_MYENTER_CHANGEED".equals(notiName)) {
      // A changed enterprise requires the company list, member fields and title to be reloaded
      // before MSG_SHOW_COMPANY forces a remote reload.
      companyList.clear();
      companyList.addAll(getDataManager().getCompanies());

      loadMemberInfo();
      updateTitle();
      handler.sendEmptyMessage(MSG_SHOW_COMPANY);
    }
    if ("ONCON_NOTI_DIALOG".equals(notiName)) {
      loadMemberInfo();
      // Only reloads member fields and stops the pull-to-refresh spinner.
      handler.sendEmptyMessage(MSG_COMPANY_APP);
    }
  }

  @Override
  public void onSyncFinished(ApiResult result) {
    // Sent first so the refresh spinner stops on failure too.
    handler.sendEmptyMessage(MSG_COMPANY_APP);
    if (result == null || !result.isSuccess()) {
      return;
    }
    // A successful result with an empty or null list produces the inexistent_company toast instead
    // of a reload.
    ArrayList appList = (ArrayList) result.getData();
    if (appList != null && appList.size() > 0) {
      // Only a sync started by the user's pull-to-refresh leads to a full forced reload; the flag
      // is reset so later syncs do not repeat it.
      if (refreshRequested) {
        handler.sendEmptyMessage(MSG_SHOW_COMPANY);
        refreshRequested = false;
      }
    } else {
      handler.sendEmptyMessage(MSG_AREA_APP);
    }
  }

  public void initViews(View rootView) {
    mTitleView = rootView.findViewById(R.id.title);

    promptContainer = rootView.findViewById(R.id.topLayout);

    refreshLayout = rootView.findViewById(R.id.pull_refresh_scrollview);
    // Sets the flag that onSyncFinished reads to decide whether to reload.
    refreshLayout.setOnRefreshListener(() -> {
      refreshRequested = true;
      CompanyListSync.startSync();
      HomepageShowSync.startSyncThread(true);
    });

    orgView = rootView.findViewById(R.id.org);
    mngView = rootView.findViewById(R.id.mng);

    appRecyclerView = rootView.findViewById(R.id.rv);
    GridLayoutManager layoutManager;
    if (!AppSettings.singleColumnMode) {
      appRecyclerView.setBackgroundColor(Color.WHITE);
      // Twelve spans allow two tile widths: view type 3 takes 4 spans (three per row), type 5
      // takes 3 spans (four per row), and every other type fills the row.
      layoutManager = new GridLayoutManager(activity, 12);
      layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
          switch (appAdapter.getItemViewType(position)) {
            case 3:
              return 4;
            case 5:
              return 3;
            default:
              return 12;
          }
        }
      });
    } else {
      appRecyclerView.setBackgroundColor(Color.TRANSPARENT);
      layoutManager = new GridLayoutManager(activity, 1);
    }
    appRecyclerView.setLayoutManager(layoutManager);
    appAdapter = new AppcenterAdapter(activity, displayItems);
    appAdapter.appController = appController;
    // Called with the delete result; a successful delete reloads the lists so the removed app
    // disappears.
    appAdapter.deleteListener = (succ) -> {
      if (succ) {
        refreshAll(false);
        toastToMessage(R.string.delete_app_seccess);
      } else {
        toastToMessage(R.string.delete_app_fail);
      }
    };
    // Both adapters share this MemberData instance, which loadMemberInfo updates in place.
    appAdapter.currentMember = currentMember;
    appAdapter.viewPager = viewPager;
    appAdapter.refreshLayout = refreshLayout;
    appRecyclerView.setAdapter(appAdapter);
    appRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Pull-to-refresh is enabled only when the list has no children or the first laid-out
        // child's top is not above 0, so an upward scroll is not taken for a refresh.
        refreshLayout.setEnabled(recyclerView.getChildCount() == 0 || recyclerView.getChildAt(0).getTop() >= 0);
      }
    });

    benchRecyclerView = rootView.findViewById(R.id.bench);
    if (AppSettings.benchEnabled) {
      benchRecyclerView.setVisibility(View.VISIBLE);
    } else {
      benchRecyclerView.setVisibility(View.GONE);
    }
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
    benchRecyclerView.setLayoutManager(linearLayoutManager);
    workbenchAdapter = new WorkbenchAdapter(activity, workbenchDisplayList);
    workbenchAdapter.listener = new WorkbenchAdapter.OnItemSelectedListener() {
      @Override
      public void onItemSelected(int index) {
        // The chosen index is stored and a full reload follows, which rebuilds modules for the new
        // selection.
        MyApplication.getInstance().accountSettings.setWorkbenchIndex(index);
        refreshAll(false);
      }
    };
    benchRecyclerView.setAdapter(workbenchAdapter);

    topRecyclerView = rootView.findViewById(R.id.toprv);
    GridLayoutManager topLayoutManager = new GridLayoutManager(activity, 3);
    topRecyclerView.setLayoutManager(topLayoutManager);
    topAppAdapter = new AppcenterAdapter(activity, topDisplayItems);
    topAppAdapter.appController = appController;
    topAppAdapter.currentMember = currentMember;
    topRecyclerView.setAdapter(topAppAdapter);

    // Without the new title style, the right button shows the NFC icon or the app-center icon;
    // with it, a 24dp app-center image is used instead.
    if (AppSettings.rightActionEnabled) {
      if (!AppSettings.newTitleStyle) {
        mTitleView.setRightViewOfRightLLVisible(true);
        if (AppSettings.nfcScanEnabled) {
          mTitleView.setRightViewOfRightLL(R.drawable.ic_nfc);
        } else {
          mTitleView.setRightViewOfRightLL(R.drawable.ic_app_center);
        }
      } else {
        mTitleView.rightLayout.setVisibility(View.VISIBLE);
        mTitleView.rightRightImage.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams lp = mTitleView.rightRightImage.getLayoutParams();
        lp.width = getResources().getDimensionPixelSize(R.dimen.dp24);
        lp.height = getResources().getDimensionPixelSize(R.dimen.dp24);
        mTitleView.rightRightImage.setImageResource(R.drawable.ic_app_center);
      }
    } else {
      mTitleView.setRightViewOfRightLLVisible(false);
    }

    if (AppSettings.newTitleStyle) {
      setupTitleBar();
    }

    videoChannelEntryBar = rootView.findViewById(R.id.videochannel_entry);
    // The entry bar is filled from cache only when the feature is on and the host is
    // FragmentMainActivity.
    if (AppSettings.videoChannelEnabled && activity instanceof FragmentMainActivity) {
      loadVideoChannelEntry();
    }

    setTitleSkinEnable();
    onViewReady(rootView);
  }

  private void onViewReady(View rootView) {
  }

  private void setupTitleBar() {
    mTitleView.rightImageTextContainer.setVisibility(View.VISIBLE);
    // Clicks reach onClick, which opens the configured appstore page for result code 1006.
    mTitleView.rightImageTextContainer.setOnClickListener(this);
    android.widget.LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTitleView.rightImageTextContainer.getLayoutParams();
    lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.dp11);
    lp.leftMargin = getResources().getDimensionPixelSize(R.dimen.dp4);
    mTitleView.rightImageTextText.setText(R.string.appcenter);
    mTitleView.rightImageTextImage.setImageResource(R.drawable.ic_title_appcenter);
    mTitleView.rightImageTextImage.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.dp20);
    mTitleView.rightImageTextImage.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.dp20);
  }

  private void loadVideoChannelEntry() {
    videoChannelEntryBar.setVisibility(View.VISIBLE);

    // Shows the last cached state right away; later updates arrive through the
    // VideoChannelListener registered in onCreate.
    String cacheData = MyApplication.getInstance().accountSettings.getVideoChannelCache();
    VideoChannelFindNewData data = new VideoChannelFindNewData();
    data.parseFromString(cacheData);
    updateVideoChannelNoti(data);
  }

  /**
   * 更新视频号入口点
   */
  private void updateVideoChannelNoti(VideoChannelFindNewData videoChannelFindNewData) {
    try {
      if (AppSettings.videoChannelEnabled) {
        // The dot is shown only when an account nickname is present and msgType is "0" or "1";
        // anything else, including null data, hides it.
        if (videoChannelFindNewData != null && !TextUtils.isEmpty(videoChannelFindNewData.accountNickName)) {
          if ("0".equals(videoChannelFindNewData.msgType)) {
            videoChannelEntryBar.setNoti(true);
          } else if ("1".equals(videoChannelFindNewData.msgType)) {
            videoChannelEntryBar.setNoti(true);
          } else {
            videoChannelEntryBar.setNoti(false);
          }
        } else {
          videoChannelEntryBar.setNoti(false);
        }
      }
    } catch (Throwable e) {
      Log.logError(e);
    }
  }

  // With notify true, the stored update time is ignored and a sync with a dialog starts at once.
  private void refreshAppData(boolean notify) {
    if (notify) {
      fetchRemoteData(true);
      return;
    }

    String lastUpdateTime = MyApplication.getInstance().accountSettings.getAppUpdateTime(enterCode);
    // No stored update time for this enter code means a first run, so a remote sync is required.
    if (TextUtils.isEmpty(lastUpdateTime)) {
      fetchRemoteData(true);
      return;
    }

    Date lastUpdateDate = null;
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    try {
      // An unparseable time leaves lastUpdateDate null, which is then handled like a stale time.
      lastUpdateDate = sdf.parse(lastUpdateTime);
    } catch (ParseException e) {
      e.printStackTrace();
    }
    // Local data is shown first in either case, so the screen fills before any sync finishes.
    loadPersonApps();
    // 超过一天重新同步
    if (lastUpdateDate == null || System.currentTimeMillis() - lastUpdateDate.getTime() > 86400000L) {
      visible = false;
      fetchRemoteData(false);
    } else {
      checkPermission();
    }
  }

  // Synchronized on the fragment; the dialog shows only if requested and the fragment is visible
  // to the user.
  private synchronized void fetchRemoteData(boolean showdiglog) {
    if (showdiglog && getUserVisibleHint()) {
      showProgressDialog(R.string.wait, true);
    }

    // The result returns later through onSyncFinished or onReloadRequested.
    AppDataSync.startSync();
    checkPermission();
  }

  public void registerNotiReceivers() {
    // Each of the four receivers routes one local broadcast action to finishNoti on this fragment.
    myAppReceiver = new OnNotiReceiver();
    myAppReceiver.addListener("ONCON_MYAPP_CHANGEED", this);
    IntentFilter myAppFilter = new IntentFilter("ONCON_MYAPP_CHANGEED");
    AppUtil.registerLocalReceiver(activity, myAppReceiver, myAppFilter);

    myEnterReceiver = new OnNotiReceiver();
    myEnterReceiver.addListener("ONCON_MYENTER_CHANGEED", this);
    IntentFilter myEnterFilter = new IntentFilter("ONCON_MYENTER_CHANGEED");
    AppUtil.registerLocalReceiver(activity, myEnterReceiver, myEnterFilter);

    myCompanyReceiver = new OnNotiReceiver();
    myCompanyReceiver.addListener("ONCON_MYCOMMANY_CHANGEED", this);
    IntentFilter myCompanyFilter = new IntentFilter("ONCON_MYCOMMANY_CHANGEED");
    AppUtil.registerLocalReceiver(activity, myCompanyReceiver, myCompanyFilter);

    notiDialogReceiver = new OnNotiReceiver();
    notiDialogReceiver.addListener("ONCON_NOTI_DIALOG", this);
    IntentFilter notiDialogFilter = new IntentFilter("ONCON_NOTI_DIALOG");
    AppUtil.registerLocalReceiver(activity, notiDialogReceiver, notiDialogFilter);

    rootView.findViewById(R.id.yxTitle_Left_LL_RL)
        .setOnClickListener(this);
    rootView.findViewById(R.id.yxTitle_Left_LL_TV)
        .setOnClickListener(this);
    rootView.findViewById(R.id.yxTitle_Right_LL_RLRight)
        .setOnClickListener(this);

    rootView.findViewById(R.id.yxTitle_Left_LL)
        .setOnClickListener(this);
    // App-level listeners for company-list syncs and app badge changes; both are removed in
    // onDestroy.
    MyApplication.getInstance().addListener("LISTENER_SYNC_COMPANYLIST", this);
    MyApplication.getInstance().addListener("LISTENER_APP_NOTI", this);
    registerDateReceiver();
  }

  // On a date or time zone change, finds the first top item whose logo resource is the
  // calendar drawable and resets its text to today's day of month.
  private BroadcastReceiver dateTimeReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Runs on the main thread and reads topDisplayItems without dataLock, so it sees only the
      // copy made by updateViews.
      if (Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) ||
          Intent.ACTION_DATE_CHANGED.equalsIgnoreCase(intent.getAction())) {
        try {
          for (int i = 0; i < topDisplayItems.size(); i++) {
            Object object = topDisplayItems.get(i);
            if (!(object instanceof PersonAppData)) {
              continue;
            }
            PersonAppData app = (PersonAppData) object;
            // The calendar entry is found by its drawable resource, so only the first match is
            // updated.
            if (app.app_logo_resid == R.drawable.my_appcenter_topapp_cal) {
              app.app_logo_txt = DateUtils.formatDayOfMonth(new Date());
              break;
            }
          }
          topAppAdapter.notifyDataSetChanged();
        } catch (Throwable e) {
          Log.logError(e);
        }
      }
    }
  };

  private void registerDateReceiver() {
    IntentFilter filter = new IntentFilter();
    filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
    filter.addAction(Intent.ACTION_DATE_CHANGED);
    // Registered with the activity itself, not as a local receiver, because date and time zone
    // changes are system broadcasts.
    getActivity().registerReceiver(dateTimeReceiver, filter);
  }

  public void refreshAll(boolean notify) {
    // Loads app data, then asks AppListSyncHelper to sync with the same notify flag.
    refreshAppData(notify);
    AppListSyncHelper.syncAll(notify);
  }

  @Override
  public void onDestroy() {
    // Undoes each registration from onCreate and registerNotiReceivers; any exception is printed
    // so that teardown cannot crash.
    try {
      super.onDestroy();
      if (myAppReceiver != null) {
        AppUtil.unregisterLocalReceiver(activity, myAppReceiver);
      }
      if (myEnterReceiver != null) {
        AppUtil.unregisterLocalReceiver(activity, myEnterReceiver);
      }
      if (myCompanyReceiver != null) {
        AppUtil.unregisterLocalReceiver(activity, myCompanyReceiver);
      }
      if (notiDialogReceiver != null) {
        AppUtil.unregisterLocalReceiver(activity, notiDialogReceiver);
      }
      MyApplication.getInstance().removeListener("LISTENER_APP_NOTI", this);
      MyApplication.getInstance().removeListener("LISTENER_SYNC_COMPANYLIST", this);
      if (dateTimeReceiver != null) {
        activity.unregisterReceiver(dateTimeReceiver);
      }
      // Detaches the prompt view so a reused accountPromptView does not keep this container as its
      // parent.
      promptContainer.removeAllViews();
      if (videoChannelListener != null) {
        MyApplication.getInstance().removeListener("LISTENER_VideoChannel", videoChannelListener);
      }
    } catch (Throwable throwable) {
      throwable.printStackTrace();
    }
  }

  private void checkPermission() {
    if (!AppSettings.syncEnabled) {
      return;
    }

    // While a check is in flight, further calls return without doing anything.
    if (permissionChecking.compareAndSet(false, true)) {
      // The stored permission is reset to false before the request; only an explicit "true" string
      // in a successful response sets it again, so failures and other values leave it false.
      mngView.setVisibility(View.GONE);
      MyApplication.getInstance().accountSettings.setPermissioned(enterCode, false);
      appAdapter.notifyDataSetChanged();

      new Thread() {
        @Override
        public void run() {
          try {
            ApiResult apiResult = new ContactApi(activity).queryPermission(activity.getPackageName(), enterCode);
            if (apiResult.isSuccess()) {
              JSONObject json = (JSONObject) apiResult.getData();
              if (json.has("permissioned") && !json.isNull("permissioned")) {
                if ("true".equals(json.getString("permissioned"))) {
                  MyApplication.getInstance().accountSettings.setPermissioned(enterCode, true);
                  handler.sendEmptyMessage(MSG_PERMISSION_UPDATE);
                }
              }
            }
          } catch (Exception e) {
            Log.logError(e);
          } finally {
            // Cleared in finally so that a failed request still allows later checks.
            permissionChecking.set(false);
          }
        }
      }.start();
    }
  }

  private CompanyCache getDataManager() {
    // Built lazily with the current username; double-checked on the static sLock, which every
    // instance of this fragment shares.
    if (dataManager == null) {
      synchronized (sLock) {
        if (dataManager == null) {
          dataManager = new CompanyCache(UserSession.getInstance().getUsername());
        }
      }
    }
    return dataManager;
  }

  private WorkbenchManager getWorkbenchManager() {
    if (workbenchService == null) {
      synchronized (sLock) {
        if (workbenchService == null) {
          workbenchService = new WorkbenchManager(UserSession.getInstance().getUsername());
        }
      }
    }
    return workbenchService;
  }

  private void loadMemberInfo() {
    // Null settings become empty strings, so enterCode and account are never null after this call.
    enterCode = StringUtils.nullToEmpty(MyApplication.getInstance().accountSettings.getEnterCode());
    account = StringUtils.nullToEmpty(MyApplication.getInstance().accountSettings.getAccount());
    currentMember.mobile = UserSession.getInstance().getMobile();
    // Member fields are written into the existing currentMember, since both adapters hold this
    // object; with no match the fields are set to empty strings.
    MemberData memberData = memberDataManager.findByEnterCodeAndMobile(enterCode, currentMember.mobile);
    if (memberData != null) {
      currentMember.name = memberData.name;
      currentMember.enterid = memberData.enterid;
      currentMember.empid = memberData.empid;
    } else {
      currentMember.name = "";
      currentMember.enterid = "";
      currentMember.empid = "";
    }
    currentMember.enter_code = enterCode;
  }

  private void loadDefaultTopApps() {
    // Demo top apps load only when both the debug and demo flags are on; otherwise topApps keeps
    // its contents and is not cleared.
    if (!AppSettings.debugMode || !AppSettings.showDemoApps) {
      return;
    }
    topApps.clear();

    PersonAppData calApp = new PersonAppData();
    // Fields are parsed from the embedded JSON; the calendar drawable and the day-of-month text
    // are what dateTimeReceiver later finds and updates.
    calApp.parseFromJsonString("{\"app_id\":\"yx_appid2020120414525093602\",\"app_name\":\"日历\",\"app_type\":\"web\",\"app_version\":\"1.0.0\",\"app_logo\":\"http://www.appsite.example/appsImages/AppIcon_yxCalendar.png\",\"app_rel_time\":\"2020-12-04 14:52:51.0\",\"app_author\":\"vendor\",\"app_remarks\":\"\",\"app_desc_url\":\"\",\"install_url\":\"\",\"load_url\":\"http://huiyi.portal.example/calendarApp/portal_manager/index\",\"packagename\":\"\",\"transact_key\":\"TRANSACT_KEY_PLACEHOLDER\",\"comm_param\":\"\",\"app_class1_name\":\"\",\"app_class1_priority\":0,\"app_class1_code\":\"\",\"app_class2_name\":\"\",\"app_class2_priority\":0,\"app_class2_code\":\"\",\"priority\":0,\"attr_code\":100,\"attr_name\":\"我的办公\",\"browser\":\"in\"}");
    calApp.app_logo_resid = R.drawable.my_appcenter_topapp_cal;
    calApp.app_logo_txt = DateUtils.formatDayOfMonth(new Date());
    // position and idx mark each demo app as a top entry in slots 0, 1 and 2.
    calApp.position = "TOP";
    calApp.idx = 0;
    topApps.add(calApp);

    PersonAppData todoApp = new PersonAppData();
    todoApp.parseFromJsonString("{\"app_id\":\"yx_appid2018122721254041202\",\"app_name\":\"待办\",\"app_type\":\"weex\",\"app_version\":\"1.0.0\",\"app_logo\":\"http://dfs.portal.example/group1/M00/00/11/CsoKyVwk06KALDtmAAAI9Tm2Dcg259.png\",\"app_rel_time\":\"2018-12-27 21:25:40.0\",\"app_author\":\"developer\",\"app_remarks\":\"\",\"app_desc_url\":\"\",\"install_url\":\"\",\"load_url\":\"http://download.portal.example/weexApp/todo/index.js\",\"packagename\":\"\",\"transact_key\":\"TRANSACT_KEY_PLACEHOLDER\",\"comm_param\":\"\",\"app_class1_name\":\"\",\"app_class1_priority\":0,\"app_class1_code\":\"\",\"app_class2_name\":\"\",\"app_class2_priority\":0,\"app_class2_code\":\"\",\"priority\":0,\"attr_code\":100,\"attr_name\":\"我的办公\",\"browser\":\"in\"}");
    todoApp.app_logo_resid = R.drawable.my_appcenter_topapp_todo;
    todoApp.position = "TOP";
    todoApp.idx = 1;
    topApps.add(todoApp);

    PersonAppData taskApp = new PersonAppData();
    taskApp.parseFromJsonString("{\"app_id\":\"yx_appid2018122721273766502\",\"app_name\":\"任务\",\"app_type\":\"weex\",\"app_version\":\"1.0.0\",\"app_logo\":\"http://dfs.portal.example/group1/M00/A3/A8/CsoKylwtrZuAcmY6AAAICeh8sW4414.png\",\"app_rel_time\":\"2018-12-27 21:27:37.0\",\"app_author\":\"developer\",\"app_remarks\":\"\",\"app_desc_url\":\"\",\"install_url\":\"\",\"load_url\":\"http://download.portal.example/weexApp/task/index.js\",\"packagename\":\"\",\"transact_key\":\"TRANSACT_KEY_PLACEHOLDER\",\"comm_param\":\"\",\"app_class1_name\":\"\",\"app_class1_priority\":0,\"app_class1_code\":\"\",\"app_class2_name\":\"\",\"app_class2_priority\":0,\"app_class2_code\":\"\",\"priority\":0,\"attr_code\":100,\"attr_name\":\"我的办公\",\"browser\":\"in\"}");
    taskApp.app_logo_resid = R.drawable.my_appcenter_topapp_task;
    taskApp.position = "TOP";
    taskApp.idx = 2;
    topApps.add(taskApp);
  }

  private void loadWorkbenchModules() {
    if (!AppSettings.workbenchEnabled) {
      return;
    }
    // Cleared first so that position 0 or a failed query leaves no stale modules.
    moduleList.clear();
    if (workbenchAdapter.selectedPosition == 0) {
      return;
    }
    try {
      // Relies on loadWorkbenches having run first, so selectedPosition is already clamped to a
      // valid index.
      moduleList.addAll(getWorkbenchManager().queryModules(workbenchList.get(workbenchAdapter.selectedPosition).workbenchId));
    } catch (Throwable e) {
      Log.logError(e);
    }
  }

  private void loadWorkbenches() {
    if (!AppSettings.workbenchEnabled) {
      return;
    }
    workbenchList.clear();

    WorkbenchData workbenchData = new WorkbenchData();
    // Synthetic first entry with id "-1"; position 0 always refers to it and means "show
    // categories".
    workbenchData.workbenchId = "-1";
    workbenchData.workbenchName = activity.getString(R.string.my_appcenter_workbench_all);
    workbenchList.add(workbenchData);

    workbenchList.addAll(getWorkbenchManager().getWorkbenches());
    // Example: selectedPosition 3 with the synthetic entry plus two stored workbenches (size 3) is
    // past the last index 2, so the selection falls back to 0.
    if (workbenchAdapter.selectedPosition > workbenchList.size() - 1) {
      workbenchAdapter.selectedPosition = 0;
    }
  }

  private void loadPersonApps() {
    if (dataLoading.compareAndSet(false, true)) {
      new Thread() {
        @Override
        public void run() {
          try {
            // The whole rebuild holds dataLock, so updateViews and refreshNotiCounts never see a
            // half-filled list.
            synchronized (dataLock) {
              // The enter code is read again here instead of using the field, which may be stale
              // on this thread.
              String currentEnterCode = MyApplication.getInstance().accountSettings.getEnterCode();

              loadDefaultTopApps();
              loadWorkbenches();
              loadWorkbenchModules();

              if (AppSettings.adEnabled) {
                adList.clear();
                adList.addAll(appController.getAppUpdater().getAdList());
              }

              notiMap.clear();
              notiMap.putAll(appController.getNotiApps());

              categories.clear();
              categories.addAll(appController.loadCategoriesWithApps(currentEnterCode, MyApplication.getInstance().accountSettings.getUserId(), 0));
              // Installed packages are loaded at most once per pass, and only when the list is
              // empty and a native app is present.
              boolean isInstallPackageNull = installedPackages.size() == 0;
              for (PersonAppCategoryData category : categories) {
                for (PersonAppData data : category.list) {
                  if (data.isNative() && isInstallPackageNull) {
                    loadInstalledPackages();
                    isInstallPackageNull = false;
                  }
                  data.hasNewVersion = appController.needsUpgrade(data, installedPackages);
                  PersonAppNotiData appNotiData = notiMap.get(data.app_id);
                  // Apps without an entry in the badge map get "0".
                  data.appNotiNum = null == appNotiData ? "0" : appNotiData.num + "";
                }
              }

              if (AppSettings.singleColumnMode) {
                PersonAppCategoryData commonlyCategory = appController.buildCommonlyMyCategory(currentEnterCode, categories);
                PersonAppCategoryData commonlyCategory2 = appController.buildCommonlyEnterCategory(currentEnterCode, categories);
                // The two built categories are inserted at their own idx; the second insertion
                // sees the list that already contains the first, so its index counts that entry.
                categories.add(commonlyCategory.idx, commonlyCategory);
                categories.add(commonlyCategory2.idx, commonlyCategory2);
              }

              // Sent while still holding the lock; updateViews on the handler thread then waits
              // for the lock before copying.
              handler.sendEmptyMessage(MSG_APP_DATA_READY);
            }
          } catch (Exception e) {
            Log.logError(e);
          } finally {
            // Cleared in finally so that a failed load does not block later loads.
            dataLoading.set(false);
          }
        }
      }.start();
    }
  }

  private void refreshNotiCounts() {
    if (notiUpdating.compareAndSet(false, true)) {
      new Thread() {
        @Override
        public void run() {
          try {
            boolean notified = false;
            synchronized (dataLock) {
              notiMap.clear();
              notiMap.putAll(appController.getNotiApps());

              for (PersonAppCategoryData category : categories) {
                for (PersonAppData data : category.list) {
                  PersonAppNotiData appNotiData = notiMap.get(data.app_id);
                  String old = data.appNotiNum;
                  data.appNotiNum = null == appNotiData ? "0" : appNotiData.num + "";
                  // A null previous count never equals the new one, so the first count set on an
                  // app counts as a change; the adapter is refreshed only if some count changed.
                  if (!data.appNotiNum.equalsIgnoreCase(old)) {
                    notified = true;
                  }
                }
              }
            }
            if (notified) {
              handler.sendEmptyMessage(MSG_APP_NOTI_REFRESH);
            }
          } catch (Exception e) {
            Log.logError(e);
          } finally {
            notiUpdating.set(false);
          }
        }
      }.start();
    }
  }

  AtomicBoolean promptUpdating = new AtomicBoolean(false);

  @Override
  public void showNoEnterAccountPromptView() {
    // Guards against re-entry; the flag is reset at the end.
    if (!promptUpdating.compareAndSet(false, true)) {
      return;
    }
    for (int i = 0; i < promptContainer.getChildCount(); i++) {
      View childAt = promptContainer.getChildAt(i);
      if (childAt instanceof NoEnterAccountPromptView) {
        // Any earlier prompt view is removed before it may be added again, since the reused
        // accountPromptView cannot be added to a second parent.
        promptContainer.removeView(childAt);
      }
    }
    // Depending on the user's role, the list, pull-to-refresh and title buttons are either
    // enabled, or disabled with the prompt view laid over them.
    if (canDealByUserRole()) {
      refreshLayout.setEnabled(true);
      appRecyclerView.setEnabled(true);
      mTitleView.rightLayout.setEnabled(true);
      mTitleView.leftLayout.setEnabled(true);
    } else {
      if (accountPromptView == null) {
        accountPromptView = new NoEnterAccountPromptView(activity);
      }
      promptContainer.addView(accountPromptView);
      refreshLayout.setEnabled(false);
      appRecyclerView.setEnabled(false);
      mTitleView.rightLayout.setEnabled(false);
      mTitleView.leftLayout.setEnabled(false);
    }
    promptUpdating.set(false);
  }

  @Override
  public void onConfigurationChanged(@NonNull Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Rebinds the items so that they reflect the new configuration.
    appAdapter.notifyDataSetChanged();
  }

  @Override
  public void onClick(View view) {
    super.onClick(view);
    if (view.getId() == R.id.yxTitle_Right_LL_RLRight) {
      // With NFC scanning on, the right button opens a menu offering scan or NFC; otherwise it
      // starts the capture scanner directly.
      if (AppSettings.nfcScanEnabled) {
        showMorePopup();
      } else {
        DeviceUtils.openCaptureScan(this.activity);
      }
    } else if (view.getId() == R.id.yxTitle_Left_LL_RL) {
      activity.finish();
    } else if (view.getId() == R.id.yxTitle_Right_LL_RLRightImageText) {
      Intent intent = new Intent(activity, WebViewActivity.class);
      String url = ConfigController.getInstance(activity).getString("app_appstore");
      intent.putExtra("url", url);
      if (activity instanceof Activity) {
        // Request code 1006 makes onActivityResult start a sync when the user returns.
        activity.startActivityForResult(intent, 1006);
      }
    }
  }

  private void showMorePopup() {
    // A single popup is created and reused; its listener is set again on each show.
    if (popupMenu == null) {
      popupMenu = new AppMenuPopup(activity);
    }
    popupMenu.setOnItemClickListener(new AppMenuPopup.OnMenuItemClickListener() {
      @Override
      public void onMenuItemClick(int itemId) {
        if (itemId == R.id.scan_TV) {
          DeviceUtils.openCaptureScan(activity);
          popupMenu.dismiss();
        } else if (itemId == R.id.chip_TV) {
          Intent intent = new Intent(activity, WebViewActivity.class);
          intent.putExtra("url", AppSettings.nfcUrl);
          intent.putExtra("title", activity.getString(R.string.nfc_title));
          activity.startActivity(intent);
          popupMenu.dismiss();
        }
      }
    });
    popupMenu.show(promptContainer);
  }

  // Synchronized on the fragment; called from the loader thread while dataLock is held.
  private synchronized void loadInstalledPackages() {
    installedPackages.clear();
    installedPackages.addAll(appController.getInstalledPackages());
  }

}
