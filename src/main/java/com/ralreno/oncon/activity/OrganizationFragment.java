/*
 * Builds the organization tab: a RecyclerView over one mixed list made of a search entry, the
 * user's organizations with the current one first, optional action and shortcut rows, and up to
 * fifty recent chats. Local broadcasts and friend-list changes are turned into handler messages,
 * so list rebuilds and adapter refreshes run on the handler's thread. The first organization's
 * auth state and eip_role are loaded on a background thread and merged in when the result message
 * arrives. Clicks are routed by view id and, for shortcut and chat rows, by the row index stored
 * in the view's tag.
 */
package com.ralreno.oncon.activity;

import android.Manifest;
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
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.analytics.AnalyticsAgent;
import com.ralreno.core.util.AnalyticsEvent;
import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.DeviceUtils;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.adapter.OrganRecycleAdapter;
import com.ralreno.oncon.app.busicard.BusiCardActivity;
import com.ralreno.oncon.app.im.data.ChatConversation;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.ui.ContactSearchActivity;
import com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity;
import com.ralreno.oncon.app.im.util.ChatComparator;
import com.ralreno.oncon.app.im.util.MessageUtils;
import com.ralreno.oncon.app.search.MainSearchActivity;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.AccountController;
import com.ralreno.oncon.controller.ContactHelper;
import com.ralreno.oncon.controller.FriendController;
import com.ralreno.oncon.controller.PublicAccountController;
import com.ralreno.oncon.data.CompanyData;
import com.ralreno.oncon.data.LinkManFriend;
import com.ralreno.oncon.data.OrgShortData;
import com.ralreno.oncon.data.Orgnization;
import com.ralreno.oncon.receiver.OnNotiReceiver;
import com.ralreno.oncon.weex.WeexSDK;
import com.ralreno.oncon.widget.CustomWebTitleView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.CategoryStore;
import unnamed.CompanyCache;
import unnamed.PermissionCallback;
import unnamed.UserSession;

public class OrganizationFragment extends BaseFragment {
    /**
     * Created lazily by getCompanyDataLoader; volatile so the double-checked lock there sees a
     * fully built instance from any thread.
     */
    private volatile CompanyCache companyDataLoader;
    private AccountController navController;
    private CategoryStore orgLoader;
    /**
     * Mixed row list passed to the adapter: a search string at index 0, then the organization list
     * itself as one element, then strings, OrgShortData shortcuts and ChatConversation rows.
     * refreshOrgList re-inserts the organization list at index 1, so the search entry must stay
     * first.
     */
    ArrayList<Object> items = new ArrayList<>();
    RecyclerView recyclerView;
    OrganRecycleAdapter adapter;
    /**
     * The first element is the current organization after reordering; the click handlers and the
     * company-data merge all read index 0.
     */
    private ArrayList<Orgnization> orgList;
    OnNotiReceiver dialogNotiReceiver;
    OnNotiReceiver contactNotiReceiver;
    OnNotiReceiver enterNotiReceiver;
    FriendController.FriendListener linkManListener;
    /**
     * Message codes for the handler below; broadcasts and worker threads send these instead of
     * touching the views directly.
     */
    private static final int MSG_REFRESH_ORG_LIST = 1002;
    private static final int MSG_ADD_CONTACT_FAIL = 25;
    private static final int MSG_REFRESH_RECENT = 1003;
    private static final int MSG_ENTER_DATA_LOAD = 1;
    /**
     * Static, so every instance of this fragment shares one monitor for creating its company
     * loader.
     */
    private static final Object lock = new Object();
    private FrameLayout topLayout;
    private Activity activity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        navController = new AccountController(activity);
        // Each of the three receivers listens for a single action and reports it through
        // finishNoti, which turns it into a handler message.
        IntentFilter filter_notic_dialog = new IntentFilter();
        filter_notic_dialog.addAction("ONCON_NOTI_DIALOG");
        dialogNotiReceiver = new OnNotiReceiver();
        dialogNotiReceiver.addNotiListener("ONCON_NOTI_DIALOG", OrganizationFragment.this);
        AppUtil.registerLocalReceiver(activity, dialogNotiReceiver, filter_notic_dialog);

        IntentFilter filter_addcontact = new IntentFilter();
        filter_addcontact.addAction("ONCON_ADDSYSCONTACT_FAIL");
        contactNotiReceiver = new OnNotiReceiver();
        contactNotiReceiver.addNotiListener(
                "ONCON_ADDSYSCONTACT_FAIL", OrganizationFragment.this);
        AppUtil.registerLocalReceiver(activity, contactNotiReceiver, filter_addcontact);


        IntentFilter filter_registerUser = new IntentFilter();
        filter_registerUser.addAction("ONCON_MYENTER_CHANGEED");
        enterNotiReceiver = new OnNotiReceiver();
        enterNotiReceiver.addNotiListener("ONCON_MYENTER_CHANGEED",
                OrganizationFragment.this);
        AppUtil.registerLocalReceiver(activity, enterNotiReceiver, filter_registerUser);

        // Every friend-list change only schedules a recent-chat rebuild, and only when recent
        // chats are shown; the friend data passed in is not read.
        linkManListener = new FriendController.FriendListener() {
            @Override
            public void onFriendsLoaded(List<LinkManFriend> linkManEntities) {

                if (AppSettings.SHOW_RECENT_CHATS) {
                    handler.sendEmptyMessage(MSG_REFRESH_RECENT);
                }
            }

            @Override
            public void onFriendAdded(LinkManFriend linkManEntity) {

                if (AppSettings.SHOW_RECENT_CHATS) {
                    handler.sendEmptyMessage(MSG_REFRESH_RECENT);
                }
            }

            @Override
            public void onRemarkChanged(LinkManFriend linkManEntity) {

                if (AppSettings.SHOW_RECENT_CHATS) {
                    handler.sendEmptyMessage(MSG_REFRESH_RECENT);
                }
            }

            @Override
            public void onFriendDeleted(LinkManFriend linkManEntity) {

                if (AppSettings.SHOW_RECENT_CHATS) {
                    handler.sendEmptyMessage(MSG_REFRESH_RECENT);
                }
            }
        };
        // Removed again in onDestroy; without that the static controller would keep calling into a
        // destroyed fragment.
        FriendController.addListener(linkManListener);
    }

    /**
     * Runs only when the first organization has a non-empty enter_code, since the result is
     * matched against that code. The list is loaded off the main thread and handed to the handler
     * as MSG_ENTER_DATA_LOAD; if loading throws, the stack trace is printed and no message is
     * sent, so the organization rows stay as they were.
     */
    private void loadCompanyData() {
        if (orgList != null && orgList.size() > 0
                && orgList.get(0) != null && !TextUtils.isEmpty(orgList.get(0).enter_code)) {
            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        ArrayList<CompanyData> dataList = getCompanyDataLoader().loadCompanies();
                        Message msg = Message.obtain();
                        msg.what = MSG_ENTER_DATA_LOAD;
                        msg.obj = dataList;
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            t.start();
        }
    }

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the loader exists, and
     * the second check inside the lock stops two threads from both creating one. The loader is
     * bound to the username at first use.
     */
    private CompanyCache getCompanyDataLoader() {
        if (companyDataLoader == null) {
            synchronized (lock) {
                if (companyDataLoader == null) {
                    companyDataLoader = new CompanyCache(UserSession.getInstance().getUsername());
                }
            }
        }
        return companyDataLoader;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_organization2, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        topLayout = view.findViewById(R.id.topLayout);
        mTitleView = view.findViewById(R.id.title);
        if (!AppSettings.SHOW_ADD_CONTACT) {
            view.findViewById(R.id.yxTitle_Right_LL_RLRight).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.yxTitle_Right_LL_RLRight).setOnClickListener(this);
        }
        if (AppSettings.LEFT_TITLE_CLICKABLE) {
            view.findViewById(R.id.yxTitle_Left_LL_RL).setOnClickListener(this);
        } else {
            view.findViewById(R.id.yxTitle_Left_LL_RL_Img).setVisibility(View.GONE);
        }
        // Long-press on the left title opens the same sync dialog as a click, but only for a
        // logged-in user. It returns true only then, so for an empty username the long-press is
        // not consumed.
        view.findViewById(R.id.yxTitle_Left_LL_RL).setOnLongClickListener(v -> {
            if (!StringUtils.isEmpty(UserSession.getInstance().getUsername())) {
                navController.showSyncDialog();
                return true;
            }
            return false;
        });
        setTitleSkinEnable();


        recyclerView = view.findViewById(R.id.cyclayout);
        // Scrolling follows the enabled state of the RecyclerView, so disabling the list in
        // showNoEnterAccountPromptView also freezes scrolling.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return recyclerView.isEnabled();
            }
        };
        recyclerView.setLayoutManager(layoutManager);

        // initItems must run before the adapter is built because it fills the list the adapter is
        // given, and before loadCompanyData because it sets orgList.
        initItems();
        adapter = new OrganRecycleAdapter(activity, items);
        adapter.setOnItemClickListener(clickListener);
        recyclerView.setAdapter(adapter);

        loadCompanyData();
        setTitleSkinEnable();
    }

    /**
     * Both the dialog and the enterprise-change broadcasts reload the organization list; a failed
     * system-contact add shows a toast. Names not listed here only reach the base class.
     */
    @Override
    public void finishNoti(String notifyName) {
        super.finishNoti(notifyName);
        if ("ONCON_NOTI_DIALOG".equals(notifyName)
                || "ONCON_MYENTER_CHANGEED".equals(notifyName)) {
            handler.sendEmptyMessage(MSG_REFRESH_ORG_LIST);
        } else if ("ONCON_ADDSYSCONTACT_FAIL".equals(notifyName)) {
            handler.sendEmptyMessage(MSG_ADD_CONTACT_FAIL);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int i = view.getId();
        // The right button opens the add-contact screen; the left one opens the sync dialog only
        // when a username is stored.
        if (i == R.id.yxTitle_Right_LL_RLRight) {
            Intent intent_up;
            intent_up = new Intent(activity, AddContactActivity.class);
            startActivity(intent_up);

        } else if (i == R.id.yxTitle_Left_LL_RL) {

            if (!StringUtils.isEmpty(UserSession.getInstance().getUsername())) {
                navController.showSyncDialog();
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsAgent.trackPage(AnalyticsEvent.ORG_PAGE);
        AnalyticsAgent.trackEvent(activity.getApplicationContext(), AnalyticsEvent.ORG_RESUME, null, null);
        showNoEnterAccountPromptView();
        // The recent chats are rebuilt each time the tab is shown, so chats begun meanwhile are listed.
        if (AppSettings.SHOW_RECENT_CHATS) {
            handler.sendEmptyMessage(MSG_REFRESH_RECENT);
        }
        setSystemUiVisibility(getResources().getBoolean(
                R.bool.orgfragment_systemuivisibility_white)
                ? 1280 : 9472);
    }

    @Override
    public void onDestroy() {
        try {
            AppUtil.unregisterLocalReceiver(activity, dialogNotiReceiver);
            AppUtil.unregisterLocalReceiver(activity, contactNotiReceiver);
            AppUtil.unregisterLocalReceiver(activity, enterNotiReceiver);
            FriendController.removeListener(linkManListener);
        } catch (Exception e) {
            Log.w(AppSettings.LOG_TAG, e.getMessage(), e);
        }
        super.onDestroy();
    }

    /**
     * Created while the fragment is constructed, so it handles messages on that thread's looper.
     * Every change to items and every notifyDataSetChanged goes through here or through initItems.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REFRESH_ORG_LIST:
                    refreshOrgList();
                    break;
                case MSG_ADD_CONTACT_FAIL:
                    ((FragmentBaseActivity) activity)
                            .toastToMessage(R.string.add_syncontact_fail);
                    break;
                case MSG_REFRESH_RECENT:
                    refreshRecentContacts();
                    break;
                case MSG_ENTER_DATA_LOAD:
                    // Merges background-loaded company data into the first organization only: the
                    // first CompanyData whose enterCode equals its enter_code supplies org_state
                    // (from auth) and eip_role. If none matches, the rows are still refreshed but
                    // unchanged.
                    if (msg.obj instanceof List && orgList != null && !orgList.isEmpty()){
                        List<CompanyData> dataList = (List<CompanyData>) msg.obj;
                        for (CompanyData companyData : dataList) {
                            if (TextUtils.equals(companyData.enterCode, orgList.get(0).enter_code)) {
                                orgList.get(0).org_state = companyData.auth;
                                orgList.get(0).eip_role = companyData.eip_role;
                                break;
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    /**
     * Guards showNoEnterAccountPromptView so a call that arrives while one is running is skipped
     * rather than run twice.
     */
    AtomicBoolean updating = new AtomicBoolean(false);

    @Override
    public void showNoEnterAccountPromptView() {
        if (updating.compareAndSet(false, true)) {
            if (canDealByUserRole()) {
                recyclerView.setEnabled(true);//控制列表内容可编辑
                mTitleView.rightLayout.setEnabled(true);
                mTitleView.leftLayout.setEnabled(true);
            } else {
                recyclerView.setEnabled(false);//控制列表内容不可编辑
                mTitleView.rightLayout.setEnabled(false);
                mTitleView.leftLayout.setEnabled(false);
            }
            updating.set(false);
        }
    }


    /**
     * Logs the event before asking for permission. FriendActivity opens only if READ_CONTACTS is
     * granted; denial does nothing.
     */
    private void openFriendActivity() {
        AnalyticsAgent.trackEvent(activity.getApplicationContext(), AnalyticsEvent.OPEN_FRIENDS, null, null);
        DeviceUtils.requestPermissions(
                new PermissionCallback() {
                    @Override
                    public void onPermissionGranted(String[] permissions) {
                        Intent intent = new Intent(activity, FriendActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void onDenied(String[] permissions) {
                    }
                }, Manifest.permission.READ_CONTACTS);
    }

    /**
     * SEARCH_MODE 1 selects the global search screen; any other value selects contact search. Both
     * use request code 999.
     */
    private void openSearch() {
        if (AppSettings.SEARCH_MODE == 1) {
            startActivityForResult(new Intent(activity, MainSearchActivity.class), 999);
        } else {
            startActivityForResult(new Intent(activity, ContactSearchActivity.class), 999);
        }
    }

    OrganRecycleAdapter.ItemClickListener clickListener = new OrganRecycleAdapter.ItemClickListener() {

        @Override
        public void onItemClick(View v) {
            // The disabled state from showNoEnterAccountPromptView blocks every item action here.
            if (!recyclerView.isEnabled()){
                return;
            }
            if (v.getId() == R.id.search_bar) {
                openSearch();
            } else if (v.getId() == R.id.creat_qy) {
                AccountController.openCreateTeam(activity);

            } else if (v.getId() == R.id.zzjg) {
                // The value of additional only selects which analytics event is logged for "1",
                // "2" or "3"; other values log nothing. Navigation depends only on the
                // organization id.
                String state = orgList.get(0).additional;
                if ("1".equals(state)) {
                    AnalyticsAgent.trackEvent(activity.getApplicationContext(), AnalyticsEvent.ORG_CLICK_TYPE_ONE, null,
                            null);
                } else if ("2".equals(state)) {
                    AnalyticsAgent.trackEvent(activity.getApplicationContext(), AnalyticsEvent.ORG_CLICK_TYPE_TWO, null,
                            null);
                } else if ("3".equals(state)) {
                    AnalyticsAgent.trackEvent(activity.getApplicationContext(), AnalyticsEvent.ORG_CLICK_TYPE_THREE, null,
                            null);
                }
                // Departments open only for a positive organization id; the enter code and real
                // name of the first organization travel as extras.
                if (orgList.get(0).id > 0) {
                    Intent intent_up = new Intent();
                    intent_up.setClass(activity, DepartmentActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("org_enter_code", orgList.get(0).enter_code);
                    bundle.putString("org_enter_name", orgList.get(0).real_name);
                    intent_up.putExtras(bundle);
                    startActivity(intent_up);
                }

            } else if (v.getId() == R.id.other_qy) {
                activity.startActivity(new Intent(getActivity(), MyOtherCompanyActivity.class));

            } else if (v.getId() == R.id.qy_man) {
                AccountController.openManageEnter(getActivity(),
                        orgList.get(0).enter_code);

            } else if (v.getId() == R.id.itemalyout) {
                // Shortcut rows carry their index into items as the view tag, and the shortcut is
                // told apart by its text resource id. For example a tag of 3 pointing at an
                // OrgShortData whose txtResId is R.string.friend leads to openFriendActivity.
                int index = (int)v.getTag();
                OrgShortData shortData = (OrgShortData) items.get(index);
                int resid = shortData.txtResId;
                if (resid == R.string.top_contact) {
                    Intent intent = new Intent(activity, LinkManActivity.class);
                    startActivity(intent);
                } else if (resid == R.string.card_holder) {
                    Intent intent = new Intent(activity, BusiCardActivity.class);
                    startActivity(intent);
                } else if (resid == R.string.org_category_right) {
                    WeexSDK.getInstance().openWeexActivity(AppSettings.ORG_CATEGORY_WEEX_URL);
                } else if (resid == R.string.friend) {
                    openFriendActivity();
                } else if (resid == R.string.my_group) {
                    activity.startActivity(new Intent(activity, MyGroupActivity.class));
                }
            } else if (v.getId() == R.id.llx_layout){
                // Chat rows also store their items index as the tag; the element there must be a
                // ChatConversation or the cast fails.
                int index = (int)v.getTag();
                ChatConversation conversation = (ChatConversation) items.get(index);
                if (conversation.getChatType() == ChatConversation.ChatType.P2P) {
                    // P2P session ids starting with "gz" open a public account. All other ids open
                    // the chat.
                    if (conversation.getSessionId().startsWith("gz")) {
                        PublicAccountController pacCtrl = new PublicAccountController(
                                getContext());
                        pacCtrl.openPublicAccount(conversation.getSessionId());
                    } else {
                        ContactHelper.openChat(activity, conversation.getSessionId());
                    }

                } else if (conversation.getChatType() == ChatConversation.ChatType.GROUP) {
                    Intent intent1 = new Intent(getActivity(),
                            IMGroupMessageListActivity.class);
                    // The group screen is given the current unread count and the session id.
                    intent1.putExtra("unreadMsgCount", conversation.badgeCount.get());
                    intent1.putExtra("data", conversation.getSessionId());
                    startActivity(intent1);
                }
            } else if (v.getId() == R.id.coop_company_space) {
                AccountController.openCompanySpace(activity);
            }

        }

        @Override
        public void onItemLongClick(View v) {

        }
    };


    /**
     * Rebuilds items from scratch in display order: search entry, organization list,
     * create-enterprise and company-space rows when their URLs exist, then shortcuts gated by
     * settings, then recent chats.
     */
    private void initItems() {
        items.clear();
        items.add("搜索框");
        // The loader is kept after first use and reused by refreshOrgList, which needs it to
        // exist.
        if (orgLoader == null) {
            orgLoader = new CategoryStore(UserSession.getInstance().getUsername());
        }
        orgList = orgLoader.loadOrganizations();
        if (orgList != null && orgList.size() > 0) {
            //当前企业排在第一位
            Orgnization adi = null;
            for (Orgnization o : orgList) {
                if (MyApplication.getInstance().settings.getEnterCode().equals(o.enter_code)) {
                    // Removing inside the for-each is followed at once by break, so the iterator
                    // is never advanced after the change.
                    orgList.remove(o);
                    adi = o;
                    break;
                }
            }
            if (adi != null) {
                orgList.add(0, adi);
            }
            // The list is added as a single element, not element by element; refreshOrgList later
            // removes it by this identity.
            items.add(orgList);
        }

        if (AccountController.hasCreateTeamUrl()) {
            items.add(getString(R.string.community_create_enterprise));
        }
        if (AccountController.hasCompanySpaceUrl()) {
            items.add(getString(R.string.app_team_company_space));
        }

        if (AppSettings.SHOW_TOP_CONTACTS) {
            OrgShortData org = new OrgShortData();
            org.imgResId = R.drawable.mmferinds;
            org.txtResId = R.string.top_contact;
            items.add(org);
        }
        if (AppSettings.isImEnabled() && AppSettings.SHOW_MY_GROUP) {
            OrgShortData myGroup = new OrgShortData();
            myGroup.imgResId = R.drawable.mmgroup;
            myGroup.txtResId = R.string.my_group;
            items.add(myGroup);

        }
        if (AppSettings.FRIEND_ENTRY_MODE == 0) {
            OrgShortData friend = new OrgShortData();
            friend.imgResId = R.drawable.mmphonelist;
            friend.txtResId = R.string.friend;
            items.add(friend);
        }
        if (AppSettings.SHOW_CARD_HOLDER) {
            OrgShortData card_holder = new OrgShortData();
            card_holder.imgResId = R.drawable.mm_id_card;
            card_holder.txtResId = R.string.card_holder;
            items.add(card_holder);
        }

        // Only the first fifty sorted conversations are looked at, and BATCH conversations among
        // them are skipped, so fewer than fifty rows may appear. The header is added whenever any
        // conversation exists.
        if (AppSettings.SHOW_RECENT_CHATS) {
            Comparator<ChatConversation> comparator = new ChatComparator();
            ArrayList<ChatConversation> chatList = new ArrayList<>(ImData.getInstance().getThreads().values());

            MessageUtils.sortSafely(chatList, comparator);
            if (chatList.size() > 0) {
                items.add(getString(R.string.my_recently));
            }
            for (int i = 0; i < chatList.size(); i++) {
                if (i >= 50) {
                    break;
                }
                if (!chatList.get(i).getChatType().equals(ChatConversation.ChatType.BATCH))
                    items.add(chatList.get(i));
            }
        }
    }

    /**
     * Replaces the organization element in place: the old list is removed by identity, reloaded
     * and reordered, and put back at index 1 just after the search entry. Only a non-empty result
     * is re-inserted and triggers a new company-data load; an empty or null result just leaves the
     * section out.
     */
    private synchronized void refreshOrgList() {
        items.remove(orgList);
        orgList = orgLoader.loadOrganizations();
        if (orgList != null && orgList.size() > 0) {
            //当前企业排在第一位
            Orgnization adi = null;
            for (Orgnization o : orgList) {
                if (MyApplication.getInstance().settings.getEnterCode().equals(o.enter_code)) {
                    orgList.remove(o);
                    adi = o;
                    break;
                }
            }
            if (adi != null) {
                orgList.add(0, adi);
            }
            items.add(1, orgList);
            adapter.notifyDataSetChanged();
            loadCompanyData();
        } else {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Drops the recent-chat header and every ChatConversation row, then appends a freshly sorted
     * set at the end of the list. For example, items of [search, orgs, header, c1, c2] become
     * [search, orgs] before the new header and chats are added. Any Throwable is logged, so a
     * failed rebuild leaves the list as it was at that point.
     */
    private synchronized void refreshRecentContacts() {
        try {
            List<Object> removes = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                Object data = items.get(i);
                if (data instanceof String && getString(R.string.my_recently).equals(data)) {
                    removes.add(data);
                } else if (data instanceof ChatConversation) {
                    removes.add(data);
                }
            }
            // Removal is by object after the scan, so the loop above can walk indices without them
            // shifting under it.
            for (Object remove : removes) {
                items.remove(remove);
            }

            Comparator<ChatConversation> comparator = new ChatComparator();
            ArrayList<ChatConversation> chatList = new ArrayList<>(ImData.getInstance().getThreads().values());

            MessageUtils.sortSafely(chatList, comparator);
            if (chatList.size() > 0) {
                items.add(getString(R.string.my_recently));
            }
            for (int i = 0; i < chatList.size(); i++) {
                if (i >= 50) {
                    break;
                }
                if (!chatList.get(i).getChatType().equals(ChatConversation.ChatType.BATCH))
                    items.add(chatList.get(i));
            }
            adapter.notifyDataSetChanged();

        } catch (Throwable e) {
            Log.error(e);
        }
    }
}
