/*
 * Builds a tabbed search screen: each title in the string array becomes one page view, picked by
 * matching the title against known strings, and the pages are shown in a ViewPager with a tab
 * indicator. Page selection, header taps, sub-tab clicks and the search bar all end in runSearch.
 * runSearch sets the hint, handles an empty keyword, updates the current page and asks
 * SearchManager to search with the shared searchType field. The SearchCallback set in onCreate
 * routes results to a fixed pager index chosen by searchType, so searchType must match the visible
 * page when a search starts. onNewIntent copies selections from DataCenter into the current page's
 * filter parameters.
 */
package com.ralreno.oncon.app.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Px;
import androidx.viewpager.widget.ViewPager;

import com.ralreno.core.util.KeyboardUtil;
import com.ralreno.core.util.DeviceUtils;
import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.StringUtils;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.adapter.MyIconPagerAdapter;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.app.im.data.ChatConversation;
import com.ralreno.oncon.app.im.data.DataCenter;
import com.ralreno.oncon.app.search.widget.SearchTabPageIndicator;
import com.ralreno.oncon.data.CurrentData;
import com.ralreno.oncon.widget.ElasticScrollView;
import com.ralreno.oncon.widget.SearchBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MainSearchActivity extends BaseActivity {

    /**
     * These are pager positions. They only hold if the title array lists the pages in this order.
     * onItemClick, runSearch and onSearchFinished all rely on it. Turning a tab off in AppSettings hides
     * only its header button, not its page.
     */
    public final static int TAB_PERSON = 1;   //联系人
    /**
     * This is the page the pager opens on, because initialTab starts at 0.
     */
    public final static int TAB_NORMAL = 0;   //全部
    public final static int TAB_GROUP = 2;   //群聊
    public final static int TAB_MSG = 3;   //消息
    public final static int TAB_POST = 4;   //公告
    public final static int TAB_NOTI = 5;   //知会
    public final static int TAB_COMM = 6;   //沟通


    //联系人
    private TextView personView;
    //消息
    private TextView msgView;
    //群聊
    private TextView groupView;
    //公告
    private TextView postView;
    //知会
    private TextView notiView;
    //沟通
    private TextView commView;

    private ViewPager viewPager;
    private SearchTabPageIndicator indicator;
    private MyIconPagerAdapter pagerAdapter;
    /**
     * The three lists are filled together in title order, so index i in each one belongs to pager
     * position i. Every page is later cast to SearchHost, so each page view must implement it.
     */
    private ArrayList<View> tabViews = new ArrayList<>();
    private ArrayList<String> tabTitles = new ArrayList<>();
    private ArrayList<String> tabKeys = new ArrayList<>();

    private SearchBar searchBar;
    private LinearLayout searchLayout;

    private String[] titles;

    /**
     * The manager is created in onCreate before initView. The callback reads results from its
     * public fields.
     */
    private SearchManager searchPresenter;
    /**
     * Becomes true only when runSearch gets past the empty keyword check. The search bar's clear
     * action does nothing while it is false.
     */
    private boolean searchActive = false;
    /**
     * Holds the code passed to startSearch and read by the result callback: 0 all, -1 person, 1
     * post, 2 or 3 noti, 4 or 5 comm, 6 msg, 7 group. Page selection sets it from the page's
     * getSearchType, and noti and comm sub-tab clicks set it from currentSearchType. Example: a
     * comm sub-tab that sets 5 routes results to tabViews index 6.
     */
    private int searchType = 0;
    /**
     * No shown code changes this value, so the pager starts on position 0.
     */
    private int initialTab = 0;

    private void clearSearch() {
        // Any running search is cancelled in the manager before the field is emptied and the
        // current page's tip is hidden.
        searchPresenter.cancelSearch();
        searchActive = false;
        // Emptying the text does not start a search, because textChanged does nothing.
        searchBar.editText.setText("");
        ((SearchHost) tabViews.get(viewPager.getCurrentItem())).hideSearchTip();
    }

    private void initView() {
        setContentView(R.layout.app_search_main_activity);
        if (AppSettings.showFakeStatusBar) {
            findViewById(R.id.fake_status_bar).setVisibility(View.VISIBLE);
            // The placeholder view is sized to the real status bar height so content below it is
            // not covered.
            findViewById(R.id.fake_status_bar).getLayoutParams().height = DeviceUtils.getStatusBarHeight(MainSearchActivity.this);
        }
        personView = findViewById(R.id.search_person);
        personView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(TAB_PERSON);
            }
        });
        msgView = findViewById(R.id.search_msg);
        if (AppSettings.isMsgSearchEnabled()) {
            msgView.setVisibility(View.VISIBLE);
            findViewById(R.id.search_msg_divider).setVisibility(View.VISIBLE);
            msgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(TAB_MSG);
                }
            });
        } else {
            msgView.setVisibility(View.GONE);
            findViewById(R.id.search_msg_divider).setVisibility(View.GONE);
        }
        groupView = findViewById(R.id.search_group);
        groupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(TAB_GROUP);
            }
        });
        postView = findViewById(R.id.search_post);
        if (AppSettings.searchPostEnabled) {
            postView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(TAB_POST);
                }
            });
        } else {
            postView.setVisibility(View.GONE);
        }
        notiView = findViewById(R.id.search_noti);
        if (AppSettings.searchNotiEnabled) {
            notiView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(TAB_NOTI);
                }
            });
        } else {
            findViewById(R.id.search_noti_divider).setVisibility(View.GONE);
            notiView.setVisibility(View.GONE);
        }
        commView = findViewById(R.id.search_comm);
        if (AppSettings.searchCommEnabled) {
            commView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    selectTab(TAB_COMM);
                }
            });
        } else {
            findViewById(R.id.search_comm_divider).setVisibility(View.GONE);
            commView.setVisibility(View.GONE);
        }
        searchLayout = findViewById(R.id.search_Layout);
        viewPager = findViewById(R.id.pager);
        indicator = findViewById(R.id.indicator);
        // The order of this array decides pager positions, so it must match the TAB_ constants and
        // the indexes used in onSearchFinished.
        titles = getResources().getStringArray(R.array.app_search_main_titles);
        for (final String title : titles) {
            View v;
            // Each title is compared with the known title strings. A title that matches none of
            // them becomes an all page, so two unmatched titles would give two all pages.
            if (title.equals(getString(R.string.app_search_main_titles_person))) { //联系人
                MainSearchListViewWithSubTab2 lv = new MainSearchListViewWithSubTab2(this);
                v = lv;
                // Each setSearchType value is the code that page reports through getSearchType,
                // and the value the callback uses to find the page again.
                lv.setSearchType(-1); //联系人

            } else if (title.equals(getString(R.string.app_search_main_titles_post))) { //公告
                MainSearchListViewWithSubTab2 lv = new MainSearchListViewWithSubTab2(this);
                v = lv;
                // The post page has load-more but no sub-tab click handler, so its search type
                // stays 1.
                lv.setSearchType(1); //公告
                // "load_type_more" makes runSearch call updateSearchState(true), so the page keeps its
                // current rows and more are added.
                lv.loadMoreListener = new MainSearchListViewWithSubTab2.OnLoadMoreListener() {
                    @Override
                    public void onLoadMore(int searchType) {
                        runSearch("load_type_more");
                    }
                };
            } else if (title.equals(getString(R.string.app_search_main_titles_noti))) { //知会
                MainSearchListViewWithSubTab2 lv = new MainSearchListViewWithSubTab2(this);
                v = lv;
                lv.setSearchType(2); //知会
                lv.itemClickListener = new MainSearchListViewWithSubTab2.ItemClickListener() {
                    @Override
                    public void onItemClick() {
                        // The sub-tab decides the exact type (for example 2 or 3 here). A fresh
                        // search with an empty load type replaces the current rows.
                        searchType = ((MainSearchListViewWithSubTab2) v).currentSearchType;
                        runSearch("");
                    }
                };
                lv.loadMoreListener = new MainSearchListViewWithSubTab2.OnLoadMoreListener() {
                    @Override
                    public void onLoadMore(int searchType) {
                        runSearch("load_type_more");
                    }
                };
            } else if (title.equals(getString(R.string.app_search_main_titles_comm))) { //沟通
                MainSearchListViewWithSubTab2 lv = new MainSearchListViewWithSubTab2(this);
                v = lv;
                lv.setSearchType(4); //沟通
                lv.itemClickListener = new MainSearchListViewWithSubTab2.ItemClickListener() {
                    @Override
                    public void onItemClick() {
                        // The same rule applies as on the noti page, with codes 4 or 5 routing to
                        // the comm page.
                        searchType = ((MainSearchListViewWithSubTab2) v).currentSearchType;
                        runSearch("");
                    }
                };
                lv.loadMoreListener = new MainSearchListViewWithSubTab2.OnLoadMoreListener() {
                    @Override
                    public void onLoadMore(int searchType) {
                        runSearch("load_type_more");
                    }
                };
            } else if (title.equals(getString(R.string.app_search_main_titles_msg))) { //消息
                MainSearchListViewWithSubTab2Msg lv = new MainSearchListViewWithSubTab2Msg(this);
                v = lv;
                lv.setSearchType(6); //消息
                // The message page asks for a fresh search when its own filters change, reading
                // the keyword from the bar again.
                lv.reSearchListener = new MainSearchListViewWithSubTab2Msg.ReSearchListener() {
                    @Override
                    public void reSearch() {
                        runSearch("");
                    }
                };
            } else if (title.equals(getString(R.string.app_search_main_titles_group))) {
                MainSearchListViewWithSubTab2Group lv = new MainSearchListViewWithSubTab2Group(this);
                v = lv;
                lv.setSearchType(7); //群聊
                lv.reSearchListener = new MainSearchListViewWithSubTab2Group.ReSearchListener() {
                    @Override
                    public void reSearch() {
                        runSearch("");
                    }
                };
            } else { //全部
                MainSearchListViewWithSubTab lv = new MainSearchListViewWithSubTab(this);
                v = lv;
                lv.setSearchType(0); //全部
                // On the all page, a click on a section jumps to that section's page. Example:
                // viewType 7 selects TAB_GROUP (2), and onPageSelected then sets searchType to 7
                // and searches. Any viewType not listed is ignored.
                lv.itemClickListener = new MainSearchListViewWithSubTab.ItemClickListener() {

                    @Override
                    public void onItemClick(int viewType) {
                        if (viewType == -1) {
                            viewPager.setCurrentItem(TAB_PERSON);
                        } else if (viewType == 6) {
                            viewPager.setCurrentItem(TAB_MSG);
                        } else if (viewType == 7) {
                            viewPager.setCurrentItem(TAB_GROUP);
                        } else if (viewType == 1) {
                            viewPager.setCurrentItem(TAB_POST);
                        } else if (viewType == 2) {
                            viewPager.setCurrentItem(TAB_NOTI);
                        } else if (viewType == 4) {
                            viewPager.setCurrentItem(TAB_COMM);
                        }
                    }
                };
                // Pull-to-refresh is left empty. Only load-more reaches runSearch, appending rows.
                lv.setonRefreshListener(new ElasticScrollView.OnRefreshListener() {
                    @Override
                    public void onRefresh(View view) {

                    }

                    @Override
                    public void onLoadMore(View view) {
                        runSearch("load_type_more");
                    }
                });
            }
            v.setTag(R.id.tag_code, title);
            tabTitles.add(title);
            tabKeys.add(title);
            tabViews.add(v);
        }
        // The titles list is passed both as titles and as keys, so each page's key equals its
        // title.
        pagerAdapter = new MyIconPagerAdapter(tabViews, tabTitles, tabKeys);
        viewPager.setAdapter(pagerAdapter);
        indicator = findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);
        indicator.setVisibility(View.VISIBLE);
        // This is called before the page change listener is attached, so the first page does not
        // start a search on open.
        viewPager.setCurrentItem(initialTab);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, @Px int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only the noti and comm pages are reset when selected. getSearchType is read
                // after the reset, so searchType reflects the reset state.
                if (position == TAB_NOTI || position == TAB_COMM) {
                    ((SearchHost) tabViews.get(position)).resetSearch();
                }
                searchType = ((SearchHost) tabViews.get(position)).getSearchType();
                runSearch("");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        initSearchBar();
    }

    /**
     * An empty loadType starts a new search that replaces results. "load_type_more" asks for more
     * rows for the same keyword. The keyword is normalized before it is checked or sent.
     */
    private void runSearch(String loadType) {
        final String strkeyword = StringUtils.normalize(searchBar.editText.getText().toString());
        // The result area stays hidden until the first search reaches this point.
        if (searchLayout.getVisibility() == View.GONE) {
            searchLayout.setVisibility(View.VISIBLE);
        }
        // The hint always follows the current page, even when the keyword is empty and the method
        // returns early.
        switch (viewPager.getCurrentItem()) {
            case TAB_COMM: //沟通
                searchBar.editText.setHint(R.string.app_search_main_memo_4);
                break;
            case TAB_MSG: //消息
                searchBar.editText.setHint(R.string.app_search_main_memo_msg);
                break;
            case TAB_PERSON: //联系人
                searchBar.editText.setHint(R.string.app_search_main_memo_1);
                break;
            case TAB_NOTI: //知会
                searchBar.editText.setHint(R.string.app_search_main_memo_3);
                break;
            case TAB_POST: //公告
                searchBar.editText.setHint(R.string.app_search_main_memo_2);
                break;
            case TAB_GROUP: //群聊
                searchBar.editText.setHint(R.string.app_search_main_memo_group);
                break;
            default:
                searchBar.editText.setHint(R.string.app_search_main_memo);
                break;
        }
        // With no keyword, most pages clear and stop. The message and group pages still search
        // when they hold filter parameters, such as senders picked through onNewIntent, so a
        // filter alone is enough. That case drops out of the switch and continues below.
        if (TextUtils.isEmpty(strkeyword)) { //检索内容为空时

            switch (viewPager.getCurrentItem()) {
                case TAB_NORMAL:
                case TAB_PERSON: //联系人
                case TAB_POST: //公告
                case TAB_NOTI: //知会
                case TAB_COMM: //沟通
                    clearSearch();
                    return;
                case TAB_MSG://消息
                case TAB_GROUP: //群聊
                    SearchHost tabView = (SearchHost) tabViews.get(viewPager.getCurrentItem());
                    if (tabView.getSearchParamsValues() == null || tabView.getSearchParamsValues().isEmpty()) {
                        clearSearch();
                        return;
                    }
            }

        }
        // The flag is set only once a search really starts.
        searchActive = true;
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchBar.editText.getWindowToken(), 0);

        SearchHost v = (SearchHost) tabViews.get(viewPager.getCurrentItem());
        v.setSearchWord(strkeyword);
        // The page is told whether rows are being appended (true) or replaced (false).
        v.updateSearchState(!"".equals(loadType));

        // The field searchType is sent, not a value read from the current page, so it must already
        // have been set by onPageSelected, selectTab or a sub-tab click. Before any of these, the
        // initial 0 matches the all page.
        searchPresenter.startSearch(searchType, strkeyword, loadType, v.getSearchParamsValues());
    }

    /**
     * Tapping the header of the page already shown runs the search again, resetting the message
     * and post pages first. Tapping another header only moves the pager, and onPageSelected then
     * sets searchType and searches.
     */
    private void selectTab(int tabIndex) {
        // This keyword is read but not used below; runSearch reads the bar again.
        final String strkeyword = StringUtils.normalize(searchBar.editText.getText().toString());
        if (tabIndex == viewPager.getCurrentItem()) {
            if (tabIndex == TAB_MSG || tabIndex == TAB_POST) {
                ((SearchHost) tabViews.get(tabIndex)).resetSearch();
            }
            searchType = ((SearchHost) tabViews.get(tabIndex)).getSearchType();
            runSearch("");
        } else {
            viewPager.setCurrentItem(tabIndex);
        }
    }


    private void initSearchBar() {
        searchBar = findViewById(R.id.search_bar);
        searchBar.editText.setHint(getString(R.string.app_search_main_memo));
        //设置监听
        searchBar.searchListener = new SearchBar.SearchListener() {
            @Override
            public void clear() {
                if (searchActive) {
                    clearSearch();
                }
            }

            @Override
            public void search() {
                runSearch("");
            }
        };

        // Typing alone never searches; only the search action calls runSearch.
        searchBar.textChangeListener = new SearchBar.TextChangeListener() {
            @Override
            public void textChanged() {
            }
        };

        searchBar.setup();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Both title actions close the screen; the right text also hides the keyboard first.
        if (id == R.id.common_title_TV_left) {
            finish();
        } else if (id == R.id.top_search_right_txt) {
            //收回键盘
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchBar.editText.getWindowToken(), 0);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager and its callback are set up before initView, so they exist before any page
        // or search bar listener can start a search.
        searchPresenter = new SearchManager(this);
        searchPresenter.listener = new SearchManager.SearchCallback() {
            @Override
            public void onSearchFinished(boolean success) {
                // Results are routed by searchType to fixed pager indexes: 0 to 0, -1 to 1, 7 to
                // 2, 6 to 3, 1 to 4, 2 or 3 to 5, 4 or 5 to 6. These indexes only hold while the
                // title array keeps the TAB_ order.
                if (searchType == 0) {
                    ((MainSearchListViewWithSubTab) tabViews.get(0)).showSearchResults(
                            searchPresenter.allResults,
                            searchPresenter.messageResults,
                            searchPresenter.threadResults,
                            searchPresenter.contactResults,
                            searchPresenter.groupResults,
                            searchPresenter.publicResults);
                } else if (-1 == searchType) {
                    ((MainSearchListViewWithSubTab2) tabViews.get(1)).showResults(searchPresenter.contactList);
                } else if (1 == searchType) {
                    ((MainSearchListViewWithSubTab2) tabViews.get(4)).showResults(searchPresenter.typeOneResults);
                } else if (2 == searchType || 3 == searchType) {
                    ((MainSearchListViewWithSubTab2) tabViews.get(5)).showResults(searchPresenter.typeThreeResults);
                } else if (4 == searchType || 5 == searchType) {
                    ((MainSearchListViewWithSubTab2) tabViews.get(6)).showResults(searchPresenter.typeFourResults);
                } else if (6 == searchType) {
                    ((MainSearchListViewWithSubTab2) tabViews.get(3)).showResults(searchPresenter.messageSearchResults);
                } else if (7 == searchType) {

                    ((MainSearchListViewWithSubTab2) tabViews.get(2)).showResults(searchPresenter.memberResults);
                }
            }
        };
        initView();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Teardown errors, including errors thrown by cancelSearch, are logged and not
            // rethrown, so onDestroy completes.
            searchPresenter.cancelSearch();
            searchPresenter.onDestroy();
        } catch (Throwable e) {
            Log.printException(e);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The launch code picks which filter parameter of the current page is filled from
        // DataCenter: 30 fills the send person key, 31 the thread key, 32 the group member key.
        // The current page is cast to MainSearchListViewWithSubTab2, so it must be that type or a
        // subclass.
        if (intent.hasExtra("launch")) {
            int launch = intent.getIntExtra("launch", 0);
            if (30 == launch) {
                HashMap<String, Object> hashMap = DataCenter.getInstance().getData();
                // A null or empty map removes the parameter instead of setting an empty one.
                if (hashMap != null && hashMap.size() != 0) {
                    List objects = new ArrayList<>();
                    // The map keys, not its values, become the parameter values.
                    objects.addAll(DataCenter.getInstance().getData().keySet());
                    ((MainSearchListViewWithSubTab2) tabViews.get(viewPager.getCurrentItem())).setSearchParam("Search_Param_Key_SendPerson", objects);
                    //用完需要清空
                    DataCenter.getInstance().clearAll();
                } else {
                    ((MainSearchListViewWithSubTab2) tabViews.get(viewPager.getCurrentItem())).removeSearchParam("Search_Param_Key_SendPerson");
                }
                // The keyboard is shown so the user can type a keyword for the filtered search.
                KeyboardUtil.showKeyboard(this, searchBar.editText);
            } else if (31 == launch) {
                HashMap<String, Object> hashMap = DataCenter.getInstance().getData();
                if (hashMap != null && hashMap.size() != 0) {
                    List objects = new ArrayList<>();
                    // Values become ChatConversation entries: CurrentData keeps its own type,
                    // group info becomes GROUP, and any other object is skipped.
                    Iterator<Object> iterator = DataCenter.getInstance().getData().values().iterator();
                    while (iterator.hasNext()) {
                        Object obj = iterator.next();
                        if (obj instanceof CurrentData) {
                            CurrentData data = (CurrentData) obj;
                            objects.add(new ChatConversation(data.mobile, data.name, null, data.mType));
                        } else if (obj instanceof SIXmppGroupInfo) {
                            SIXmppGroupInfo info = (SIXmppGroupInfo) obj;
                            objects.add(new ChatConversation(info.groupid, info.name, null, ChatConversation.ChatType.GROUP));
                        }
                    }
                    ((MainSearchListViewWithSubTab2) tabViews.get(viewPager.getCurrentItem())).setSearchParam("Search_Param_Key_Thread", objects);
                } else {
                    ((MainSearchListViewWithSubTab2) tabViews.get(viewPager.getCurrentItem())).removeSearchParam("Search_Param_Key_Thread");
                }
                KeyboardUtil.showKeyboard(this, searchBar.editText);
            } else if (32 == launch) {
                HashMap<String, Object> hashMap = DataCenter.getInstance().getData();
                if (hashMap != null && hashMap.size() != 0) {
                    List objects = new ArrayList<>();
                    // Here too the map keys are used, and DataCenter is emptied afterwards.
                    objects.addAll(DataCenter.getInstance().getData().keySet());
                    ((MainSearchListViewWithSubTab2) tabViews.get(viewPager.getCurrentItem())).setSearchParam("Search_Param_Key_GroupMember", objects);
                    //用完需要清空
                    DataCenter.getInstance().clearAll();
                } else {
                    ((MainSearchListViewWithSubTab2) tabViews.get(viewPager.getCurrentItem())).removeSearchParam("Search_Param_Key_GroupMember");
                }
                KeyboardUtil.showKeyboard(this, searchBar.editText);
            }
        }
    }

}
