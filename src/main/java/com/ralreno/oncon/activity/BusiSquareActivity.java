/*
 * Shows a paged list of merchants with a keyword search over the same list view. Each page request
 * runs on a worker thread and posts its reply to ResultHandler on the UI thread. The handler
 * appends the page to enterList or searchResultList, points the one shared adapter at the list
 * being shown and reports the page size to the load-more view. The searching flag, searchKey and
 * the two page counters are shared by the search bar callbacks, the load-more listener, item
 * clicks and the handler. Together they decide which request is sent, which list a reply fills and
 * which list a tapped row belongs to.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.ralreno.business.activity.MerchantDetailsActivity;
import com.ralreno.oncon.R;
import com.ralreno.oncon.adapter.EnterAdapter;
import com.ralreno.oncon.data.EnterData;
import com.ralreno.oncon.widget.LoadMoreListView;
import com.ralreno.oncon.widget.SearchBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import unnamed.ApiResult;
import unnamed.ApiService;

public class BusiSquareActivity extends BaseActivity {
    /**
     * MSG_LOAD_ENTERS carries a page of the full list and MSG_SEARCH_ENTERS a page of search
     * results; requestEnters picks one from the searching flag at the moment it is called.
     */
    private static final int MSG_LOAD_ENTERS = 27;
    private static final int MSG_SEARCH_ENTERS = 28;

    private SearchBar searchBar;
    private LoadMoreListView listView; // 加载更多
    private EnterAdapter adapter; // 商户列表的Adapter
    private ArrayList<EnterData> enterList = new ArrayList<>(); // 全部商户列表
    private ArrayList<EnterData> searchResultList = new ArrayList<>(); // 符合搜索关键字的商户列表
    private String searchKey; // 搜索关键字
    /**
     * True from a non-empty doSearch until clearSearch; it picks the list the adapter shows, the
     * list an item click indexes and the counter that load-more advances.
     */
    private boolean searching; // 正在搜索

    /**
     * Both counters start at 1 and load-more pre-increments them, so the first load-more asks for
     * page 2; a request that fails still leaves its counter advanced.
     */
    private int pageIndex = 1; // 当前请求的页码
    private int searchPageIndex = 1; // 搜索结果的页码

    /**
     * Created with the activity on the UI thread, so replies posted from request threads are
     * applied to the lists and views on that thread.
     */
    private ResultHandler handler = new ResultHandler(this);

    private class ResultHandler extends Handler {

        /**
         * A message that finds this reference cleared is ignored by handleMessage.
         */
        WeakReference<BusiSquareActivity> activityRef;

        ResultHandler(BusiSquareActivity activity) {
            this.activityRef = new WeakReference<BusiSquareActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            BusiSquareActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case MSG_LOAD_ENTERS: {
                    try {
                        hideProgressDialog();
                        ApiResult result = (ApiResult) msg.obj;
                        if(result.isSuccess()) { // 请求成功
                            ArrayList<EnterData> enterList = (ArrayList<EnterData>) result.getData();
                            if(enterList != null && enterList.size() > 0) {
                                // Pages loaded while a search is active are still appended here
                                // but not shown; clearSearch shows them later through
                                // refreshEnterList.
                                BusiSquareActivity.this.enterList.addAll((enterList));
                                if (!activity.searching) {
                                    refreshEnterList();
                                }
                                // onLoadComplete gets the item count of this page, e.g. 15 for a
                                // full page of pageSize 15, or 0 when the page came back empty.
                                activity.listView.onLoadComplete(enterList.size());
                            } else {
                                activity.toastToMessage(R.string.no_busi);
                                activity.listView.onLoadComplete(0);
                            }
                        } else if ("1".equals(result.getStatus())) {
                            activity.toastToMessage(R.string.no_busi);
                        } else if ("2".equals(result.getStatus())) {
                            activity.toastToMessage(R.string.req_param_error);
                        }
                    } catch (Exception e) {
                        activity.toastToMessage("Exception!!!!! " + e.getMessage());
                    }
                    break;
                }

                case MSG_SEARCH_ENTERS: {
                    // A page of an earlier search is dropped; once the search is cleared, the
                    // load it ran still ends so the full list can load more.
                    if (!activity.searching
                            || !TextUtils.equals(msg.getData().getString("key"), activity.searchKey)) {
                        if (!activity.searching) {
                            activity.listView.onLoadComplete(activity.listView.pageSize);
                        }
                        break;
                    }
                    try {
                        hideProgressDialog();
                        ApiResult result = (ApiResult) msg.obj;
                        if(result.isSuccess()) { // 请求成功
                            ArrayList<EnterData> enterList = (ArrayList<EnterData>) result.getData();
                            if(enterList != null && enterList.size() > 0) { // 有数据返回
                                // Search pages accumulate, so after two full pages the adapter
                                // shows 30 results for the current key.
                                searchResultList.addAll((enterList));

                                refreshSearchList();

                                activity.listView.onLoadComplete(enterList.size());
                            } else {
                                // An empty page, whether the first or a later one, ends the
                                // search: clearSearch switches back to the full list and the
                                // search text is emptied.
                                activity.clearSearch();
                                activity.searchBar.searchEdit.setText("");
                                activity.toastToMessage(R.string.no_search_busi);
                                activity.listView.onLoadComplete(0);
                            }
                        } else if ("1".equals(result.getStatus())) {
                            activity.clearSearch();
                            activity.searchBar.searchEdit.setText("");
                            activity.toastToMessage(R.string.no_search_busi);
                        } else if ("2".equals(result.getStatus())) {
                            activity.clearSearch();
                            activity.searchBar.searchEdit.setText("");
                            activity.toastToMessage(R.string.req_param_error);
                        }
                    } catch (Exception e) {
                        activity.toastToMessage("Exception!!!!! " + e.getMessage());
                    }
                    break;
                }
            }

        }

    }

    /**
     * Called from the search bar's clear action and from the handler when a search finds nothing;
     * once searching is false, any search reply still in flight is dropped by the handler's first
     * check.
     */
    private void clearSearch() {
        searching = false; // 结束搜索
        searchResultList.clear(); // 清空搜索结果列表
        searchKey = ""; // 清空搜索关键字
        searchPageIndex = 1; // 重置搜索页码

        refreshEnterList();
    }

    // 开始搜索
    private void doSearch() {
        searchKey = searchBar.searchEdit.getText().toString();

        if (TextUtils.isEmpty(searchKey)) {
            toastToMessage(R.string.search_key_not_null);
            return;
        }

        // Must be set before requestEnters, which captures it to choose MSG_SEARCH_ENTERS and to
        // tag the reply with searchKey.
        searching = true; // 开始了搜索

        showProgressDialog(R.string.wait, false);

        // 清空已有的搜索结果
        searchResultList.clear();
        // A new search restarts at page 1 and discards earlier results; replies still coming for
        // an older key fail the key check in the handler.
        searchPageIndex = 1;

        requestEnters("", "", "", searchKey, "", "", "", "",
                searchPageIndex + "");
    }

    /**
     * 初始化控件
     */
    private void initView() {
        searchBar = (SearchBar) findViewById(R.id.search_bar);
        searchBar.searchEdit.setHint(R.string.enter_busi_search);

        // 设置加载更多的控件
        listView = (LoadMoreListView) findViewById(R.id.busi_listview);
        // The handler also passes this value to onLoadComplete when it drops a search reply after
        // the search was cleared.
        listView.pageSize = 15;

    }

    /**
     * 请求商户列表
     */
    private void requestEnters(final String enter_code, final String enter_type, final String area,
                               final String key, final String industrys, final String searchType,
                               final String orders, final String resource_type, final String pageIndex){
        // The network call runs off the main thread and its result is posted to the handler. The
        // list it fills depends on searching when the request was sent.
        final boolean forSearch = searching;
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The query runs synchronously on this worker thread, so the UI thread only sees
                // the finished ApiResult through the handler.
                ApiService apiService = new ApiService(BusiSquareActivity.this);
                ApiResult result = apiService.queryEnterList(enter_code, enter_type, area, key,
                        industrys, searchType, orders, resource_type, pageIndex);
                if (forSearch) {
                    Message message = handler.obtainMessage(MSG_SEARCH_ENTERS, result);
                    Bundle data = new Bundle();
                    // The key travels with the message so the handler can tell a reply for the
                    // current search from one for an earlier key.
                    data.putString("key", key);
                    message.setData(data);
                    message.sendToTarget();
                } else {
                    handler.obtainMessage(MSG_LOAD_ENTERS, result).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * 加载第一页数据
     */
    private void loadFirstPage() {
        // Only the first page shows the wait dialog; hideProgressDialog in the handler runs for
        // every reply, including load-more ones.
        showProgressDialog(R.string.wait, true);

        new Thread(new Runnable() {

            @Override
            public void run() {
                // pageIndex is still 1 here, so the request asks for page "1".
                requestEnters("", "", "", "", "", "", "", "", pageIndex + "");
            }
        }).start();
    }

    /**
     * 设置监听事件
     */
    private void setListener() {
        searchBar.searchListener = new SearchBar.SearchListener() {

            @Override
            public void search() { // 进行搜索
                doSearch();
            }

            @Override
            public void clear() { // 清空搜索并恢复原始的商户列表
                clearSearch();

            }
        };

        // 点击加载更多
        listView.setOnLoadMoreListener(new LoadMoreListView.LoadMoreListener() {

            @Override
            public void onLoadMore() { // 点击加载更多
                // 搜索状态下加载更多
                if (searching) {
                    // With two search pages loaded, searchPageIndex goes from 2 to 3 and page "3"
                    // is requested for the same searchKey; outside a search pageIndex advances the
                    // same way.
                    requestEnters("", "", "", searchKey, "", "", "", "",
                            (++searchPageIndex) + "");
                    return;
                }
                // 非搜索状态下加载更多
                requestEnters("", "", "", "", "", "", "", "", (++pageIndex) + "");
            }

            @Override
            public void onLoadMoreEnd() {

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() { // 点击某个条目后跳转
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(BusiSquareActivity.this, MerchantDetailsActivity.class);
                // The position indexes the list the adapter holds at that moment: searchResultList
                // while searching, enterList otherwise.
                if (searching) { // 处于搜索状态下
                    intent.putExtra("enter_code",searchResultList.get(position).enter_code);
                    startActivity(intent);
                } else {
                    intent.putExtra("enter_code",enterList.get(position).enter_code);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 设置默认值
     */
    private void setValue() {
        // 加载第一页数据
        loadFirstPage();
    }

    /**
     * 更新商户列表的Adapter
     */
    private void refreshEnterList() {
        // An empty list leaves the adapter untouched; the first non-empty list creates the single
        // adapter, and later calls swap its data with setList.
        if (enterList != null && enterList.size() > 0) { // 有数据才进行更新
            if (adapter != null) {
                adapter.setList(enterList);
            } else {
                adapter = new EnterAdapter(this, enterList,false);
                listView.setAdapter(adapter);
            }
        }

    }

    /**
     * 更新搜索结果的Adapter
     */
    private void refreshSearchList() {
        // Shares the adapter with refreshEnterList, so whichever list was set last is the one on
        // screen.
        if (searchResultList != null && searchResultList.size() > 0) { // 有数据才进行更新
            if (adapter != null) {
                adapter.setList(searchResultList);
            } else {
                adapter = new EnterAdapter(this, searchResultList,false);
                listView.setAdapter(adapter);
            }
        }

    }

    public void initContentView() {
        setContentView(R.layout.activity_busi_square);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int viewId = view.getId();
        // The title's left button and the back key both finish with result code 1001.
        if (viewId == R.id.common_title_TV_left) {
            setResult(1001);
            finish();
        } else if (viewId == R.id.common_title_TV_right) {
            Intent intent = new Intent(BusiSquareActivity.this, MyBusinessActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initView looks up views; loading starts before listeners
        // are set, but handler replies are only processed after onCreate returns.
        initContentView();

        // 初始化组件
        initView();

        // 初始化数据
        setValue();

        // 设置事件监听
        setListener();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(1001);
            finish();
        }
        // Returns false for every key, including back after it has finished the activity.
        return false;
    }
}
