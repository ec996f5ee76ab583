/*
 * Shows an app center: a three-column top row of built-in entries and a main grid of categorized
 * apps, which can be preceded by an ad list. Loading runs on background threads, each guarded by
 * its own AtomicBoolean. Those threads fill the shared lists under appDataLock and post codes to a
 * Handler, and refreshView then rebuilds the adapter item lists from those lists. Company-list
 * syncs, local broadcasts, package install/remove and date changes come back through listener
 * callbacks, which trigger reloads, badge refreshes or version checks. onCreateView must run
 * first, because it creates the controller, member record, views and receivers that the other
 * paths use.
 */
package com.ralreno.oncon.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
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
import com.ralreno.oncon.adapter.AppcenterAdapter;
import com.ralreno.oncon.app.team.NoEnterAccountPromptView;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.controller.AppDataSync;
import com.ralreno.oncon.controller.CompanyListSync;
import com.ralreno.oncon.controller.AppListSyncHelper;
import com.ralreno.oncon.controller.AppController;
import com.ralreno.oncon.data.AppAdData;
import com.ralreno.oncon.data.CompanyData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.PersonAppCategoryData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.data.PersonAppNotiData;
import com.ralreno.oncon.receiver.OnNotiReceiver;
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
import unnamed.NotiListener;
import unnamed.SyncListener;
import unnamed.ExtraItemData;
import unnamed.ApiResult;
import unnamed.MemberHelper;
import unnamed.ContactApi;
import unnamed.CompanyCache;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat", "InflateParams" })
public class AppCenterFragment2 extends BaseFragment implements NotiListener,
		SyncListener {

	// Host activity, cast to FragmentBaseActivity in onCreateView; it is null until the first
	// onCreateView call.
	private FragmentBaseActivity activity;

	private AppController controller;

	// The same instance is handed to both adapters, and loadMemberInfo overwrites its fields in
	// place, so the adapters see updated member data without being reassigned.
	public MemberData currentMember;

	public ViewPager viewPager;

	// Message codes for FragmentHandler; background threads post these so that view work happens
	// on the handler's thread.
	private static final int MSG_RESERVED = 1;

	private static final int MSG_NO_COMPANY = 2;

	private static final int MSG_LOAD_APPS = 3;

	private static final int MSG_STOP_REFRESH = 4;

	private static final int MSG_RELOAD_ALL = 5;

	private static final int MSG_PERMISSION = 6;

	private static final int MSG_NOTIFY_CHANGED = 7;

	private static final int MSG_REFRESH_VIEW = 8;

	private RecyclerView gridRecycler;

	private RecyclerView topRecycler;

	// Normalized enterprise code from settings; it keys the stored refresh time, the permission
	// query and the stored order-right flag.
	private String enterId;

	private String enterAccount;

	private MemberHelper companyService;

	// Static monitor for the double-checked creation in getDataCache.
	private static final Object dataCacheLock = new Object();

	private CompanyCache dataCache;

	private NoEnterAccountPromptView noEnterPrompt;

	private FrameLayout topLayout;

	private SwipeRefreshLayout refreshLayout;
	private AppcenterAdapter mainAdapter;
	private AppcenterAdapter topAdapter;
	// Mixed item list for mainAdapter: the ad list as one element, category objects, their apps,
	// extra items and a trailing string; refreshView rebuilds it.
	private List<Object> items = new ArrayList<Object>();
	// Copy of builtinApps made by refreshView; the date receiver updates the calendar tile through
	// this list.
	private List<Object> topItems = new ArrayList<Object>();

	private AppMenuPopup popupMenu;
	private View rootView;

	private List<AppAdData> adList = new ArrayList<AppAdData>();
	private ArrayList<PersonAppCategoryData> categories = new ArrayList<PersonAppCategoryData>();
	// Badge data keyed by app_id; loadAppData and refreshNotiNum replace its whole contents under
	// appDataLock.
	private HashMap<String, PersonAppNotiData> notiMap = new HashMap<String, PersonAppNotiData>();

	// Installed-package cache, reloaded only when a pass over the categories meets a native app.
	private List<PackageInfo> installedPackages = new ArrayList<PackageInfo>();
	private List<PersonAppData> builtinApps = new ArrayList<PersonAppData>();
	private List<ExtraItemData> extraItems = new ArrayList<>();
	private List<CompanyData> companies = new ArrayList<CompanyData>();

	private OnNotiReceiver myAppReceiver;
	private OnNotiReceiver myEnterReceiver;
	private OnNotiReceiver notiDialogReceiver;
	private OnNotiReceiver myCompanyReceiver;

	// Set from onResume, onPause and onHiddenChanged, and cleared by loadAppCenter before a silent
	// stale reload.
	private boolean fragmentShown = false;

	// Set by pull-to-refresh; onSyncFinished reads it to decide whether a finished company sync
	// should cause a full reload.
	private boolean refreshRequested = false;

	// Lets only one loadAppData thread run; a call made while one is running is dropped, not
	// queued.
	AtomicBoolean loadingApps = new AtomicBoolean(false);

	// Guards notiMap and categories while the loader and badge-refresh threads rebuild them.
	private final Object appDataLock = new Object();

	private FragmentHandler handler = new FragmentHandler(this);

	// Keeps showNoEnterAccountPromptView from running again while a call is already rearranging
	// topLayout.
	AtomicBoolean AtomicBoolean_updatePrompt = new AtomicBoolean(false);

	// Handler created by the field initializer, so it uses the Looper of the thread that
	// constructs the fragment; it holds the fragment only weakly.
	private class FragmentHandler extends Handler {
		WeakReference<AppCenterFragment2> fragmentRef;

		FragmentHandler(AppCenterFragment2 fragment) {
			this.fragmentRef = new WeakReference<AppCenterFragment2>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			// If the fragment has been collected, the message is ignored.
			AppCenterFragment2 target = fragmentRef.get();
			if (target == null) {
				return;
			}
			switch (msg.what) {
			case MSG_NO_COMPANY:
				target.activity.toastToMessage(R.string.inexistent_company);
				break;
			case MSG_RELOAD_ALL:
				// Forces a full reload, showing a progress dialog when the fragment is visible.
				refreshData(true);
				break;
			case MSG_LOAD_APPS:
				target.loadAppData();
				break;
			case MSG_STOP_REFRESH:
				refreshLayout.setRefreshing(false);
				break;
			case MSG_PERMISSION:
				// Posted after the server grants the order right; in card style the management
				// view stays hidden and the list is redrawn, otherwise the view is shown.
				if (AppSettings.CATEGORY_CARD_STYLE) {
					mainAdapter.notifyDataSetChanged();
					mngView.setVisibility(View.GONE);
				} else {
					mngView.setVisibility(View.VISIBLE);
				}
				break;
			case MSG_NOTIFY_CHANGED:
				mainAdapter.notifyDataSetChanged();
				break;
			case MSG_REFRESH_VIEW:
				refreshView();
				break;
			default:
				break;
			}
		}
	}

	// With forceReload, or with no stored refresh time, a full sync runs. Otherwise cached data is
	// shown at once, and a silent sync follows only when the stored time is more than a day old or
	// cannot be parsed; a fresh stamp only rechecks permission.
	private void loadAppCenter(boolean forceReload) {
		if (forceReload) {
			reloadAll(true);
		} else {
			String date = MyApplication.getInstance().settings
					.getFreshAppTime(this.enterId);
			if (TextUtils.isEmpty(date)) {
				reloadAll(true);
			} else {
				Date oldDate = null;
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				try {
					oldDate = sdf.parse(date);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				loadAppData();

				// An unparseable stamp leaves oldDate null, so diff becomes Long.MAX_VALUE and a
				// reload always follows; a stamp 25 hours old gives 90,000,000 ms, which exceeds
				// 86,400,000.
				long diff = oldDate == null ? Long.MAX_VALUE : System.currentTimeMillis() - oldDate.getTime();
				if (diff > 86400000L) { // 距离上次更新时间大于一天
					fragmentShown = false;
					reloadAll(false);
				} else {
					checkPermission();
				}
			}
		}
	}

	// Synchronized on the fragment, the same monitor as reloadInstalledPackages. The dialog
	// appears only when the fragment is reported visible; the sync is started and the management
	// permission is queried again.
	private synchronized void reloadAll(boolean showDlg) {
		if (showDlg && getUserVisibleHint()) {
			showProgressDialog(R.string.wait, true);
		}

		AppDataSync.startSync();

		checkPermission();
	}

	// Double-checked lazy creation keyed by the session username; once built, the same cache is
	// returned for the fragment's life.
	private CompanyCache getDataCache() {
		if (dataCache == null) {
			synchronized (dataCacheLock) {
				if (dataCache == null)
					dataCache = new CompanyCache(UserSession.getInstance().getUsername());
			}
		}
		return dataCache;
	}

	// Keeps at most one permission query in flight.
	AtomicBoolean permissionChecking = new AtomicBoolean(false);

	// Does nothing unless CHECK_MNG_PERMISSION is set. It first revokes the stored order right,
	// hides mngView and redraws, so the right stays off unless the reply holds "permissioned"
	// equal to the string "true". Any other reply, a failed result or an exception leaves it
	// false. It touches views before starting its thread, so it must be called on the UI thread.
	private void checkPermission() {
		if (AppSettings.CHECK_MNG_PERMISSION) {
			if (permissionChecking.compareAndSet(false, true)) {
				mngView.setVisibility(View.GONE);
				MyApplication.getInstance().settings.setAppOrderRight(this.enterId, false);
				mainAdapter.notifyDataSetChanged();

				new Thread() {
					@Override
					public void run() {
						try {
							ApiResult apiResult = new ContactApi(
									activity)
									.queryPermission(activity.getPackageName(), enterId);
							if (apiResult.isSuccess()) {
								JSONObject json = (JSONObject) apiResult
										.getData();
								if (json.has("permissioned")
										&& !json.isNull("permissioned")) {
									String permissioned = json
											.getString("permissioned");
									if ("true".equals(permissioned)) {
										MyApplication.getInstance().settings
												.setAppOrderRight(enterId, true);
										// The worker thread cannot touch views, so the UI update
										// goes through the handler.
										handler.sendEmptyMessage(MSG_PERMISSION);
									}
								}
							}
						} catch (Exception e) {
							Log.error(e);
						} finally {
							// Cleared in finally, so a later call can query again even after an
							// exception.
							permissionChecking.set(false);
						}
					}
				}.start();
			}
		}
	}

	// Reloads both enterprise codes from settings, then fills currentMember by looking up the
	// session mobile in the current enterprise. When no member is found, name and ids are set to
	// empty strings, so values from a previous enterprise are not left behind.
	private void loadMemberInfo() {
		this.enterId = StringUtils.normalize(MyApplication
				.getInstance().settings.getEnterCode());
		this.enterAccount = StringUtils.normalize(
				MyApplication.getInstance().settings.getUserEnterCode());
		this.currentMember.mobile = UserSession.getInstance().getMobile();
		MemberData privateMember = this.companyService.findByEnterCodeAndMobile(enterId,
				this.currentMember.mobile);
		if (privateMember != null) {
			this.currentMember.name = privateMember.name;
			this.currentMember.enterid = privateMember.enterid;
			this.currentMember.empid = privateMember.empid;
		} else {
			this.currentMember.name = "";
			this.currentMember.enterid = "";
			this.currentMember.empid = "";
		}
		this.currentMember.enter_code = this.enterId;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		this.fragmentShown = !hidden;
	}

	@Override
	public void onPause() {
		super.onPause();
		this.fragmentShown = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		this.fragmentShown = true;
		AnalyticsAgent.setCurrentPage(AnalyticsEvent.PAGE_APP_CENTER);
		AnalyticsAgent.onEvent(MyApplication.getInstance(),
				AnalyticsEvent.EVENT_APP_CENTER, null, null);
		// Re-evaluated on every resume, because the user's role may change while the fragment is
		// away.
		showNoEnterAccountPromptView();
	}

	@Override
	public void onDestroy() {
		// Receivers and listeners registered in registerNotiReceivers are released here; any
		// Throwable is caught and printed instead of propagating.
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
			if (packageReceiver != null) {
				activity.unregisterReceiver(packageReceiver);
			}
			if (dateReceiver != null) {
				activity.unregisterReceiver(dateReceiver);
			}

			topLayout.removeAllViews();
		} catch (Throwable tr) {
			tr.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView is kept across view recreation. On reuse it is detached from its old parent so
		// it can be returned again, and the setup branch runs only the first time.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {
			rootView = inflater.inflate(R.layout.activity_app_centre, container, false);

			activity = (FragmentBaseActivity) getActivity();

			controller = new AppController(activity);
			companyService = new MemberHelper(UserSession.getInstance().getUsername());

			currentMember = new MemberData();
			// loadMemberInfo needs companyService and currentMember, which are created just above.
			loadMemberInfo();

			initViews(rootView);

			// Must follow initViews, because checkPermission uses mngView and mainAdapter.
			refreshData(false);

			registerNotiReceivers();

			updateTitle();
		}
		// Checked on every call, including when the retained view is reused.
		if(activity.getIntent()!=null){
			boolean needBack = activity.getIntent().getBooleanExtra("needBack",false);
			if(needBack){
				this.mTitleView.setLeftViewOfLeftLL(R.drawable.ic_back);
			}
		}
		return rootView;
	}

	// Binds views, configures the two grids and their adapters, and sets up the title buttons. The
	// layout choice depends on CATEGORY_CARD_STYLE.
	public void initViews(View convertView){
		mTitleView = convertView.findViewById(R.id.title);
		topLayout = (FrameLayout) convertView
				.findViewById(R.id.topLayout);
		refreshLayout = convertView
				.findViewById(R.id.pull_refresh_scrollview);
		// Pull-to-refresh only marks the request and starts a company sync; any reload happens
		// later in onSyncFinished.
		refreshLayout
                .setOnRefreshListener(() -> {
                    refreshRequested = true;
                    CompanyListSync.startSync();
                });
		orgView = (OrgView) convertView.findViewById(R.id.org);
		mngView = (MngView) convertView.findViewById(R.id.mng);

		gridRecycler = convertView.findViewById(R.id.rv);

		GridLayoutManager gridLayoutManager = null;
		// Card style uses a single column; otherwise a 12-column grid mixes tile widths.
		if(AppSettings.CATEGORY_CARD_STYLE){
			gridLayoutManager = new GridLayoutManager(activity,1);
			gridRecycler.setBackgroundColor(Color.TRANSPARENT);
		}else{
			gridRecycler.setBackgroundColor(Color.WHITE);
			gridLayoutManager = new GridLayoutManager(activity,12);
			gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					// With 12 spans, view type 3 takes 4, giving three per row, and type 5 takes
					// 3, giving four per row; any other type fills the whole row.
					int type = mainAdapter.getItemViewType(position);
					switch (type) {
						case 3:
							return 4;
						case 5:
							return 3;
						default:
							return 12;
					}
				}
			});
		}

		gridRecycler.setLayoutManager(gridLayoutManager);
		mainAdapter = new AppcenterAdapter(activity, items);
		mainAdapter.appController = controller;
		mainAdapter.currentMember = currentMember;
		// After a successful delete, data reloads from the cache without a dialog, followed by a
		// toast.
		mainAdapter.deleteListener = success -> {
            if (success) {
                refreshData(false);
                toastToMessage(R.string.delete_app_seccess);
            } else {
                toastToMessage(R.string.delete_app_fail);
            }
        };
		mainAdapter.viewPager = viewPager;
		mainAdapter.refreshLayout = refreshLayout;
		gridRecycler.setAdapter(mainAdapter);

		gridRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// only allow pull-to-refresh while the list is scrolled to the top
				refreshLayout.setEnabled(recyclerView.getChildCount() == 0
						|| recyclerView.getChildAt(0).getTop() >= 0);
			}
		});

		topRecycler = convertView.findViewById(R.id.toprv);
		// Three columns, matching the three built-in entries in topItems.
		GridLayoutManager topLayoutManager = new GridLayoutManager(activity,3);
		topRecycler.setLayoutManager(topLayoutManager);

		topAdapter = new AppcenterAdapter(activity, topItems);
		topAdapter.appController = controller;
		topAdapter.currentMember = currentMember;
		topRecycler.setAdapter(topAdapter);

		// The right title button opens either an NFC menu or a scanner, depending on NFC_ENABLED;
		// see onClick.
		if(AppSettings.SHOW_TITLE_RIGHT_BUTTON){
			mTitleView.setRightViewOfRightLLVisible(true);
			if(AppSettings.NFC_ENABLED){
				mTitleView.setRightViewOfRightLL(R.drawable.ic_nfc);
			}else{
				mTitleView.setRightViewOfRightLL(R.drawable.ic_app_center);
			}
		}else{
			mTitleView.setRightViewOfRightLLVisible(false);
		}

		setTitleSkinEnable();

		initExtras(convertView);
	}

	private void initExtras(View convertView){

	}

	private void onLoadFinished(){

	}

	// Each of the four local receivers forwards one action to finishNoti. Title clicks go to
	// onClick, and system package and date broadcasts use their own receivers. rootView and
	// activity must already be set, so this runs after initViews.
	public void registerNotiReceivers(){
		myAppReceiver = new OnNotiReceiver();
		myAppReceiver.addListener("ONCON_MYAPP_CHANGEED", this);
		IntentFilter intentFilter1 = new IntentFilter(
				"ONCON_MYAPP_CHANGEED");
		AppUtil.registerLocalReceiver(activity, myAppReceiver, intentFilter1);

		myEnterReceiver = new OnNotiReceiver();
		myEnterReceiver.addListener("ONCON_MYENTER_CHANGEED", this);
		IntentFilter intentFilter3 = new IntentFilter("ONCON_MYENTER_CHANGEED");
		AppUtil.registerLocalReceiver(activity, myEnterReceiver, intentFilter3);

		myCompanyReceiver = new OnNotiReceiver();
		myCompanyReceiver.addListener("ONCON_MYCOMMANY_CHANGEED", this);
		IntentFilter intentFilterCompany = new IntentFilter("ONCON_MYCOMMANY_CHANGEED");
		AppUtil.registerLocalReceiver(activity, myCompanyReceiver,
				intentFilterCompany);

		notiDialogReceiver = new OnNotiReceiver();
		notiDialogReceiver.addListener("ONCON_NOTI_DIALOG", this);
		IntentFilter filter = new IntentFilter("ONCON_NOTI_DIALOG");
		AppUtil.registerLocalReceiver(activity, notiDialogReceiver, filter);

		rootView.findViewById(R.id.yxTitle_Left_LL_RL).setOnClickListener(this);
		rootView.findViewById(R.id.yxTitle_Left_LL_TV).setOnClickListener(this);
		rootView.findViewById(R.id.yxTitle_Right_LL_RLRight).setOnClickListener(this);
		rootView.findViewById(R.id.yxTitle_Left_LL).setOnClickListener(this);

		packageReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				intent.getDataString().substring(8);
				if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
					refreshNewVersion();
				}
				if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
					refreshNewVersion();
				}
			}
		};
		// Package add/remove broadcasts carry a package: data URI, so the filter needs the
		// "package" scheme to match them.
		IntentFilter filter2 = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter2.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter2.addDataScheme("package");
		activity.registerReceiver(packageReceiver, filter2);

		MyApplication.getInstance().addListener("LISTENER_SYNC_COMPANYLIST", this);
		MyApplication.getInstance().addListener("LISTENER_APP_NOTI", this);

		registerDateReceiver();
	}

	// showDlg also acts as the force flag: true always starts a full sync with a dialog.
	public void refreshData(boolean showDlg) {
		loadAppCenter(showDlg);
		AppListSyncHelper.syncAll(showDlg);
	}

	// Rebuilds the three fixed top entries from JSON on each call, with idx 0 to 2 and position
	// "TOP". It does nothing unless SHOW_TOP_APPS is set, and it runs on the loader thread.
	private void addBuiltinApps(){
		if(!AppSettings.SHOW_TOP_APPS){
			return;
		}

		builtinApps.clear();

		PersonAppData cal = new PersonAppData();
		cal.parseFromJsonString("{\"app_id\":\"yx_appid2020120414525093602\",\"app_name\":\"日历\",\"app_type\":\"web\",\"app_version\":\"1.0.0\",\"app_logo\":\"http://www.vendor.example/appsImages/AppIcon_yxCalendar.png\",\"app_rel_time\":\"2020-12-04 14:52:51.0\",\"app_author\":\"vendor\",\"app_remarks\":\"\",\"app_desc_url\":\"\",\"install_url\":\"\",\"load_url\":\"http://meeting.vendor.example/calendarApp/portal_manager/index\",\"packagename\":\"\",\"transact_key\":\"TRANSACT_KEY_PLACEHOLDER\",\"comm_param\":\"\",\"app_class1_name\":\"\",\"app_class1_priority\":0,\"app_class1_code\":\"\",\"app_class2_name\":\"\",\"app_class2_priority\":0,\"app_class2_code\":\"\",\"priority\":0,\"attr_code\":100,\"attr_name\":\"我的办公\",\"browser\":\"in\"}");
		cal.app_logo_resid = R.drawable.my_appcenter_topapp_cal;
		// The calendar tile shows the day of the month as text over its icon; dateReceiver
		// refreshes this text when the date or time zone changes.
		cal.app_logo_txt = DateUtils.formatDayOfMonth(new Date());
		cal.position = "TOP";
		cal.idx = 0;
		builtinApps.add(cal);

		PersonAppData todo = new PersonAppData();
		todo.parseFromJsonString("{\"app_id\":\"yx_appid2018122721254041202\",\"app_name\":\"待办\",\"app_type\":\"weex\",\"app_version\":\"1.0.0\",\"app_logo\":\"http://files.vendor.example/group1/M00/00/11/CsoKyVwk06KALDtmAAAI9Tm2Dcg259.png\",\"app_rel_time\":\"2018-12-27 21:25:40.0\",\"app_author\":\"developer\",\"app_remarks\":\"\",\"app_desc_url\":\"\",\"install_url\":\"\",\"load_url\":\"http://www.vendor.example/weexApp/todo/index.js\",\"packagename\":\"\",\"transact_key\":\"TRANSACT_KEY_PLACEHOLDER\",\"comm_param\":\"\",\"app_class1_name\":\"\",\"app_class1_priority\":0,\"app_class1_code\":\"\",\"app_class2_name\":\"\",\"app_class2_priority\":0,\"app_class2_code\":\"\",\"priority\":0,\"attr_code\":100,\"attr_name\":\"我的办公\",\"browser\":\"in\"}");
		todo.app_logo_resid = R.drawable.my_appcenter_topapp_todo;
		todo.position = "TOP";
		todo.idx = 1;
		builtinApps.add(todo);

		PersonAppData task = new PersonAppData();
		task.parseFromJsonString("{\"app_id\":\"yx_appid2018122721273766502\",\"app_name\":\"任务\",\"app_type\":\"weex\",\"app_version\":\"1.0.0\",\"app_logo\":\"http://files.vendor.example/group1/M00/A3/A8/CsoKylwtrZuAcmY6AAAICeh8sW4414.png\",\"app_rel_time\":\"2018-12-27 21:27:37.0\",\"app_author\":\"developer\",\"app_remarks\":\"\",\"app_desc_url\":\"\",\"install_url\":\"\",\"load_url\":\"http://www.vendor.example/weexApp/task/index.js\",\"packagename\":\"\",\"transact_key\":\"TRANSACT_KEY_PLACEHOLDER\",\"comm_param\":\"\",\"app_class1_name\":\"\",\"app_class1_priority\":0,\"app_class1_code\":\"\",\"app_class2_name\":\"\",\"app_class2_priority\":0,\"app_class2_code\":\"\",\"priority\":0,\"attr_code\":100,\"attr_name\":\"我的办公\",\"browser\":\"in\"}");
		task.app_logo_resid = R.drawable.my_appcenter_topapp_task;
		task.position = "TOP";
		task.idx = 2;
		builtinApps.add(task);
	}

	/**
	 * popupwindow item点击事件监听
	 **/
	private void showPopupMenu() {
		// The popup is created once and reused; its click listener is set again on each show.
		if (popupMenu == null) {
			popupMenu = new AppMenuPopup(activity);
		}
		popupMenu.setOnItemClickListener(new AppMenuPopup.OnMenuItemClickListener() {

			@Override
			public void onMenuItemClick(int id) {
				if(id == R.id.scan_TV){
					DeviceUtils.openCaptureScan(activity);
					popupMenu.dismiss();
				}else if(id==R.id.chip_TV){
					Intent intent = new Intent(activity,WebViewActivity.class);
					intent.putExtra("url",AppSettings.NFC_URL);
					intent.putExtra("title",activity.getString(R.string.nfc_title));
					activity.startActivity(intent);
					popupMenu.dismiss();
				}
			}
		});
		popupMenu.show(topLayout);
	}

	// Loads ads, badge counts, categories and version flags on a worker thread, then posts
	// MSG_REFRESH_VIEW.
	private void loadAppData() {
		if (loadingApps.compareAndSet(false, true)) {
			new Thread() {
				@Override
				public void run() {
					try {
						String singleName = MyApplication.getInstance().settings.getEnterCode();

						addBuiltinApps();

						onLoadFinished();

						if (AppSettings.SHOW_APP_ADS) {
							adList.clear();
							adList.addAll(controller.getAppUpdater().getAdList());
						}

						synchronized (appDataLock) {
							notiMap.clear();
							notiMap.putAll(controller.getNotiApps());

							categories.clear();
							categories.addAll(controller.loadCategoriesWithApps(singleName,
									MyApplication.getInstance().settings.getEnterCode(), 0));

							// The package list is loaded at most once per pass, and only when the
							// cache is empty and a native app appears. Example: with an empty
							// cache, the first native app triggers the reload, and later apps
							// reuse that list.
							boolean needFind = installedPackages.size() == 0 ;
							for (PersonAppCategoryData category : categories) {
								for (PersonAppData data : category.list) {
									if (data.isNative() && needFind) {
										reloadInstalledPackages();
										needFind = false;
									}
									data.hasNewVersion = controller.needsUpgrade(data, installedPackages);
									PersonAppNotiData notiData = notiMap.get(data.app_id);
									// The badge count is kept as a string: "0" without a noti
									// entry, otherwise the decimal num.
									data.appNotiNum = notiData == null ? "0" : "" + notiData.num;
								}
							}

							if (AppSettings.CATEGORY_CARD_STYLE) {
								PersonAppCategoryData commonlyMyCategory = controller.buildCommonlyMyCategory(singleName, categories);
								PersonAppCategoryData commonlyCompanyCategory = controller.buildCommonlyEnterCategory(singleName, categories);
								// Inserted in this order at their own idx; if both idx are 0, the
								// company category ends up before the personal one.
								categories.add(commonlyMyCategory.idx, commonlyMyCategory);
								categories.add(commonlyCompanyCategory.idx, commonlyCompanyCategory);
							}
						}
						// refreshView touches views, so it runs through the handler.
						handler.sendEmptyMessage(MSG_REFRESH_VIEW);
					} catch (Exception e) {
						Log.error(e);
					} finally {
						loadingApps.set(false);
					}
				}
			}.start();
		}
	}

	AtomicBoolean refreshingNoti = new AtomicBoolean(false);

	// Rebuilds badge counts under the lock and compares each app's new string with its old one. It
	// redraws only if one changed; for example, "2" becoming "3" sets changed.
	private void refreshNotiNum() {
		if (refreshingNoti.compareAndSet(false, true)) {
			new Thread() {
				@Override
				public void run() {
					try {
						boolean changed = false;
						synchronized (appDataLock) {
							notiMap.clear();
							notiMap.putAll(controller.getNotiApps());

							for (PersonAppCategoryData category : categories) {
								for (PersonAppData data : category.list) {
									PersonAppNotiData notiData = notiMap.get(data.app_id);
									String lastNum = data.appNotiNum;
									data.appNotiNum = notiData == null ? "0" : "" + notiData.num;
									// An app never badged before has a null lastNum, and
									// equalsIgnoreCase(null) is false, so it counts as changed.
									if (!data.appNotiNum.equalsIgnoreCase(lastNum)) {
										changed = true;
									}
								}
							}
						}

						if (changed) {
							handler.sendEmptyMessage(MSG_NOTIFY_CHANGED);
						}
					} catch (Exception e) {
						Log.error(e);
					} finally {
						refreshingNoti.set(false);
					}
				}
			}.start();
		}
	}
	private BroadcastReceiver packageReceiver;

	// On a date or time-zone change, finds the calendar tile by its icon resource and updates its
	// day text. The search stops at the first match, and the top adapter is redrawn even if no
	// tile matched.
	private BroadcastReceiver dateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) || Intent.ACTION_DATE_CHANGED.equalsIgnoreCase(intent.getAction())){
				try{
					for (int i = 0; i < topItems.size(); i++) {
						Object item = topItems.get(i);
						if (item instanceof PersonAppData) {
							PersonAppData data = (PersonAppData) item;
							if(data.app_logo_resid == R.drawable.my_appcenter_topapp_cal){
								data.app_logo_txt = DateUtils.formatDayOfMonth(new Date());
								break;
							}
						}
					}
					topAdapter.notifyDataSetChanged();
				}catch (Throwable t){
					Log.error(t);
				}
			}
		}
	};

	private void registerDateReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		filter.addAction(Intent.ACTION_DATE_CHANGED);
		this.getActivity().registerReceiver(dateReceiver, filter);
	}

	AtomicBoolean refreshingVersions = new AtomicBoolean(false);

	// Runs after a package is added or removed. Unlike loadAppData, needFind starts true, so the
	// installed list is always reloaded at the first native app; the list redraws only when some
	// upgrade flag flipped.
	private void refreshNewVersion() {
		if (refreshingVersions.compareAndSet(false, true)) {
			new Thread() {
				@Override
				public void run() {
					try {
						boolean needFind = true;
						boolean changed = false;
						for (PersonAppCategoryData category : categories) {
							for (PersonAppData data : category.list) {
								if (data.isNative() && needFind) {
									reloadInstalledPackages();
									needFind = false;
								}
								boolean lastUpgrade = data.hasNewVersion;
								data.hasNewVersion = controller.needsUpgrade(data, installedPackages);
								if (data.hasNewVersion != lastUpgrade) {
									changed = true;
								}
							}
						}

						if (changed) {
							handler.sendEmptyMessage(MSG_NOTIFY_CHANGED);
						}
					} catch (Exception e) {
						Log.error(e);
					} finally {
						refreshingVersions.set(false);
					}
				}
			}.start();
		}
	}

	// Synchronized on the fragment, the same monitor as reloadAll.
	private synchronized void reloadInstalledPackages() {
		installedPackages.clear();
		installedPackages.addAll(controller.getInstalledPackages());
	}

	// Uses the resolved "appstore" text, falling back to the string resource when that text is
	// empty.
	private void updateTitle() {
		String title = EmojiResolver.getText(activity,
				"appstore");
		if (TextUtils.isEmpty(title)) {
			title = activity.getString(R.string.appstore);
		}
		mTitleView.setYxTitleCenterTxt(title);
		mTitleView.setLeftViewImgOfLeftLLVisible(false);
	}

	private OrgView orgView;
	private MngView mngView;

	// Runs on the handler's thread. The org view shows when the user enterprise code is empty, or
	// when enterId is "9999" and SHOW_ORG_FOR_DEFAULT_ENTER is off; otherwise it shows only with
	// more than one cached company. For example, two companies make it visible and one hides it.
	private void refreshView() {
		try {
			items.clear();
			if (!TextUtils.isEmpty(MyApplication.getInstance().settings.getUserEnterCode())) {
				if (!"9999".equals(this.enterId) || AppSettings.SHOW_ORG_FOR_DEFAULT_ENTER) {
					companies.clear();
					companies.addAll(getDataCache().getCompanies());
					if (companies != null && companies.size() > 1) {
						orgView.setVisibility(View.VISIBLE);
						orgView.updateCompanyName();
					} else {
						orgView.setVisibility(View.GONE);
					}
				} else {
					orgView.setVisibility(View.VISIBLE);
					orgView.updateCompanyName();
				}
			} else {
				orgView.setVisibility(View.VISIBLE);
				orgView.updateCompanyName();
			}
			// The management view appears only with the stored order right and outside card style.
			if(!MyApplication.getInstance().settings.hasAppOrderRight(enterId)){
				mngView.setVisibility(View.GONE);
			}else if(AppSettings.CATEGORY_CARD_STYLE){
				mngView.setVisibility(View.GONE);
			}else{
				mngView.setVisibility(View.VISIBLE);
			}

			topItems.clear();
			topItems.addAll(builtinApps);
			topAdapter.notifyDataSetChanged();

			// The whole ad list goes in as a single item at the head of the list.
			if (AppSettings.SHOW_APP_ADS && adList.size() > 0) {
				items.add(adList);
			}
			for (PersonAppCategoryData category : categories) {
				items.add(category);
				// Card style adds only the category object; otherwise the category is followed by
				// each of its apps as separate grid items.
				if(!AppSettings.CATEGORY_CARD_STYLE){
					items.addAll(category.list);
				}
			}
			if(extraItems.size()>0){
				items.addAll(extraItems);
			}

			if(categories.size()>0){
				// A plain string item follows the categories, and only when there is at least one
				// category.
				items.add("unknown");
			}

			mainAdapter.notifyDataSetChanged();
		} catch (Throwable tr) {
			Log.error(tr);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Without NFC, the right button opens the scanner directly; with NFC, a menu offers both
		// the scanner and the NFC page.
		if (v.getId() == R.id.yxTitle_Right_LL_RLRight) {
			if(!AppSettings.NFC_ENABLED){
				DeviceUtils.openCaptureScan(activity);
			}else{
				showPopupMenu();
			}
		} else if (v.getId() == R.id.yxTitle_Left_LL_RL) {
			activity.finish();
		}
	}

	// Badges refresh only if the removed app currently has an entry.
	@Override
	public void onNotiRemoved(String appId) {
		if (this.notiMap.containsKey(appId)) {
			refreshNotiNum();
		}
	}

	@Override
	public void onNotiUpdated(String appId, String noti) {
		// Refreshes when the app has no entry yet or its parsed count differs from the stored one.
		PersonAppNotiData newNoti = PersonAppNotiData.parse(appId, noti);
		if(!this.notiMap.containsKey(appId) || this.notiMap.get(appId).num!=newNoti.num){
			refreshNotiNum();
		}
	}

	// Back goes to the launcher and consumes the event; other keys return false.
	public boolean handleBackKey(int event, KeyEvent key) {
		if (event == KeyEvent.KEYCODE_BACK) {
			AppUtil.goToLauncher(activity);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onSyncRequested() {
		// Posted instead of called directly, so loadAppData starts from the handler's thread.
		handler.sendEmptyMessage(MSG_LOAD_APPS);
	}

	// An empty company list produces a toast. A full reload happens only for a user
	// pull-to-refresh, and the flag is cleared whenever a sync finishes. The spinner is stopped
	// in every case, including failure or a null result.
	@Override
	public void onSyncFinished(ApiResult result) {
		if (result != null && result.isSuccess()) {
			@SuppressWarnings("unchecked")
			ArrayList<CompanyData> datas = (ArrayList<CompanyData>) result
					.getData();
			if (datas == null || datas.size() <= 0) {
				handler.sendEmptyMessage(MSG_NO_COMPANY);
			} else {
				if (refreshRequested) {
					handler.sendEmptyMessage(MSG_RELOAD_ALL);
					refreshRequested = false;
				}
			}
		}
		refreshRequested = false;
		handler.sendEmptyMessage(MSG_STOP_REFRESH);
	}

	@Override
	public void finishNoti(String action) {
		super.finishNoti(action);
		// A changed app list reloads from the cache without a dialog and closes any open dialog.
		if ("ONCON_MYAPP_CHANGEED".equals(action)) {
			refreshData(false);
			hideProgressDialog();
		}
		if ("ONCON_MYENTER_CHANGEED".equals(action)) {
			// Companies and member info are refreshed before the full reload, so the reload uses
			// the new enterprise.
			companies.clear();
			companies.addAll(getDataCache().getCompanies());
			loadMemberInfo();
			updateTitle();
			handler.sendEmptyMessage(MSG_RELOAD_ALL);
		}
		if ("ONCON_NOTI_DIALOG".equals(action)) {
			loadMemberInfo();
		}
	}

	@Override
	public void showNoEnterAccountPromptView() {
		// Existing prompt views are removed first, so repeated calls do not stack them. If the
		// role cannot act, one reused prompt is added and refresh, grid and title buttons are
		// disabled; otherwise they are enabled.
		if (AtomicBoolean_updatePrompt.compareAndSet(false, true)) {
			for (int i = 0; i < topLayout.getChildCount(); i++) {
				View child = topLayout.getChildAt(i);
				if (child instanceof NoEnterAccountPromptView) {
					topLayout.removeView(child);
				}
			}
			if (this.canDealByUserRole()) {
				refreshLayout.setEnabled(true);
				gridRecycler.setEnabled(true);
				mTitleView.rightLayout.setEnabled(true);
				mTitleView.leftLayout.setEnabled(true);
			} else {
				if (noEnterPrompt == null) {
					noEnterPrompt = new NoEnterAccountPromptView(activity);
				}
				topLayout.addView(noEnterPrompt);
				refreshLayout.setEnabled(false);
				gridRecycler.setEnabled(false);
				mTitleView.rightLayout.setEnabled(false);
				mTitleView.leftLayout.setEnabled(false);
			}
			AtomicBoolean_updatePrompt.set(false);
		}
	}

}
