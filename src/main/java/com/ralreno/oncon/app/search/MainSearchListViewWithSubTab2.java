/*
 * Shows one search category's results under a horizontal filter bar, a clear button, a
 * result-count tip and a loading view, all from one inflated layout. setSearchType must run before
 * results, filter changes or updateSearchState arrive, since it creates both adapters those use. A
 * new search goes through updateSearchState(false), which empties the list and shows loading, then
 * onResultsLoaded, which refills it and settles load-more. Changing the filter map refreshes the
 * bar and the clear button. Through the default onParamChangeListener, it also asks
 * reSearchListener for a new search.
 */
package com.ralreno.oncon.app.search;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.oncon.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 搜索页中一个分类的结果页：顶部筛选条件栏，结果条数提示，结果列表（可加载更多）。
 * searchType：-1 联系人，1 公告，2/3 知会，4/5 沟通，6 消息，7 群聊。
 */
public class MainSearchListViewWithSubTab2 extends LinearLayout implements SearchHost {

    public interface ItemClickListener {
        void onItemClick();
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int searchType);
    }

    public interface ReSearchListener {
        void reSearch();
    }

    public interface OnParamChangeListener {
        void onParamChanged();
    }

    public ItemClickListener itemClickListener;
    /**
     * Gets currentSearchType when the list reaches its end; without one, load-more ends at once.
     */
    public OnLoadMoreListener loadMoreListener;
    public ReSearchListener reSearchListener;
    /** 默认在筛选条件变化后重新搜索 */
    public OnParamChangeListener onParamChangeListener = new OnParamChangeListener() {
        @Override
        public void onParamChanged() {
            if (reSearchListener != null) {
                reSearchListener.reSearch();
            }
        }
    };

    /** 当前分类；知会、沟通页内切换子类型时改变 */
    public int currentSearchType;
    /**
     * Category from setSearchType; resetSearch sets currentSearchType back to it.
     */
    protected int searchType;
    protected String searchWord = "";
    /**
     * Read by inflateLayout in every constructor, before a subclass's own field initializers run,
     * so setting it there affects only a later inflateLayout call.
     */
    protected int layoutResId = R.layout.app_search_main_listview_with_subtab2;
    protected List<String> searchParams = new ArrayList<>();
    /**
     * getSearchParamsValues returns this same map, so callers see later filter changes.
     */
    public HashMap<String, Object> searchParamValues = new HashMap<>();

    protected View searchTipView;
    protected TextView resultCountView;
    protected View loadingView;
    protected View clearButton;
    protected RecyclerView paramBar;
    protected MainSearchParamAdapter paramAdapter;
    protected RecyclerView resultList;
    protected MainSearchAdapter2 resultAdapter;
    /**
     * Final and only cleared or refilled, so the list passed to the adapter in setSearchType stays
     * the one being edited.
     */
    protected final ArrayList<Object> results = new ArrayList<>();
    private DatePickerDialog datePicker;

    public MainSearchListViewWithSubTab2(Context context) {
        super(context);
        inflateLayout();
    }

    public MainSearchListViewWithSubTab2(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    public MainSearchListViewWithSubTab2(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MainSearchListViewWithSubTab2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflateLayout();
    }

    /** 子类先设置 layoutResId 再调用 */
    protected void inflateLayout() {
        setOrientation(VERTICAL);
        // Inflating with this as root adds the layout to this view, so the lookups below search
        // the inflated views.
        LayoutInflater.from(getContext()).inflate(layoutResId, this);
        searchTipView = findViewById(R.id.search_tip);
        resultCountView = (TextView) findViewById(R.id.result_count);
        loadingView = findViewById(R.id.loading);
        clearButton = findViewById(R.id.clear);
        paramBar = (RecyclerView) findViewById(R.id.param_bar);
        paramBar.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        resultList = (RecyclerView) findViewById(R.id.list);
        resultList.setLayoutManager(new LinearLayoutManager(getContext()));
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSearchParams();
            }
        });
        searchTipView.setVisibility(GONE);
        loadingView.setVisibility(GONE);
    }

    /** 按分类建立结果列表 */
    public void setSearchType(int type) {
        searchType = type;
        currentSearchType = type;
        // -1 and 7 share the person row; any unmatched value, such as 2 to 5, gets the notice and
        // communication adapter.
        if (type == -1 || type == 7) {
            resultAdapter = new MainSearchAdapter2Person(R.layout.app_search_item_person, results);
        } else if (type == 6) {
            resultAdapter = new MainSearchAdapter2Msg(R.layout.app_search_item_msg, results);
        } else if (type == 1) {
            resultAdapter = new MainSearchAdapter2Post(R.layout.app_search_item_site, results);
        } else {
            resultAdapter = new MainSearchAdapter2NotiComm(R.layout.app_search_item_site, results);
        }
        resultAdapter.getLoadMoreModule().setLoadMoreView(new SearchLoadMoreView());
        // currentSearchType is read when the end is reached, so after a subtype switch the next
        // page is asked for the new subtype.
        resultAdapter.getLoadMoreModule().setOnLoadMoreListener(() -> {
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore(currentSearchType);
            } else {
                resultAdapter.getLoadMoreModule().loadMoreEnd();
            }
        });
        resultList.setAdapter(resultAdapter);
        // A fresh bar adapter over the same key list and value map; it ignores selections, so
        // filters change only through the methods below.
        paramAdapter = new MainSearchParamAdapter(getContext(), searchParams, searchParamValues,
                new MainSearchParamAdapter.ParamListener() {
                    @Override
                    public void onParamSelected(String key) {
                    }
                });
        paramBar.setAdapter(paramAdapter);
        updateClearButton();
    }

    /** 搜索结果，整页替换（加载更多时 SearchManager 已把新页并入同一列表） */
    public void showResults(ArrayList list) {
        onResultsLoaded(list);
    }

    /**
     * Replaces the results with list and settles load-more from the size change. A previous size
     * of 0, or a larger new list, completes the page so more can load. An equal or smaller list
     * after a non-empty one ends load-more. Example: 20 then 40 completes, and 40 then 40 ends.
     */
    public void onResultsLoaded(ArrayList list) {
        int before = results.size();
        results.clear();
        if (list != null) {
            results.addAll(list);
        }
        resultAdapter.notifyDataSetChanged();
        if (before == 0 || results.size() > before) {
            resultAdapter.getLoadMoreModule().loadMoreComplete();
        } else if (before > 0) {
            resultAdapter.getLoadMoreModule().loadMoreEnd();
        }
        loadingView.setVisibility(GONE);
        // The count shows once there is a word or any filter, so an empty word with a date filter
        // still shows it.
        if (searchWord.length() == 0 && searchParamValues.isEmpty()) {
            searchTipView.setVisibility(GONE);
        } else {
            searchTipView.setVisibility(VISIBLE);
            resultCountView.setText(String.valueOf(results.size()));
        }
    }

    /** isSearching 为 false 表示新的搜索：清空结果并显示加载中；为 true 表示加载更多 */
    @Override
    public void updateSearchState(boolean isSearching) {
        if (!isSearching) {
            // Emptying here makes the next onResultsLoaded see a previous size of 0 and treat its
            // list as a first page.
            results.clear();
            resultAdapter.notifyDataSetChanged();
            loadingView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void hideSearchTip() {
        searchTipView.setVisibility(GONE);
        loadingView.setVisibility(GONE);
    }

    @Override
    public void resetSearch() {
        // Undoes any subtype switch and empties the list; the filter map and bar are kept.
        currentSearchType = searchType;
        searchWord = "";
        results.clear();
        if (resultAdapter != null) {
            resultAdapter.notifyDataSetChanged();
        }
        hideSearchTip();
    }

    @Override
    public void setSearchWord(String word) {
        searchWord = word == null ? "" : word;
    }

    @Override
    public int getSearchType() {
        return currentSearchType;
    }

    @Override
    public HashMap<String, Object> getSearchParamsValues() {
        return searchParamValues;
    }

    public void setSearchParam(String key, Object value) {
        // A non-null listener is told even when the value is unchanged, which by default starts a
        // new search.
        searchParamValues.put(key, value);
        paramAdapter.notifyDataSetChanged();
        updateClearButton();
        if (onParamChangeListener != null) onParamChangeListener.onParamChanged();
    }

    public void removeSearchParam(String key) {
        // Only an existing key refreshes and searches again; removing an absent key changes
        // nothing.
        if (searchParamValues.remove(key) != null) {
            paramAdapter.notifyDataSetChanged();
            updateClearButton();
            if (onParamChangeListener != null) onParamChangeListener.onParamChanged();
        }
    }

    public void clearSearchParams() {
        // An empty map starts no search, yet the clear button is still refreshed.
        if (searchParamValues.size() > 0) {
            searchParamValues.clear();
            paramAdapter.notifyDataSetChanged();
            if (onParamChangeListener != null) onParamChangeListener.onParamChanged();
        }
        updateClearButton();
    }

    public void updateClearButton() {
        clearButton.setVisibility(searchParamValues.size() > 0 ? VISIBLE : GONE);
    }

    /** 时间筛选：选中日期作为 "Search_Param_Key_Time"（当天 0 点的毫秒数） */
    protected DatePickerDialog getsDatePicker() {
        if (datePicker == null) {
            Calendar cal = Calendar.getInstance();
            datePicker = new DatePickerDialog(getContext(), (view, year, month, day) -> {
                Calendar picked = Calendar.getInstance();
                // clear() drops the current time of day, so the stored value does not depend on
                // when the user picked.
                picked.clear();
                picked.set(year, month, day);
                setSearchParam("Search_Param_Key_Time", picked.getTimeInMillis());
            }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        }
        return datePicker;
    }
}
