/*
 * Main screen: a ViewPager of tab fragments above a TabMainPageIndicator. onCreate builds three
 * parallel lists from mainTabs(), with one fragment, one indicator config and one TabInfo per tab,
 * so one position means the same tab in all three. The pager adapter and the indicator read those
 * lists by that index. Listeners registered with the application, ImData and a local receiver in
 * onCreate are removed in onDestroy, and their events refresh the message tab's unread badge.
 * Launch extras are handled in onCreate and onNewIntent and then stripped.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ralreno.core.util.AppSettings;
import com.ralreno.oncon.R;
import com.ralreno.oncon.controller.AccountController;
import com.ralreno.oncon.app.cnf.ui.InstantMeetingNewActivity;
import com.ralreno.oncon.app.conf.ConfUtils;
import com.ralreno.oncon.app.im.data.ChatConversation;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.data.MsgNotifier;
import com.ralreno.oncon.app.im.ui.IMThreadListFragment;
import com.ralreno.oncon.app.sip.ui.AudioCallView;
import com.ralreno.oncon.app.team.NoEnterListener;
import com.ralreno.oncon.app.team.NoEnterStatus;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.AccountController;
import com.ralreno.oncon.controller.WebUrlController;
import com.ralreno.oncon.receiver.OnNotiReceiver;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.ChatOperationController;
import unnamed.Ext49Message;
import unnamed.HomepageShowListener;
import unnamed.SkinInflaterFactory;
import unnamed.TabConstants;
import unnamed.TabInfo;
import unnamed.UserSession;

/**
 * 主页（R.string.main_class_name）：底部标签（TabMainPageIndicator）切换各标签页。标签按开关和服务端设置
 * 排列：消息（IM）、组织（showTeamTab）、首页网页（服务端首页显隐设置）、会议（showMeetingTab）、应用、我；
 * 每个标签由 applyTabConfig 按其 TabInfo 取样式。登录和启动页带来的 extras 在这里处理。
 */
public class FragmentMainActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
		NoEnterListener, ImData.DataListener {
	/** 主页在前台时为true */
	public static boolean isForeground = false;
	public SkinInflaterFactory mSkinInflaterFactory = new SkinInflaterFactory();
	private ViewPager viewPager;
	private TabMainPageIndicator indicator;
	/**
	 * These three lists are filled together in onCreate and never reordered, so one index
	 * addresses one tab in each.
	 */
	private final List<BaseFragment> fragments = new ArrayList<BaseFragment>();
	private final List<TabIndicatorConfig> tabConfigs = new ArrayList<TabIndicatorConfig>();
	private final List<TabInfo> tabInfos = new ArrayList<TabInfo>();
	private OnNotiReceiver notiReceiver;
	/** 未登录时点了需登录的标签，登录后回到主页时带上的extras */
	private Bundle pendingExtras;
	/**
	 * Both start at 0. onPageSelected updates them, and restoreSelectedTab goes back to
	 * previousTab.
	 */
	private int currentTab;
	private int previousTab;
	/** 主页为之建立的账号：另一账号登录后带回主页时，登录后的同步（企业、通讯录）为新账号再做一次 */
	private String account;
	/** 服务端的首页显隐或地址变了：按新的标签重建主页 */
	private final HomepageShowListener homepageShowListener = new HomepageShowListener() {
		@Override
		public void finish() {
			// recreate is posted to the UI thread. It reruns onCreate, which rebuilds the tab list
			// from the new settings.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					recreate();
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The tabs are built anew from the settings, so no page of an earlier set is restored.
		super.onCreate(null);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		viewPager = new ViewPager(this);
		viewPager.setId(R.id.pager);
		// Height 0 with weight 1 lets the pager take all the space above the indicator.
		root.addView(viewPager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		indicator = new TabMainPageIndicator(this);
		root.addView(indicator, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(root);

		for (TabInfo info : mainTabs()) {
			TabIndicatorConfig config = new TabIndicatorConfig();
			// The indicator fills config from info first. createFragment may then add a click
			// listener to that same config.
			indicator.applyTabConfig(info, config);
			fragments.add(createFragment(info, config));
			tabConfigs.add(config);
			tabInfos.add(info);
		}
		// The limit equals the tab count, so every fragment stays alive off screen and switching
		// tabs does not rebuild views.
		viewPager.setOffscreenPageLimit(fragments.size());
		viewPager.setAdapter(new MainPagerAdapter());
		indicator.setViewPager(viewPager);
		indicator.setOnPageChangeListener(this);
		indicator.setOnTabReselectedListener(new TabMainPageIndicator.OnTabReselectedListener() {
			@Override
			public void onTabReselected(int position) {
				// Reselecting the message tab jumps to the next unread conversation. Other tabs
				// ignore reselection.
				if (fragments.get(position) instanceof IMThreadListFragment) {
					((IMThreadListFragment) fragments.get(position)).selectNextUnread();
				}
			}
		});

		// Each registration here is removed in onDestroy.
		MyApplication.getInstance().addListener("LISTENER_QUERY_HOMEPAGE_SHOW", homepageShowListener);
		MyApplication.getInstance().addListener("LISTENER_NoEnter", this);
		MyApplication.getInstance().addListener("LISTENER_CHANGE_TABSPEC", mSkinInflaterFactory);
		ImData.getInstance().addDataListener(this);
		notiReceiver = new OnNotiReceiver();
		notiReceiver.addListener("ONCON_IM_RECVNEWMSG", this);
		AppUtil.registerLocalReceiver(this, notiReceiver, new IntentFilter("ONCON_IM_RECVNEWMSG"));

		refreshUnreadCount();
		handleExtras(getIntent());
		// Recorded so onNewIntent can tell when a different account has logged in.
		account = UserSession.getInstance().getUsername();
		AccountController.afterActivityCreate(this);
		// 登录时已查过是否加入了团队
		queryUserCorpInfo();
	}

	private static TabInfo tab(String name) {
		TabInfo info = new TabInfo();
		info.name = name;
		return info;
	}

	/** 标签及其顺序：开关打开的标签，首页网页在服务端要求显示并给了地址时出现 */
	private List<TabInfo> mainTabs() {
		// The order of adds is the tab order. Apps and me are always added, so the list is never
		// empty.
		List<TabInfo> tabs = new ArrayList<TabInfo>();
		if (AppSettings.isImEnabled()) {
			tabs.add(tab(TabConstants.TAB_MESSAGE));
		}
		if (AppSettings.showTeamTab) {
			tabs.add(tab(TabConstants.TAB_ORGANIZATION));
		}
		String homepageUrl = MyApplication.getInstance().settings.getShowHomepageTabUrl();
		// The home tab needs both the flag "1" and a non-empty URL. For example, flag "1" with an
		// empty URL leaves the tab out.
		if ("1".equals(MyApplication.getInstance().settings.getShowHomepageTab()) && !TextUtils.isEmpty(homepageUrl)) {
			TabInfo home = tab(TabConstants.TAB_HOME);
			home.title = getString(R.string.home);
			home.label = home.title;
			home.pageType = TabConstants.PAGE_TYPE_URL;
			home.url = homepageUrl;
			tabs.add(home);
		}
		if (AppSettings.showMeetingTab && AppSettings.isMeetingEnabled) {
			tabs.add(tab(TabConstants.TAB_CONF));
		}
		tabs.add(tab(TabConstants.TAB_APP_STORE));
		tabs.add(tab(TabConstants.TAB_ME));
		return tabs;
	}

	/** 标签页：会议标签不换页，点击打开会议列表；网页标签把 TabInfo 交给 WebFragment */
	private BaseFragment createFragment(TabInfo info, TabIndicatorConfig config) {
		// Any name not matched below, such as the home tab, gets a WebFragment that receives the
		// whole TabInfo.
		if (TabConstants.TAB_MESSAGE.equals(info.name)) {
			return new IMThreadListFragment();
		} else if (TabConstants.TAB_ORGANIZATION.equals(info.name)) {
			return new OrganizationFragment();
		} else if (TabConstants.TAB_APP_STORE.equals(info.name)) {
			return new AppCenterFragment();
		} else if (TabConstants.TAB_ME.equals(info.name)) {
			return new MoreFragment();
		} else if (TabConstants.TAB_CONF.equals(info.name)) {
			// The meeting tab's page is an empty BaseFragment. Its click listener opens the
			// meeting screen, and onPageSelected keeps the pager off that page.
			config.clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(FragmentMainActivity.this, InstantMeetingNewActivity.class));
				}
			};
			return new BaseFragment();
		}
		WebFragment web = new WebFragment();
		Bundle args = new Bundle();
		args.putSerializable("skinparserbuttonbean", info);
		web.setArguments(args);
		return web;
	}

	private class MainPagerAdapter extends FragmentPagerAdapter implements ItemProvider {
		MainPagerAdapter() {
			// Only the visible fragment is resumed. The others stay at most started.
			super(getSupportFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		/**
		 * Returns the config at the same position as the fragment that getItem returns.
		 */
		@Override
		public TabIndicatorConfig getItem2(int position) {
			return tabConfigs.get(position);
		}
	}

	/** 选中名称为 tabName 的标签 */
	public void selectTab(String tabName) {
		// An unknown name leaves the selection unchanged. With duplicate names the first match
		// wins.
		for (int i = 0; i < tabInfos.size(); i++) {
			if (TextUtils.equals(tabName, tabInfos.get(i).name)) {
				indicator.setCurrentItem(i);
				return;
			}
		}
	}

	/** 消息标签上的未读数 */
	private void refreshUnreadCount() {
		// Returns when no view carries the message tag, so the badge is simply not shown.
		View tabView = indicator.tabContainer.findViewWithTag(TabConstants.TAB_MESSAGE);
		if (tabView == null) {
			return;
		}
		TextView countView = tabView.findViewById(R.id.tab_unread_tv);
		int unread = MsgNotifier.getInstance().getTotalUnread();
		countView.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
		// Counts above 99 show as "99+", so 150 becomes "99+". Zero hides the badge.
		countView.setText(unread > 99 ? "99+" : String.valueOf(unread));
	}

	/**
	 * 登录和启动页带来的 extras：menu_tag/selectedBar 选中标签，openUrl/schemeUrl 打开网页，encryptInfo 为名片
	 * 二维码，ext49Msg 显示网页消息，threadId（消息通知）打开会话，msg/onconParams（点开的推送）打开发送者的会话，
	 * video_conf_confPass 加入会议。处理后移除，
	 * 重建界面时不再处理。
	 */
	private void handleExtras(Intent intent) {
		// menu_tag takes precedence over selectedBar whenever it is present, even if empty.
		// openUrl takes precedence over schemeUrl the same way.
		String tabName = intent.hasExtra("menu_tag") ? intent.getStringExtra("menu_tag") : intent.getStringExtra("selectedBar");
		if (!TextUtils.isEmpty(tabName)) {
			selectTab(tabName);
		}
		String url = intent.hasExtra("openUrl") ? intent.getStringExtra("openUrl") : intent.getStringExtra("schemeUrl");
		if (!TextUtils.isEmpty(url)) {
			new WebUrlController(this).openUrlSimple(url, "", true);
		}
		String encryptInfo = intent.getStringExtra("encryptInfo");
		if (!TextUtils.isEmpty(encryptInfo)) {
			AppUtil.handleQrCode(encryptInfo);
		}
		Serializable ext49Msg = intent.getSerializableExtra("ext49Msg");
		if (ext49Msg instanceof Ext49Message) {
			((Ext49Message) ext49Msg).showDetail();
		}
		String threadId = intent.getStringExtra("threadId");
		// The id is looked up in ImData's thread map. An id with no loaded thread is ignored.
		ChatConversation conversation = TextUtils.isEmpty(threadId) ? null : ImData.getInstance().getThreads().get(threadId);
		if (conversation != null) {
			IMThreadListFragment.openConversation(this, conversation);
		}
		ChatOperationController.handleIntentMessage(intent);
		if (intent.hasExtra("video_conf_confPass")) {
			ConfUtils.joinConfFromIntent(this, new AudioCallView(this), "");
		}
		// The list holds every key read above, plus msg and onconParams, which are read through
		// ChatOperationController.handleIntentMessage.
		for (String key : new String[]{"menu_tag", "selectedBar", "openUrl", "schemeUrl", "encryptInfo", "ext49Msg",
				"threadId", "msg", "onconParams", "video_conf_confPass"}) {
			intent.removeExtra(key);
		}
	}

	/**
	 * Held until the next onNewIntent, which merges it into that intent before handling it.
	 */
	public void setPendingExtras(Bundle extras) {
		pendingExtras = extras;
	}

	/** 回到上一次选中的标签 */
	public void restoreSelectedTab() {
		indicator.setCurrentItem(previousTab);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The pending extras are merged and then cleared, so they apply to one new intent only.
		if (pendingExtras != null) {
			intent.putExtras(pendingExtras);
			pendingExtras = null;
		}
		// setIntent makes getIntent return this intent from now on, for example in onCreate after
		// recreate.
		setIntent(intent);
		handleExtras(intent);
		// TextUtils.equals treats two nulls as equal, so a session that is still logged out does
		// not rerun the setup.
		if (!TextUtils.equals(account, UserSession.getInstance().getUsername())) {
			account = UserSession.getInstance().getUsername();
			AccountController.afterActivityCreate(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isForeground = true;
		refreshUnreadCount();
		new AccountController(this).checkAccountIllegal();
	}

	@Override
	protected void onPause() {
		super.onPause();
		isForeground = false;
	}

	@Override
	protected void onDestroy() {
		// Removal happens before super.onDestroy.
		MyApplication.getInstance().removeListener("LISTENER_QUERY_HOMEPAGE_SHOW", homepageShowListener);
		MyApplication.getInstance().removeListener("LISTENER_NoEnter", this);
		MyApplication.getInstance().removeListener("LISTENER_CHANGE_TABSPEC", mSkinInflaterFactory);
		ImData.getInstance().removeDataListener(this);
		AppUtil.unregisterLocalReceiver(this, notiReceiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// A fragment that has set backKeyConsumed handles the key. Otherwise the task moves to the
		// background rather than the activity finishing.
		BaseFragment current = fragments.get(viewPager.getCurrentItem());
		if (current instanceof DealOnBackBaseFragment && ((DealOnBackBaseFragment) current).backKeyConsumed) {
			((DealOnBackBaseFragment) current).onBackKeyPressed();
		} else {
			moveTaskToBack(true);
		}
	}

	/** 新消息或会话变化（可能在其他线程） */
	@Override
	public void onDataChanged(String threadId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refreshUnreadCount();
			}
		});
	}

	@Override
	public void finishNoti(String noti) {
		super.finishNoti(noti);
		// A new-message broadcast is treated as a data change with an empty thread id, which
		// refreshes the badge.
		if ("ONCON_IM_RECVNEWMSG".equals(noti)) {
			onDataChanged("");
		}
	}


	@Override
	public void queryUserCorpInfo() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only fragments whose view already exists show the prompt.
				for (BaseFragment fragment : fragments) {
					if (fragment.getView() != null) {
						fragment.showNoEnterAccountPromptView();
					}
				}
				// 未加入团队的账号停在应用页的提示上（提示的会议入口回到之前的标签）
				if (NoEnterStatus.isNoEnterAccount()) {
					// mainTabs adds exactly one apps tab, so this selects at most once.
					for (int i = 0; i < tabInfos.size(); i++) {
						if (TabConstants.TAB_APP_STORE.equals(tabInfos.get(i).name)) {
							indicator.setCurrentItem(i);
						}
					}
				}
			}
		});
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// A tab with its own click listener keeps the current page, also when it is reached by a swipe.
		TabIndicatorConfig config = tabConfigs.get(position);
		if (config.clickListener != null) {
			// Jumping back to currentTab reports that same position to this method again. The
			// check below then leaves currentTab and previousTab as they were.
			indicator.setCurrentItem(currentTab);
			config.clickListener.onClick(viewPager);
			return;
		}
		// Selecting the page that is already current, including the jump back above, leaves the
		// history unchanged.
		if (position != currentTab) {
			previousTab = currentTab;
			currentTab = position;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
