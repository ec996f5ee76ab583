/*
 * Runs the message tab. ImData changes and the new-message local broadcast both end in
 * onDataChanged, which collapses bursts into one refreshThreads on the main thread. refreshThreads
 * copies and sorts all threads and keeps those matching the selected category in shownThreads. It
 * also recomputes each category's unread total and closes the pull header after a pull. Listeners
 * registered in onCreate are removed in onDestroy, and view work is skipped until onViewCreated
 * has set listView.
 */
package com.ralreno.oncon.app.im.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.DeviceUtils;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.AddContactActivity;
import com.ralreno.oncon.activity.BaseFragment;
import com.ralreno.oncon.app.cnf.ui.InstantMeetingNewActivity;
import com.ralreno.oncon.app.conf.ConferenceManager;
import com.ralreno.oncon.app.im.data.ChatConversation;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.data.MsgCategory;
import com.ralreno.oncon.app.im.data.SessionFilter;
import com.ralreno.oncon.app.im.ui.common.MenuItem2;
import com.ralreno.oncon.app.im.ui.common.ThreadListPopWindow;
import com.ralreno.oncon.app.im.util.ChatComparator;
import com.ralreno.oncon.app.im.util.MessageUtils;
import com.ralreno.oncon.app.sip.util.SipCallManager;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.controller.ContactController;
import com.ralreno.oncon.controller.ContactHelper;
import com.ralreno.oncon.controller.PublicAccountController;
import com.ralreno.oncon.receiver.OnNotiReceiver;

import java.util.ArrayList;
import java.util.List;

import unnamed.ChatOpener;

/**
 * 消息标签页：IMListView 列出 ImData 中的会话，最新的在前；会话或新消息变化时刷新。点击打开会话，
 * 标题栏右侧按钮弹出发起群聊、添加好友、扫一扫、会议菜单。
 */
public class IMThreadListFragment extends BaseFragment implements ImData.DataListener, IMListView.RefreshListener {

    /**
     * Null until onViewCreated, which is why refreshThreads checks it first.
     */
    IMListView listView;
    private IMThreadListAdapter adapter;
    /**
     * The one list the adapter and IMListView both hold by reference. It is refilled in place and
     * never replaced.
     */
    private final ArrayList<ChatConversation> shownThreads = new ArrayList<ChatConversation>();
    private List<SessionFilter> categories;
    /**
     * inCategory lets every thread through for any key it does not test for.
     */
    private String categoryKey = SessionFilter.FILTER_ALL;
    /**
     * Set by a pull so that the next refreshThreads, whatever calls it, resets the header once.
     */
    private boolean pulling = false;
    private OnNotiReceiver notiReceiver;
    private ThreadListPopWindow menu;
    /**
     * Bound to the main looper, so posts made from other threads run the refresh on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One shared Runnable lets removeCallbacks drop a pending refresh before another is posted.
     */
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refreshThreads();
        }
    };

    /** 打开会话：群聊、群发、公众号、系统消息或单聊 */
    public static void openConversation(Context context, ChatConversation conversation) {
        String id = conversation.getSessionId();
        Intent intent;
        // Chat type is checked first; the id checks below apply only to conversations that are
        // neither group nor batch.
        if (conversation.getChatType() == ChatConversation.ChatType.GROUP) {
            intent = new Intent(context, IMGroupMessageListActivity.class);
            // The group screen receives the unread count as it is at the moment of opening.
            intent.putExtra("unreadMsgCount", conversation.badgeCount.get());
        } else if (conversation.getChatType() == ChatConversation.ChatType.BATCH) {
            intent = new Intent(context, IMBatchMessageListActivity.class);
        } else if (StringUtils.isPublicAccount(id)) {
            // Public accounts and plain contacts are opened by their own helpers and return early,
            // skipping the shared extra and startActivity below.
            new PublicAccountController(context).openPublicAccount(id);
            return;
        } else if (ContactController.messageCenterId.equals(id) || ContactController.secondMessageCenterId.equals(id)) {
            // Either message-center id opens the system message list.
            intent = new Intent(context, IMSysMessageListActivity.class);
        } else {
            ContactHelper.openChat(context, id);
            return;
        }
        intent.putExtra("data", id);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here rather than with the view, so changes that arrive before the view exists
        // are still heard; refreshThreads then returns early.
        ImData.getInstance().addDataListener(this);
        notiReceiver = new OnNotiReceiver();
        // This fragment is the listener, and its finishNoti turns the broadcast into a data
        // change.
        notiReceiver.addListener("ONCON_IM_RECVNEWMSG", this);
        AppUtil.registerLocalReceiver(getActivity(), notiReceiver, new IntentFilter("ONCON_IM_RECVNEWMSG"));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.app_im_thread_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTitleView = view.findViewById(R.id.title);
        mTitleView.setYxTitleCenterTxt(getString(R.string.message));
        mTitleView.setRightViewOfRightLL(R.drawable.contact_add);
        mTitleView.rightRightContainer.setOnClickListener(this);
        setTitleSkinEnable();

        listView = view.findViewById(R.id.im_list);
        listView.titleView = mTitleView;
        listView.incallStatusBar = view.findViewById(R.id.im_list_incall);
        listView.msgCatFloatLayout = view.findViewById(R.id.msg_category_float_layout);
        listView.setRefreshListener(this);
        // Categories are built only when the setting is on. Otherwise categories stays null and
        // refreshThreads skips the unread totals.
        if (AppSettings.msgCategoryEnabled) {
            categories = new ArrayList<SessionFilter>();
            for (MsgCategory category : ImData.getInstance().getMsgCategories()) {
                SessionFilter filter = new SessionFilter();
                // The category value becomes the filter key that inCategory compares with the
                // SessionFilter constants.
                filter.key = category.value;
                filter.title = category.label;
                categories.add(filter);
            }
            listView.setCategorys(categories);
            listView.categoriesAdapter.listener = new IMMsgCategoriesAdapter.OnCategorySelectedListener() {
                @Override
                public void onCategorySelected(SessionFilter filter) {
                    // Switching category refilters at once, without waiting for new data.
                    categoryKey = filter.key;
                    refreshThreads();
                }
            };
        }
        adapter = new IMThreadListAdapter(getActivity(), shownThreads);
        listView.setAdapter(adapter);
        // The same list is given to both the adapter and the list view.
        listView.setData(shownThreads);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position counts any header rows the list adds, so the item is taken from the
                // parent, and anything that is not a conversation is ignored.
                Object item = parent.getItemAtPosition(position);
                if (item instanceof ChatConversation) {
                    openConversation(getActivity(), (ChatConversation) item);
                }
            }
        });
        refreshThreads();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The in-call bar is rechecked each time the tab returns: refreshed during a SIP call or
        // active conference, hidden otherwise.
        if (SipCallManager.isInCall() || ConferenceManager.hasActiveConf()) {
            listView.incallStatusBar.refresh();
        } else {
            listView.incallStatusBar.hide();
        }
        refreshThreads();
    }

    @Override
    public void onDestroy() {
        ImData.getInstance().removeDataListener(this);
        AppUtil.unregisterLocalReceiver(getActivity(), notiReceiver);
        // Drops a queued refresh so it does not run after the fragment is destroyed.
        handler.removeCallbacks(refreshTask);
        super.onDestroy();
    }

    /** 会话变化（可能在其他线程），在主线程刷新 */
    @Override
    public void onDataChanged(String threadId) {
        // Remove-then-post collapses several changes made before the main thread runs into one
        // refresh. threadId is not used.
        handler.removeCallbacks(refreshTask);
        handler.post(refreshTask);
    }

    @Override
    public void finishNoti(String noti) {
        // The new-message broadcast is handled like any other data change.
        onDataChanged("");
    }

    /** 下拉释放：重新读取会话，读完后收起头部 */
    @Override
    public void onRefresh() {
        // pulling is set before the reload so the refresh that follows closes the header.
        pulling = true;
        ImData.getInstance().reloadThreads();
    }

    /** 双击消息标签：定位到下一个有未读消息的会话 */
    public void selectNextUnread() {
        if (listView != null) {
            listView.selectNextUnread();
        }
    }

    /**
     * FILTER_UNREAD, FILTER_AT_ME, FILTER_P2P, FILTER_GROUP and FILTER_NO_DISTURB have their own
     * tests, and every other key matches. A thread with badge 2 and no @ matches FILTER_UNREAD but
     * not FILTER_AT_ME.
     */
    private boolean inCategory(String key, ChatConversation conversation) {
        if (SessionFilter.FILTER_UNREAD.equals(key)) {
            return conversation.badgeCount.get() > 0;
        } else if (SessionFilter.FILTER_AT_ME.equals(key)) {
            return conversation.atFlag.get();
        } else if (SessionFilter.FILTER_P2P.equals(key)) {
            return conversation.getChatType() == ChatConversation.ChatType.P2P;
        } else if (SessionFilter.FILTER_GROUP.equals(key)) {
            return conversation.getChatType() == ChatConversation.ChatType.GROUP;
        } else if (SessionFilter.FILTER_NO_DISTURB.equals(key)) {
            return ImData.getInstance().isNoDisturbThread(conversation.getSessionId(), conversation.getChatType());
        }
        return true;
    }

    private void refreshThreads() {
        if (listView == null) {
            return;
        }
        // Copies the values so that sorting and filtering never touch ImData's map; ChatComparator
        // sets the order.
        ArrayList<ChatConversation> threads = new ArrayList<ChatConversation>(ImData.getInstance().getThreads().values());
        MessageUtils.sortSafely(threads, new ChatComparator());
        shownThreads.clear();
        for (ChatConversation conversation : threads) {
            if (inCategory(categoryKey, conversation)) {
                shownThreads.add(conversation);
            }
        }
        adapter.notifyDataSetChanged();
        if (categories != null) {
            for (SessionFilter filter : categories) {
                int unread = 0;
                // Totals are taken over all threads, not only the shown ones, so a tab's count
                // does not depend on the selection. A group with badge 2 and a P2P thread with
                // badge 3 give group 2, P2P 3 and unread 5.
                for (ChatConversation conversation : threads) {
                    if (inCategory(filter.key, conversation)) {
                        unread += conversation.badgeCount.get();
                    }
                }
                filter.unreadCount.set(unread);
            }
            // Redraws the category tabs so the new counts appear.
            listView.notifyDataChanged();
        }
        // The header is reset only once per pull.
        if (pulling) {
            pulling = false;
            listView.resetHeader();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mTitleView.rightRightContainer) {
            showMenu(v);
        }
    }

    private void showMenu(View anchor) {
        // The popup and its click listener are created once and reused; the items are rebuilt on
        // every show so setting changes take effect.
        if (menu == null) {
            menu = new ThreadListPopWindow(getActivity());
            menu.itemListener = new ThreadListPopWindow.ItemClickListener() {
                @Override
                public void onItemClick(String key) {
                    if (TextUtils.equals(MenuItem2.CREATE_GROUP, key)) {
                        startActivity(ChatOpener.createGroupIntent(getActivity()));
                    } else if (TextUtils.equals(MenuItem2.ADD_FRIEND, key)) {
                        startActivity(new Intent(getActivity(), AddContactActivity.class));
                    } else if (TextUtils.equals(MenuItem2.SCAN, key)) {
                        DeviceUtils.openCaptureScan(getActivity());
                    } else if (TextUtils.equals(MenuItem2.CONF, key)) {
                        startActivity(new Intent(getActivity(), InstantMeetingNewActivity.class));
                    }
                }
            };
        }
        List<MenuItem2> items = new ArrayList<MenuItem2>();
        // Items keep a fixed order, each gated by its setting; with every setting off the menu
        // opens empty.
        if (AppSettings.createGroupEnabled) {
            items.add(MenuItem2.createGroup());
        }
        if (AppSettings.addContactEnabled) {
            items.add(MenuItem2.addFriend());
        }
        if (AppSettings.enableQrScan) {
            items.add(MenuItem2.scan());
        }
        if (AppSettings.isMeetingEnabled) {
            items.add(MenuItem2.conf());
        }
        menu.setItems(items);
        menu.showAt(anchor);
    }
}
