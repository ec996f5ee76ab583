/*
 * Drives a "me" tab: a header with the head picture, nickname and phone number, above a
 * pull-to-refresh list of app groups. Groups come from the server on a background thread and
 * arrive through the handler as MSG_APP_LIST. They are cached under meDataKey, and when neither
 * the server nor the cache gives any, default groups are built in code. Every group source passes
 * through populateItems, which flattens the groups into the items list that the adapter shares.
 * Background threads, notifications and head-picture callbacks send messages to
 * MoreFragmentHandler, which updates the views on the thread that created the fragment.
 */
package com.ralreno.oncon.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralreno.analytics.AnalyticsAgent;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.StringUtils;
import com.ralreno.core.util.AnalyticsEvent;
import com.ralreno.core.util.CacheWriter;
import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.ShareMenu;
import com.ralreno.oncon.R;
import com.ralreno.oncon.adapter.MyFragmentAppListAdapter;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.controller.AppController;
import com.ralreno.oncon.controller.UserSafetyAuthController;
import com.ralreno.oncon.data.HeadBitmapData;
import com.ralreno.oncon.data.MoreCustomBean;
import com.ralreno.oncon.data.MoreFragmentAppGroupData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.data.VideoChannelFindNewData;
import com.ralreno.oncon.glide.ImageLoader;
import com.ralreno.oncon.receiver.OnNotiReceiver;
import com.ralreno.oncon.widget.CustomWebTitleView;
import com.ralreno.oncon.widget.RoundAngleImageView;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.UserSession;
import unnamed.ApiConstants;
import unnamed.ApiResult;
import unnamed.VideoChannelListener;
import unnamed.UserInfoLoader;

public class MoreFragment extends BaseFragment implements
		HeadBitmapData.LoadHeadBitmapCallback {

	public static final String syncResultKey = "sync_result";

	/**
	 * Cache key under which server groups are written and from which loadCachedGroups reads them.
	 */
	public static String meDataKey = "oncon_me_data";

	private UserInfoLoader userInfoStore;

	private RoundAngleImageView headPic;

	private TextView nicknameView, telView;
	private View rootView;
	private View personInfoView;

	private SwipeRefreshLayout refreshLayout;
	private RecyclerView recyclerView;
	/**
	 * The adapter is built on this same list, so populateItems changes it in place and then
	 * notifies the adapter.
	 */
	private ArrayList<Object> items = new ArrayList<Object>();
	private MyFragmentAppListAdapter appListAdapter;
	private ImageView qrCodeView;

	private final static int MSG_NICKNAME_LOADED = 1;
	private final static int MSG_NICKNAME_LOADING = 2;
	private final static int MSG_HEAD_REFRESH = 3;

	private final static int MSG_APP_LIST = 5;

	private final static int MSG_RELOAD_MENU = 6;
	private final static int MSG_BALANCE_REFRESH = 7;

	private Activity hostActivity;
	private OnNotiReceiver notiReceiver;
	private VideoChannelListener videoChannelListener;
	/**
	 * Created with no looper, so it handles messages on the looper of the thread that constructs
	 * the fragment.
	 */
	private MoreFragmentHandler handler = new MoreFragmentHandler(this);

	/**
	 * Appends a group with the payment-setting entry at the end when showPaymentSetting is on.
	 * With the flag off the group list stays null and nothing is added.
	 */
	private void addPaymentGroup(ArrayList<MoreFragmentAppGroupData> groupDatas) {
		MoreFragmentAppGroupData group = new MoreFragmentAppGroupData();
		if (AppSettings.showPaymentSetting) {
			if (groupDatas == null) {
				groupDatas = new ArrayList<MoreFragmentAppGroupData>();
			}
			if (group.groupDatas == null) {
				group.groupDatas = new ArrayList<PersonAppData>();
			}
			PersonAppData appData = new PersonAppData();

			appData.app_type = "onconme";
			appData.app_name = hostActivity
					.getString(R.string.oncon_payment_setting);
			appData.app_load_url = "oncon/me/cashiersetting";
			group.groupDatas.add(appData);

		}
		if (groupDatas != null && group.groupDatas != null
				&& group.groupDatas.size() > 0) {
			groupDatas.add(group);
		}
	}

	/**
	 * Builds one group with the friend circle and/or wallet entries and inserts it at index 0, so
	 * it is listed first. For example, both flags on gives a two-entry front group, and both off
	 * adds nothing.
	 */
	private void addMeGroups(ArrayList<MoreFragmentAppGroupData> groupDatas) {

		MoreFragmentAppGroupData group = new MoreFragmentAppGroupData();
		if (AppUtil.isFriendCircleEnabled()) {
			if (groupDatas == null) {
				groupDatas = new ArrayList<MoreFragmentAppGroupData>();
			}
			if (group.groupDatas == null) {
				group.groupDatas = new ArrayList<PersonAppData>();
			}
			PersonAppData appData = new PersonAppData();

			appData.app_type = "onconme";
			appData.app_name = hostActivity.getString(R.string.fc_title);
			appData.app_load_url = "oncon/me/friendcircle";
			group.groupDatas.add(appData);

		}
		if (AppSettings.showWallet) {
			if (groupDatas == null) {
				groupDatas = new ArrayList<MoreFragmentAppGroupData>();
			}
			if (group.groupDatas == null) {
				group.groupDatas = new ArrayList<PersonAppData>();
			}
			PersonAppData appData = new PersonAppData();

			appData.app_type = "onconme";
			appData.app_name = hostActivity.getString(R.string.wallet);
			appData.app_load_url = "oncon/me/zlwallet";
			group.groupDatas.add(appData);

		}

		if (groupDatas != null && group.groupDatas != null
				&& group.groupDatas.size() > 0) {
			groupDatas.add(0, group);
		}

	}

	/**
	 * Finds the first row whose load URL is the video channel and redraws only that row. Any
	 * failure is logged rather than thrown.
	 */
	private void onVideoChannelUpdated(VideoChannelFindNewData data) {
		try {
			for (int i = 0; i < items.size(); i++) {
				Object item = items.get(i);
				if (item instanceof PersonAppData) {
					PersonAppData appData = (PersonAppData) item;
					if ("oncon/me/videochannel".equals(appData.app_load_url)) {
						appListAdapter.notifyItemChanged(i);
						break;
					}
				}
			}
		} catch (Throwable t) {
			Log.printThrowable(t);
		}
	}

	/**
	 * Pull to refresh reloads the head picture with a forced check, the nickname, the app groups
	 * and the safety auth. Only the app groups' fetch stops the spinner, through MSG_APP_LIST when
	 * it has a result.
	 */
	private void bindListeners() {
		personInfoView.setOnClickListener(this);
		MyApplication.getInstance().addListener(
				"LISTENER_CONTACT_PHOTO_UPLOAD", this);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				HeadBitmapData.getInstance().loadAndCallbackWhenUpd(
						UserSession.getInstance().getUsername(), HeadBitmapData.CHECK_timestamp.force,
						MoreFragment.this);
				if (AppSettings.nicknameSource == AppSettings.nicknameSourceLocal) {
					refreshNicknameLocal();
				} else {
					fetchNickname();
				}

				fetchAppGroups();

				UserSafetyAuthController.getInstance().refreshAuth(true);
			}
		});
	}

	/**
	 * Falls back to the built-in groups when no cached bean or group list exists.
	 */
	private void loadCachedGroups() {
		MoreCustomBean moreCustomBean2 = (MoreCustomBean) CacheWriter.readObject(
				meDataKey, MyApplication.getInstance());
		if (moreCustomBean2 != null
				&& moreCustomBean2.moreFragmentAppGroupDatas != null) {
			Log.debug("moreCustomBean2 and moreCustomBean2.moreFragmentAppGroupDatas are not empty");

			applyGroups(moreCustomBean2.moreFragmentAppGroupDatas);
		} else {
			Log.debug("moreCustomBean2 or moreCustomBean2.moreFragmentAppGroupDatas is empty");
			buildDefaultGroups();
		}
	}

	private void loadHeadPic() {
		ImageLoader.loadHead(headPic, UserSession.getInstance().getUsername());
	}

	/**
	 * Runs on a new thread. It first sends MSG_NICKNAME_LOADING so the handler can show the cached
	 * name or a loading text, then queries the server. A null result sends nothing further.
	 */
	private void fetchNickname() {

		if (AppSettings.fetchNicknameEnabled) {

			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					Message message = handler.obtainMessage();
					message.what = MSG_NICKNAME_LOADING;
					handler.sendMessage(message);
					ApiConstants conn = new ApiConstants(
							MyApplication.getInstance());
					ApiResult result = conn.queryNickname(StringUtils.toMobile(UserSession
							.getInstance().getUsername()));
					if (result != null) {
						message = handler.obtainMessage();
						message.what = MSG_NICKNAME_LOADED;
						message.obj = result;
						handler.sendMessage(message);
					}
				}
			});
			thread.start();

		}
	}

	/**
	 * A null or empty group list is treated like a missing one and replaced by the defaults.
	 */
	private void applyGroups(ArrayList<MoreFragmentAppGroupData> groups) {
		if (groups != null && groups.size() > 0) {
			populateItems(groups);
		} else {
			buildDefaultGroups();
		}

	}

	/**
	 * Builds two groups: the first holds the flag-enabled customer, favorites, tell-friends and
	 * question entries, and the second always holds settings. If every flag is off, the first
	 * group is empty and populateItems skips it.
	 */
	private void buildDefaultGroups() {
		ArrayList<MoreFragmentAppGroupData> groupDatas = new ArrayList<MoreFragmentAppGroupData>();

		// populateItems adds the friend circle, wallet and payment groups
		{
			MoreFragmentAppGroupData group = new MoreFragmentAppGroupData();
			groupDatas.add(group);
			group.groupDatas = new ArrayList<PersonAppData>();

			if (AppSettings.showCustomer) {
				// 客户
				PersonAppData appData = new PersonAppData();
				appData.app_type = "onconme";
				appData.app_name = hostActivity.getString(R.string.customer);
				appData.app_load_url = "oncon/me/customer";
				group.groupDatas.add(appData);
			}

			// 我的收藏
			if (AppSettings.showFavorites) {
				PersonAppData appData = new PersonAppData();
				appData.app_type = "onconme";
				appData.app_name = hostActivity.getString(R.string.my_coll);
				appData.app_load_url = "oncon/me/myfavorites";
				group.groupDatas.add(appData);
			}
			// 告诉朋友
			if (AppSettings.showTellFriends) {
				PersonAppData appData = new PersonAppData();
				appData.app_type = "onconme";
				appData.app_name = hostActivity.getString(R.string.tell_friend);
				appData.app_load_url = "oncon/me/tellfriends";
				group.groupDatas.add(appData);
			}
			// 我的问题
			if (AppSettings.showMyQuestion) {
				PersonAppData appData = new PersonAppData();
				appData.app_type = "onconme";
				appData.app_name = hostActivity.getString(R.string.my_question);
				appData.app_load_url = "oncon/me/advice";
				group.groupDatas.add(appData);
			}
		}
		MoreFragmentAppGroupData group2 = new MoreFragmentAppGroupData();
		groupDatas.add(group2);
		group2.groupDatas = new ArrayList<PersonAppData>();

		// 设置
		PersonAppData appData = new PersonAppData();
		appData.app_type = "onconme";
		appData.app_name = hostActivity.getString(R.string.setting);
		appData.app_load_url = "oncon/me/settings";

		group2.groupDatas.add(appData);
		populateItems(groupDatas);
	}

	/**
	 * Each path stops the pull-to-refresh spinner. A disabled fetch stops it at once, a null
	 * result posts the stop to the handler, and a result stops it in MSG_APP_LIST.
	 */
	private void fetchAppGroups() {
		if (AppSettings.fetchMoreAppsEnabled) {
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					ApiConstants conn = new ApiConstants(
							MyApplication.getInstance());
					ApiResult result = conn.queryMoreApps(StringUtils.toMobile(UserSession
							.getInstance().getUsername()));
					if (result != null) {
						Message message = handler.obtainMessage();
						message.what = MSG_APP_LIST;
						message.obj = result;
						handler.sendMessage(message);
					} else {
						handler.post(new Runnable() {
							@Override
							public void run() {
								refreshLayout.setRefreshing(false);
							}
						});
					}
				}
			});
			thread.start();
		} else {
			refreshLayout.setRefreshing(false);
		}
	}

	class MoreFragmentHandler extends  Handler {
		WeakReference<MoreFragment> activityRef;

		MoreFragmentHandler(MoreFragment activity)
		{
			this.activityRef =new WeakReference<MoreFragment>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// On success the nickname is shown and stored. On failure the toast appears only
				// if the view is still empty, so an already shown cached name stays without an
				// error.
				case MSG_NICKNAME_LOADED: {
					ApiResult moreResult = (ApiResult) msg.obj;
					if (moreResult.isSuccess()) {
						String nickname = (String) moreResult.getData();
						nicknameView.setText(nickname);
						userInfoStore.saveNickname(
								StringUtils.toMobile(UserSession.getInstance().getUsername()),
								nickname);
					} else {
						if (TextUtils.isEmpty(nicknameView
								.getText())) {
							activityRef.get().toastToMessage(R.string.loding_nickname_fail);
						}
					}
				}
				break;
				case MSG_NICKNAME_LOADING: {
					String[] strs = userInfoStore.getNicknameInfo(StringUtils
							.toMobile(UserSession.getInstance().getUsername()));
					// Entry 0 is the cached nickname. If it is missing or empty, the loading text
					// is shown until MSG_NICKNAME_LOADED arrives.
					if (strs[0] == null || "".equals(strs[0])) {
						nicknameView.setText(MyApplication.getInstance()
								.getResources()
								.getString(R.string.loading));
					} else {
						nicknameView.setText(strs[0]);
					}
				}
				break;
				case MSG_HEAD_REFRESH:
					activityRef.get().loadHeadPic();
					break;
				case MSG_RELOAD_MENU: {
					loadCachedGroups();
				}
				break;
				case MSG_APP_LIST: {

					// A successful reply with data records the update time, caches the groups and
					// shows them. Any other reply falls back to the cache. The spinner stops in
					// every case.
					ApiResult moreAppListData2 = (ApiResult) msg.obj;
					if (moreAppListData2.getStatus() != null
							&& moreAppListData2.isSuccess()) {
						ArrayList<MoreFragmentAppGroupData> groupDatas = (ArrayList<MoreFragmentAppGroupData>) moreAppListData2
								.getData();
						if (groupDatas != null) {
							MyApplication
									.getInstance()
									.settingData
									.setMoreAppsUpdateTime(System.currentTimeMillis());
							MoreCustomBean moreCustomBean = new MoreCustomBean();
							moreCustomBean.moreFragmentAppGroupDatas = groupDatas;
							CacheWriter
									.writeObject(moreCustomBean, meDataKey,
											MyApplication
													.getInstance());
							applyGroups(groupDatas);
						} else {
							loadCachedGroups();
						}

					} else {
						loadCachedGroups();
					}
					refreshLayout.setRefreshing(false);

				}
				break;
				case MSG_BALANCE_REFRESH:
					refreshNicknameLocal();
					break;
			}
		}
	}


	private void refreshNicknameLocal() {
		try {
			nicknameView.setText(ImData.getInstance().getImController().getNickname(UserSession.getInstance().getUsername()));
		} catch (Throwable e1) {
			Log.printThrowable(e1);
		}
	}

	/**
	 * Adds the me and payment groups to the caller's list before flattening. For example, groups
	 * A(2 apps), B(empty) and C(1 app) become "title", a0, a1, "title", c0, "bottom", with idx 0,
	 * 1 and then 0.
	 */
	private synchronized void populateItems(
			ArrayList<MoreFragmentAppGroupData> groupDataList) {

		addMeGroups(groupDataList);
		addPaymentGroup(groupDataList);
		if (groupDataList == null) {
			Log.debug("groupDatasList is null");
			return;
		}

		Log.debug("groupDatasList's size:" + groupDataList.size());

		// With no groups it returns before clearing, so the rows already shown stay in place.
		if (groupDataList.size() == 0) {
			return;
		}

		items.clear();

		for (int i = 0; i < groupDataList.size(); i++) {
			MoreFragmentAppGroupData group = groupDataList.get(i);

			if (group == null || group.groupDatas == null
					|| group.groupDatas.size() <= 0) {
				continue;
			}

			// The title is added before filtering, so a group whose entries are all skipped still
			// gets a header row.
			items.add("title");

			int appCount = 0;
			for (PersonAppData item : group.groupDatas) {
				if (!AppSettings.weexEnabled && item.isWeex()) {
					// skip weex items when weex is disabled
					continue;
				}

				if (!AppSettings.showTellFriends && "oncon/me/tellfriends".equals(item.app_load_url)) {
					continue;
				}

				// idx counts only the kept entries and restarts at 0 in each group.
				item.idx = appCount++;

				items.add(item);
			}
		}

		if (items.size() > 0) {
			items.add("bottom");
		}

		appListAdapter.notifyDataSetChanged();
	}

	/**
	 * Binds the adapter to the shared items list. The QR icon is shown and clickable only when
	 * showQrCode is on.
	 */
	public void initViews(View view) {
		mTitleView = ((CustomWebTitleView) view
				.findViewById(R.id.more_title));

		personInfoView = view.findViewById(R.id.more_personInfo);
		headPic = (RoundAngleImageView) view
				.findViewById(R.id.mng_selfinfo_IV_headpic);
		nicknameView = (TextView) view.findViewById(R.id.nickname_v);
		telView = (TextView) view.findViewById(R.id.tel_v);

		refreshLayout =  (SwipeRefreshLayout) view
				.findViewById(R.id.refreshL);
		recyclerView = (RecyclerView) view
				.findViewById(R.id.more_listview);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		recyclerView.setLayoutManager(layoutManager);
		appListAdapter = new MyFragmentAppListAdapter(getContext(), items);
		recyclerView.setAdapter(appListAdapter);
		qrCodeView = ((ImageView)view.findViewById(R.id.more_qrcode_logo));

		if (AppSettings.showQrCode) {
			qrCodeView.setVisibility(View.VISIBLE);
			qrCodeView.setOnClickListener(this);
		} else {
			qrCodeView.setVisibility(View.GONE);
		}
		setTitleSkinEnable();
	}

	/**
	 * Entry 1 is the time the cached nickname was saved. If it is empty, the view is cleared and a
	 * fetch starts. Otherwise the cached name is shown and a fetch runs only when it is older than
	 * 86400000 ms; for example, a name saved 25 hours ago is refetched. An unparseable time is
	 * logged and no fetch starts.
	 */
	@SuppressLint("SimpleDateFormat")
	public void refreshNicknameFromCache() {
		// 更新本地昵称
		String[] strs = userInfoStore.getNicknameInfo(StringUtils.toMobile(UserSession
				.getInstance().getUsername()));

		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date datetime1;
		try {
			if (StringUtils.isEmpty(strs[1])) {
				nicknameView.setText("");
				fetchNickname();
			} else {
				nicknameView.setText(strs[0]);
				datetime1 = formatter.parse(strs[1]);
				// 若距前次小于1天，则不查询服务器
				if (System.currentTimeMillis() - datetime1.getTime() > 86400000L)
					fetchNickname();
			}

		} catch (ParseException e) {
			Log.w(AppSettings.LOG_TAG, e.getMessage(), e);
		}
	}

	/**
	 * With the local nickname source, either notification refreshes the nickname. A "my enter"
	 * change also rebuilds the menu from the cache.
	 */
	@Override
	public void finishNoti(String noti) {
		super.finishNoti(noti);
		if (AppSettings.nicknameSource == AppSettings.nicknameSourceLocal) {
			if ("ONCON_NOTI_DIALOG".equals(noti) || "ONCON_MYENTER_CHANGEED".equals(noti)  ) {
				handler.sendEmptyMessage(MSG_BALANCE_REFRESH);
			}
		}
		if ( "ONCON_MYENTER_CHANGEED".equals(noti)  ) {
			handler.sendEmptyMessage(MSG_RELOAD_MENU);
		}

	}

	/**
	 * Asks for the head picture with the upd check, while pull to refresh uses force. Also shows
	 * the user's phone number.
	 */
	public void refreshHeadAndPhone() {
		HeadBitmapData.getInstance().loadAndCallbackWhenUpd(UserSession
				.getInstance().getUsername(), HeadBitmapData.CHECK_timestamp.upd, MoreFragment.this);
		telView.setText(StringUtils.toMobile(UserSession
				.getInstance().getUsername()));
	}

	/**
	 * Goes through the handler so that loadHeadPic runs on the handler's thread.
	 */
	@Override
	public void headBitmapLoaded(String url, Bitmap bitmap) {
		handler.sendEmptyMessage(MSG_HEAD_REFRESH);
	}

	/**
	 * Person info records an analytics event and then opens the self-info screen, and the QR icon
	 * opens the QR code screen.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int vid = v.getId();
		if (vid == R.id.more_personInfo) {
			// 个人信息
			AnalyticsAgent.onEvent(getActivity().getApplicationContext(), AnalyticsEvent.MORE_PERSON_INFO, null, null);
			Intent intent = new Intent(getActivity(), SelfInfoActivity.class);
			startActivity(intent);
		} else if (vid == R.id.more_qrcode_logo) {
			startActivity(new Intent(getActivity(), MyQRCodeActivity.class));
		} else if (vid == R.id.tell_friend) {
			// 告诉朋友

		} else if (vid == R.id.more_question) {
			// 我的问题

		} else if (vid == R.id.more_setting) {
			// 设置

		}
	}

	/**
	 * Registers the notification receiver for two actions and a video channel listener. onDestroy
	 * unregisters both.
	 */
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hostActivity = getActivity();
		// 注册广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("ONCON_NOTI_DIALOG");
		filter.addAction("ONCON_MYENTER_CHANGEED");
		notiReceiver = new OnNotiReceiver();
		notiReceiver.registerListener("ONCON_NOTI_DIALOG", this);
		notiReceiver.registerListener("ONCON_MYENTER_CHANGEED", this);
		AppUtil.registerReceiver(hostActivity, notiReceiver, filter);
		videoChannelListener = new VideoChannelListener() {
			@Override
			public void onVideoChannelRecentDynamic(VideoChannelFindNewData data) {
				onVideoChannelUpdated(data);
			}
		};
		MyApplication.getInstance().addListener("LISTENER_VideoChannel",
				videoChannelListener);

	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The root view is reused across view recreation. It is detached from its old parent
		// because a view can have only one parent, and views, listeners and the header are set up
		// only on the first inflate.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {
			rootView = inflater.inflate(R.layout.activity_more, container, false);
			userInfoStore = new UserInfoLoader(
					UserSession.getInstance().getUsername());
			initViews(rootView);
			bindListeners();
			refreshHeadAndPhone();

		}
		return rootView;
	}

	@Override
	public void onDestroy() {
		if (appListAdapter != null)
			appListAdapter.destroyIndustry();
		super.onDestroy();
		// A failed unregister is logged, so the listener removals below still run.
		try {
			AppUtil.unregisterReceiver(hostActivity, notiReceiver);
		} catch (Exception e) {
			Log.printThrowable(e);
		}
		MyApplication.getInstance().removeListener(
				"LISTENER_CONTACT_PHOTO_UPLOAD", this);
		if (videoChannelListener != null) {
			MyApplication.getInstance().removeListener(
					"LISTENER_VideoChannel", videoChannelListener);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		ShareMenu.clearInstance();
	}

	/**
	 * Refreshes the nickname and head picture, then the groups. The cache fills an empty list, and
	 * a server fetch runs when the groups were never updated, the refresh interval has passed, or
	 * the one-shot flag is set.
	 */
	@Override
	public void onResume() {

		if (AppSettings.nicknameSource == AppSettings.nicknameSourceLocal) {
			refreshNicknameLocal();
		} else {
			refreshNicknameFromCache();
		}

		
		loadHeadPic();

		AppController.prepareVideoChannel(hostActivity);

		long lastUpdateAppGroup = MyApplication.getInstance()
				.settingData.getMoreAppsUpdateTime();
		long now = System.currentTimeMillis();

		if (appListAdapter.getItemCount() == 0) {
			loadCachedGroups();
		}

		if (lastUpdateAppGroup == 0
				|| (now - lastUpdateAppGroup > AppSettings.moreAppsRefreshInterval)
				|| AppSettings.moreAppsNeedRefresh) {
			if (AppSettings.moreAppsNeedRefresh) {
				// Turns the one-shot flag from true to false before the fetch, so it forces only
				// one refresh.
				AppSettings.moreAppsNeedRefresh = !AppSettings.moreAppsNeedRefresh;
			}
			fetchAppGroups();
		}

		showNoEnterAccountPromptView();
		super.onResume();
	}

	/**
	 * compareAndSet lets only one caller update the enabled states at a time, and a call made
	 * while another is running is dropped.
	 */
	AtomicBoolean promptGuard = new AtomicBoolean(false);

	@Override
	public void showNoEnterAccountPromptView() {
		if (promptGuard.compareAndSet(false, true)) {
			// Every control on the page follows canDealByUserRole: all are enabled when it is true
			// and disabled otherwise.
			if (canDealByUserRole()) {
				personInfoView.setEnabled(true);
				refreshLayout.setEnabled(true);
				recyclerView.setEnabled(true);
				mTitleView.leftLayout.setEnabled(true);
				mTitleView.rightLayout.setEnabled(true);

			} else {
				personInfoView.setEnabled(false);
				refreshLayout.setEnabled(false);
				recyclerView.setEnabled(false);
				mTitleView.leftLayout.setEnabled(false);
				mTitleView.rightLayout.setEnabled(false);
			}
			promptGuard.set(false);
		}
	}

}
