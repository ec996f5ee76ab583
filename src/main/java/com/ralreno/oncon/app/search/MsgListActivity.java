/*
 * Screen that lists messages for one search. It is opened with a search word and a serialized
 * parameter map, and it hosts a MainSearchListViewWithSubTab2Msg with the thread parameter hidden.
 * Searches go through a SearchManager, whose callback passes messageSearchResults back into the
 * list view. Parameter changes, submitting the search bar and the send-person picker's result all
 * lead into performSearch. The picker arrives through onNewIntent with launch code 30.
 */
package com.ralreno.oncon.app.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ralreno.core.util.KeyboardUtil;
import com.ralreno.core.util.DeviceUtils;
import com.ralreno.core.util.StringUtils;
import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.app.im.data.DataCenter;
import com.ralreno.oncon.widget.SearchBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MsgListActivity extends BaseActivity {

    private SearchBar searchBar;
    private MainSearchListViewWithSubTab2Msg msgListView;

    private boolean searching = false;
    private SearchManager controller;
    /**
     * Passed to the controller on every search; matches the type given to the list view in
     * initView.
     */
    private int searchType = 6;

    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller = new SearchManager(this);
        // Results come back through this callback and are shown only in the message list.
        controller.listener = new SearchManager.SearchCallback() {
            @Override
            public void onSearchFinished(boolean finished) {
                msgListView.onResultsLoaded(controller.messageSearchResults);
            }

        };
        initView();
        // initView must run first because it assigns searchBar and msgListView.
        searchBar.searchEdit.setText(getIntent().getStringExtra("searchWord"));
        // Seeds the view's own map with the caller's parameters, such as the thread and
        // ShowAsThread entries set by the message list's item click.
        msgListView.searchParamValues.putAll((HashMap<String, Object>) getIntent().getSerializableExtra("searchParamsValues"));
        // Refreshes the button after the parameters were put in directly rather than through the
        // view's setters.
        msgListView.updateClearButton();
        // Every call in this class passes an empty word, so updateSearchState always receives
        // false and the query text comes from the search bar.
        performSearch("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            controller.cancelSearch();
            controller.onDestroy();
        } catch (Throwable e) {
            Log.logThrowable(e);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // result of the send-person picker started with launch code 30
        if (intent.hasExtra("launch") && 30 == intent.getIntExtra("launch", 0)) {

            // Selected contacts are read from the shared DataCenter, and their keys become the
            // send-person list.
            HashMap<String, Object> checkedContacts = DataCenter.getInstance().getData();
            List<String> contacts = new ArrayList<>();
            if (checkedContacts != null && checkedContacts.size() != 0) {
                contacts.addAll(DataCenter.getInstance().getData().keySet());
                // DataCenter is cleared after use, so a later picker result starts empty.
                msgListView.setSearchParam("Search_Param_Key_SendPerson", contacts);
                DataCenter.getInstance().clearAll();
            } else {
                // An empty or null selection removes the filter rather than storing an empty list.
                msgListView.removeSearchParam("Search_Param_Key_SendPerson");
            }
            KeyboardUtil.hideKeyboard(this, searchBar.searchEdit);
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.common_title_TV_left) {
            finish();
        } else if (v.getId() == R.id.top_search_right_txt) {
            // Hides the keyboard before finishing so it does not stay open over the previous
            // screen.
            InputMethodManager imm = (InputMethodManager) this.getSystemService(this.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchBar.searchEdit.getWindowToken(), 0);
            finish();
        }
    }

    private void initView() {
        setContentView(R.layout.app_search_msg_list_activity);

        if (AppSettings.isFakeStatusBarEnabled) {
            findViewById(R.id.fake_status_bar).setVisibility(View.VISIBLE);
            findViewById(R.id.fake_status_bar).getLayoutParams().height = DeviceUtils.getStatusBarHeight(this);
        }


        msgListView = (MainSearchListViewWithSubTab2Msg) findViewById(R.id.search_msg);
        // Must be set before setSearchType, because that call's bindSearchParams reads it to build
        // the parameter bar.
        msgListView.showThreadParam = false;
        msgListView.setSearchType(6);
        // Any parameter change, such as the thread toggle or a clear, reruns the search with the
        // current text.
        msgListView.onParamChangeListener = new MainSearchListViewWithSubTab2.OnParamChangeListener() {
            @Override
            public void onParamChanged() {
                performSearch("");
            }
        };
        initSearchBar();
    }

    private void initSearchBar() {
        searchBar = (SearchBar) findViewById(R.id.search_bar);
        searchBar.searchEdit.setHint(R.string.app_search_main_memo_msg);
        searchBar.searchListener = new SearchBar.SearchListener() {
            @Override
            public void search() {
                performSearch("");
            }

            @Override
            public void clear() {
                // Clearing only cancels when a search has started.
                if ( searching ) clearSearch();
            }
        };
        searchBar.textChangedListener = new SearchBar.TextChangedListener() {
            @Override
            public void textChanged() {
            }
        };
        searchBar.setup();
    }

    /**
     * Cancels the running search before resetting the flag and emptying the text.
     */
    private void clearSearch() {
        controller.cancelSearch();
        searching = false;
        searchBar.searchEdit.setText("");
    }

    private void performSearch(String word) {
        // The query is the trimmed search bar text; the word argument only drives
        // updateSearchState.
        String text = StringUtils.trimText(searchBar.searchEdit.getText().toString());
        searching = true;

        InputMethodManager imm = (InputMethodManager) this.getSystemService(this.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchBar.searchEdit.getWindowToken(), 0);

        msgListView.setSearchWord(text);
        msgListView.updateSearchState(!"".equals(word));

        // Passes the view's current parameter values, so filters set through the chips apply to
        // this search.
        controller.startSearch(searchType, text, word, msgListView.getSearchParamsValues());
    }

}
