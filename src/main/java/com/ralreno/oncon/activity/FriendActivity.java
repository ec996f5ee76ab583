/*
 * Shows the signed-in user's friends in a list with two tabs. One tab holds registered users read
 * from a per-user friend cache; the other holds contacts read from a contact cache or found by a
 * search query. Worker threads read the caches or query the contact store, then pass the results
 * to the UI thread through runOnUiThread or FriendMessageHandler, which binds or rebinds the
 * single FriendListAdapter. Both ArrayList fields are changed only on the UI thread and are the
 * objects the adapter is given, so a tapped row is looked up in whichever list the current tab
 * chose. A letter index scrolls the list and flashes the letter in a separate overlay window.
 */
package com.ralreno.oncon.activity;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.analytics.AnalyticsAgent;
import com.ralreno.core.util.AnalyticsEvent;
import com.ralreno.core.util.CacheWriter;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.adapter.FriendListAdapter;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.controller.AccountController;
import com.ralreno.oncon.controller.ContactHelper;
import com.ralreno.oncon.data.FriendData;
import com.ralreno.oncon.data.PersonInfoData;
import com.ralreno.oncon.receiver.OnNotiReceiver;
import com.ralreno.oncon.widget.MyLetterListView;
import com.ralreno.oncon.widget.SearchBar;
import com.ralreno.oncon.widget.TitleView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

import unnamed.UserSession;
import unnamed.ImregFriendDao;
import unnamed.ApiConstants;
import unnamed.NetworkUtil;
import unnamed.ContactDao;

/**
 * Handles both row taps and letter-index touches; the layout, controllers and listeners it uses
 * become ready in the order that onCreate fixes.
 */
public class FriendActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, MyLetterListView.OnTouchingLetterChangedListener {

    ListView friendListView;
    MyLetterListView letterListView;
    ImregFriendDao dataHelper;
    ContactDao contactDao;
    /**
     * Created by the first MSG_SHOW_LIST. Until then every update path skips the adapter through
     * its null checks, and the list view has no adapter.
     */
    FriendListAdapter friendAdapter;
    TextView overlayText;
    /**
     * Main-thread handler used only to delay and cancel hiding of the letter overlay; list updates
     * go through messageHandler instead.
     */
    Handler mainHandler;
    OnNotiReceiver notiReceiver;
    HideOverlayTask hideOverlayTask;
    /**
     * Filled on the UI thread with what worker threads read. The adapter is handed this same list
     * object, so each tab must send the list that matches it.
     */
    private ArrayList<FriendData> allFriends = new ArrayList<FriendData>();
    private ArrayList<FriendData> searchResults = new ArrayList<FriendData>();
    // 显示注册用户时，此参数为true
    boolean isFullListShown = false;
    NetworkUtil listenerHelper;
    ApiConstants helper;
    private AccountController menuController;
    private SearchBar searchBar;
    private TitleView titleView;
    private TextView titleLeftText;
    private TextView titleRightText;
    boolean initialLoad = true;
    private int listMode = MSG_SHOW_LIST;
    /**
     * Public, unlike the other message codes; the handler answers it by rerunning setValues, which
     * reloads both caches.
     */
    public static final int MSG_REFRESH = 4;
    private String cacheKey = AppSettings.CONTACT_LIST_CACHE
            + UserSession.getInstance().getUsername();
    /**
     * Built while the activity is constructed on the main thread, so its messages are handled
     * there and may touch views.
     */
    private FriendMessageHandler messageHandler = new FriendMessageHandler(this);
    private static final int MSG_SHOW_LIST = 1;
    private static final int MSG_SHOW_ALL = 2;
    private static final int MSG_SHOW_MATCHES = 3;

    /**
     * Invoked for broadcasts that setListeners registered through OnNotiReceiver; only the
     * friend-changed action reloads, and any other action reaches only the base class.
     */
    @Override
    public void finishNoti(String action) {
        super.finishNoti(action);
        // 刷新联系人列表
        if ("ONCON_FRIEND_CHANGED".equals(action)) {
            setValues();
        }
    }

    /**
     * Both search entry points rerun the same query with whatever text is in the box; clearing
     * does not empty the box itself.
     */
    private void clearSearch() {
        loadSearchResults();
    }

    private void doSearch() {
        loadSearchResults();
    }

    public void initContentView() {
        setContentView(R.layout.friend_list);
    }

    /**
     * Resets to the registered-users tab and reloads both lists from their caches. allFriends is
     * emptied and the adapter told at once, so the old rows vanish before the background reads
     * finish. Called from onCreate, on the friend-changed broadcast and on MSG_REFRESH; initViews
     * must have run first, since this touches the title tabs.
     */
    public void setValues() {
        allFriends.clear();
        if (null != friendAdapter) {
            friendAdapter.notifyDataSetChanged();
        }
        titleLeftText.setSelected(true);
        titleRightText.setSelected(false);
        isFullListShown = true;
        loadRecentFriends();
        loadFriendList();
    };

    /**
     * Sets up the contact store, the overlay timer and the per-user helpers; onCreate calls it
     * before the layout exists, so nothing here may touch views.
     */
    public void initController() {
        contactDao = ContactDao.getInstance(MyApplication
                .getInstance());
        mainHandler = new Handler();
        hideOverlayTask = new HideOverlayTask();
        dataHelper = new ImregFriendDao(UserSession.getInstance()
                .getUsername());
        listenerHelper = new NetworkUtil(this);
    }

    public void initViews() {
        friendListView = (ListView) findViewById(R.id.friend_LV);
        letterListView = (MyLetterListView) findViewById(R.id.friend_MLLV);
        titleView = (TitleView) findViewById(R.id.title);
        titleLeftText = (TextView) findViewById(R.id.common_title_Tex_1);
        titleRightText = (TextView) findViewById(R.id.common_title_Tex_2);
        searchBar = ((SearchBar) findViewById(R.id.search_bar));
        // Inflated with no parent because it lives in its own window, not in the activity layout;
        // it starts invisible and is shown only while a letter is touched.
        overlayText = (TextView) LayoutInflater.from(this).inflate(
                R.layout.overlay, null);
        overlayText.setVisibility(View.INVISIBLE);
        titleView.setTabTexts(getResources().getString(
                R.string.reg_user),
                getResources().getString(R.string.all_contact));

        // A wrap-content translucent window that takes neither focus nor touches, so the letter
        // bubble floats over the list without taking key or touch input from it.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        WindowManager windowManager = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        // If the window cannot be added, the error is only logged; the overlay then never shows,
        // but the rest of the screen still works.
        try {
            windowManager.addView(overlayText, lp);
        } catch (Exception ex) {
            Log.error(ex);
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        try {
            if (v.getId() == R.id.common_title_TV_left) {
                finish();
            } else if (v.getId() == R.id.common_title_TV_right) {
                // 刷新该列表
                new Thread(menuController.new RefreshFriendsTask(
                        messageHandler)).start();
            } else if (v.getId() == R.id.common_title_Tex_1) {// (1)注册用户
                // Registered-users tab: switches the highlight and the flag, then posts allFriends
                // as the adapter's list through MSG_SHOW_MATCHES.
                titleLeftText.setSelected(true);
                titleRightText.setSelected(false);
                isFullListShown = true;
                sendFilteredList(allFriends);
            } else if (v.getId() == R.id.common_title_Tex_2) {// (2)全部联系人
                titleLeftText.setSelected(false);
                titleRightText.setSelected(true);
                isFullListShown = false;
                // All-contacts tab: with search text present, the query is rerun so the tab shows
                // current matches. With an empty box, the cached contact list is posted, and the
                // handler fills it from the contact store if it is empty.
                if (!TextUtils.isEmpty(searchBar.searchInput.getText()
                        .toString()))
                    clearSearch();
                else
                    sendFullList(searchResults);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs the contact search on a worker thread behind a progress dialog, switching to the
     * all-contacts tab first. The finally block always posts to the UI thread, so the dialog is
     * hidden and the adapter rebinds to searchResults even when the query throws.
     */
    private void loadSearchResults() {
        titleLeftText.setSelected(false);
        titleRightText.setSelected(true);
        isFullListShown = false;
        showProgressDialog(R.string.wait, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Results are gathered in a local list; searchResults is replaced only on the UI
                // thread, so the adapter never sees a half-filled list.
                final ArrayList<FriendData> found = new ArrayList<FriendData>();
                try {
                    // Always replaced after querying. If the query throws, the tab shows an empty
                    // list rather than the previous results.
                    found.addAll(contactDao
                            .searchContacts(searchBar.searchInput.getText()
                                    .toString()));
                } catch (Exception e) {
                    Log.error(e);
                } finally {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            searchResults.clear();
                            searchResults.addAll(found);
                            if (null != friendAdapter) {
                                friendAdapter.setList(searchResults);
                                friendAdapter.notifyDataSetChanged();
                            }
                            hideProgressDialog();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Reads the current user's contact-list cache into searchResults on a worker thread, with no
     * progress dialog. A missing cache entry (null) or a read error leaves searchResults as it
     * was; the adapter is only told to refresh, not rebound.
     */
    private void loadRecentFriends() {
        new Thread(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                try {
                    // This local list shadows the field of the same name; the cache key joins the
                    // constant, an underscore and the username.
                    final ArrayList<FriendData> allFriends = (ArrayList<FriendData>) CacheWriter
                            .readObject(
                                    AppSettings.CONTACT_LIST_CACHE + "_"
                                            + UserSession.getInstance()
                                            .getUsername(),
                                    MyApplication.getInstance());
                    if (null != allFriends) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                searchResults.clear();
                                searchResults.addAll(allFriends);
                                if (null != friendAdapter) {
                                    friendAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.error(e);
                }
            }
        }).start();
    }

    /**
     * Reads the current user's registered-friend cache on a worker thread behind a progress dialog
     * and copies it into allFriends on the UI thread. It then asks the handler to bind the adapter
     * to allFriends.
     */
    private void loadFriendList() {
        showProgressDialog(R.string.wait, false);
        new Thread(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                try {
                    final ArrayList<FriendData> allFriends = (ArrayList<FriendData>) CacheWriter
                            .readObject(
                                    AppSettings.FRIEND_LIST_CACHE + "_"
                                            + UserSession.getInstance()
                                            .getUsername(),
                                    MyApplication.getInstance());
                    if (null != allFriends) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                FriendActivity.this.allFriends.clear();
                                FriendActivity.this.allFriends.addAll(allFriends);
                                if (null != friendAdapter) {
                                    friendAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                    // The runOnUiThread post and this message both go from this worker thread to
                    // the main thread's queue, so the copy into allFriends is handled first. The
                    // message is sent even when the cache is empty, so the adapter is still
                    // created; it is skipped only if reading or casting throws.
                    messageHandler.sendEmptyMessage(MSG_SHOW_LIST);
                } catch (Exception e) {
                    Log.error(e);
                } finally {
                    // Hides the dialog whether or not the read worked; MSG_SHOW_LIST also calls
                    // hideProgressDialog.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            hideProgressDialog();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Posts the given list to the handler as MSG_SHOW_MATCHES, which hands it to the adapter
     * unchanged. The worker thread only builds and sends the message; the adapter changes on the
     * UI thread.
     */
    private void sendFilteredList(final ArrayList<FriendData> friends) {
        showProgressDialog(R.string.wait, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Message msg = Message.obtain();
                    msg.obj = friends;
                    msg.what = MSG_SHOW_MATCHES;
                    messageHandler.sendMessage(msg);
                } catch (Exception e) {
                    Log.error(e);
                } finally {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            hideProgressDialog();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Same pattern as sendFilteredList but with MSG_SHOW_ALL, whose handler fills an empty list
     * from the contact store before binding it.
     */
    private void sendFullList(final ArrayList<FriendData> friends) {
        showProgressDialog(R.string.wait, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Message msg = Message.obtain();
                    msg.what = MSG_SHOW_ALL;

                    msg.obj = friends;
                    messageHandler.sendMessage(msg);
                } catch (Exception e) {
                    Log.error(e);
                } finally {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            hideProgressDialog();
                        }
                    });
                }
            }
        }).start();

    }

    /**
     * Static and holding the activity through a WeakReference, so queued messages do not keep a
     * destroyed activity in memory; once the activity is collected, each message is dropped.
     */
    public static class FriendMessageHandler extends Handler {
        WeakReference<FriendActivity> activityRef = null;

        FriendMessageHandler(FriendActivity activity) {
            this.activityRef = new WeakReference<FriendActivity>(activity);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FriendActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                // The first use creates the adapter over allFriends and attaches it to the list
                // view; later uses rebind the same adapter to allFriends and refresh it.
                case MSG_SHOW_LIST:
                    try {
                        activity.hideProgressDialog();
                        if (activity.friendAdapter == null) {
                            activity.friendAdapter = new FriendListAdapter(
                                    activity, activity.allFriends);
                            activity.friendListView.setAdapter(activity.friendAdapter);

                        } else {
                            activity.friendAdapter.setList(activity.allFriends);
                            activity.friendAdapter.notifyDataSetChanged();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_REFRESH:
                    activity.setValues();
                    break;
                case MSG_SHOW_ALL:
                    ArrayList<FriendData> friends = (ArrayList<FriendData>) msg.obj;
                    // With no list posted, the adapter is left as it is.
                    if (friends == null) {
                        return;
                    }
                    // An empty list is filled in place from the contact store with an empty query.
                    // Because the posted object is searchResults when it comes from the tab click,
                    // the filled rows stay for later switches to this tab. The adapter gets the
                    // list inside this branch and again below.
                    if (friends.size() == 0) {
                        friends.addAll(activity.contactDao.searchContacts(""));
                        if (null != activity.friendAdapter) {
                            activity.friendAdapter.setList(friends);
                        }
                    }
                    if (null != activity.friendAdapter) {
                        activity.friendAdapter.setList(friends);
                    }
                    break;
                // Binds the posted list as it is; nothing is filled or copied.
                case MSG_SHOW_MATCHES:
                    ArrayList<FriendData> filteredList = (ArrayList<FriendData>) msg.obj;
                    if (null != activity.friendAdapter) {
                        activity.friendAdapter.setList(filteredList);
                    }
                    break;
            }
        }
    }

    /**
     * Wires up the list, the letter index and the search bar, and registers a local receiver so
     * the friend-changed broadcast reaches finishNoti; onDestroy unregisters the same receiver.
     */
    public void setListeners() {
        friendListView.setOnItemClickListener(this);

        letterListView.setOnTouchingLetterChangedListener(this);
        searchBar.searchListener = new SearchBar.SearchListener() {

            @Override
            public void search() {
                doSearch();
            }

            @Override
            public void clear() {
                clearSearch();
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ONCON_FRIEND_CHANGED");
        notiReceiver = new OnNotiReceiver();
        notiReceiver.addNotiListener(
                "ONCON_FRIEND_CHANGED", this);
        AppUtil.registerLocalReceiver(this, notiReceiver, intentFilter);

    }

    /**
     * Unregisters the receiver and removes the overlay window. The removal is guarded because the
     * view is not attached if the add in initViews failed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtil.unregisterLocalReceiver(this, notiReceiver);
        WindowManager windowManager = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        try {
            windowManager.removeViewImmediate(overlayText);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters: the controller and helpers exist before any click can use them, views are
     * looked up after setContentView, listeners need the views, and setValues comes last because
     * it touches the title tabs and starts the loads.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = new ApiConstants(this);
        menuController = new AccountController(
                this);
        initController();
        initContentView();
        initViews();
        setListeners();
        setValues();
    }

    /**
     * Posted with a delay by onTouchingLetterChanged to hide the letter bubble.
     */
    private class HideOverlayTask implements Runnable {
        @Override
        public void run() {
            overlayText.setVisibility(View.GONE);
        }
    }

    /**
     * Scrolls to the first row for the touched letter when the adapter knows that letter, and
     * always shows the letter in the overlay. Each touch cancels the pending hide and schedules a
     * new one, so the bubble hides 1500 ms after the last change. For example, touches at 0 ms and
     * 1000 ms hide it at 2500 ms.
     */
    @Override
    public void onTouchingLetterChanged(String s) {
        if (friendAdapter != null && friendAdapter.getLetterPositions().get(s) != null) {
            int position = friendAdapter.getLetterPositions().get(s);
            friendListView.setSelection(position);
        }
        overlayText.setText(s);
        overlayText.setVisibility(View.VISIBLE);
        mainHandler.removeCallbacks(hideOverlayTask);
        mainHandler.postDelayed(hideOverlayTask, 1500);
    }

    /**
     * Opens the person screen for the tapped row, taking it from allFriends on the registered tab
     * and from searchResults otherwise; the position matches only while the adapter shows that
     * same list.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (parent.getId() == R.id.friend_LV) {
            if (isFullListShown) {
                PersonInfoData pid = new PersonInfoData();
                pid.mobile = StringUtils
                        .normalizeMobile(allFriends.get(position).mobile);
                // In a US locale, a leading 001 is cut from the normalized number, so
                // 0012025550100 becomes 2025550100; other locales keep it.
                if (Locale.getDefault().getCountry().equals("US")
                        && pid.mobile.startsWith("001")) {
                    pid.mobile = pid.mobile.substring(3);
                }
                pid.name = allFriends.get(position).contactName;
                ContactHelper.showPersonInfo(this, pid);
            } else {
                PersonInfoData pid = new PersonInfoData();
                pid.mobile = StringUtils
                        .normalizeMobile(searchResults.get(position).mobile);
                if (Locale.getDefault().getCountry().equals("US")
                        && pid.mobile.startsWith("001")) {
                    pid.mobile = pid.mobile.substring(3);
                }
                pid.name = searchResults.get(position).contactName;
                ContactHelper.showPersonInfo(this, pid);
            }
        }
    }

    /**
     * Back with text in the search box only clears the text and consumes the key; with an empty
     * box, the screen handles back as usual.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!StringUtils.
                    isEmpty(searchBar.searchInput.getText
                            ().toString())) {
                searchBar.searchInput.setText("");
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Logs a page-view analytics event each time the screen comes to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsAgent
                .trackEvent(AnalyticsEvent.PAGE_FRIEND_LIST);
    }

    private void reserved() {

    }

}
