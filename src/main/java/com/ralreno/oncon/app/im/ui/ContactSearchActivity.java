/*
 * Searches groups, contacts, members and public accounts for the text in a search bar, shows all
 * hits in one list, and opens the matching screen when a hit is tapped. Every text change or
 * search action goes through doSearch. doSearch cancels any pending SearchTask, clears the shared
 * results list and starts a fresh task. The task queries the four sources off the UI thread and
 * refills results in onPostExecute. The adapter and onItemClick read the same results list, so a
 * list position maps straight to its hit object.
 */
package com.ralreno.oncon.app.im.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.adapter.SearchResultAdapter;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity2;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.controller.ContactHelper;
import com.ralreno.oncon.controller.MemberController;
import com.ralreno.oncon.controller.PublicAccountController;
import com.ralreno.oncon.data.FriendData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.PersonBaseInfoData;
import com.ralreno.oncon.data.PersonInfoData;
import com.ralreno.oncon.data.PublicAccountData;
import com.ralreno.oncon.widget.SearchBar;

import java.util.ArrayList;
import java.util.List;

import unnamed.ContactDao;
import unnamed.MemberHelper;
import unnamed.UserSession;

public class ContactSearchActivity extends BaseActivity implements
        OnItemClickListener {
    private SearchBar searchBar;
    private ListView resultList = null;
    MemberHelper searchRepo;
    MemberController memberController;
    private SearchResultAdapter adapter;
    /**
     * Mixed list of group, contact, member and account objects. It is changed only on the UI
     * thread, in doSearch and onPostExecute, and the adapter displays this same object.
     */
    private ArrayList results;
    PublicAccountController friendController;
    /**
     * Task in flight, or null once it has delivered. It is cancelled before each new search and in
     * onDestroy.
     */
    private SearchTask searchTask;
    /**
     * Set when a search has delivered results. A clear() from the search bar resets the screen
     * only while this is true.
     */
    private boolean searched = false;

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Runs the base click handling, then dispatches title-bar and search-bar clicks. The center
     * title does nothing.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        int id = v.getId();
        if (id == R.id.common_title_TV_left) {
            finish();
        } else if (id == R.id.common_title_TV_center_linear) {

        } else if (id == R.id.common_title_TV_right) {
            Intent intent = new Intent(this, ContactMsgCenterActivity2.class);
            intent.putExtra("launch", 2);
            startActivity(intent);
        }  else if (id == R.id.top_search_right_txt) {
            // Hides the search field's soft keyboard before closing, so it does not stay up over
            // the previous screen.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchBar.searchEdit.getWindowToken(), 0);
            finish();
        } else if (id == R.id.im_empty_view) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchBar.searchEdit.getWindowToken(), 0);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        memberController = new MemberController(this);
        friendController = new PublicAccountController(this);
        // Member search is scoped to the logged-in user's name.
        searchRepo = new MemberHelper(UserSession.getInstance().getUsername());
        // The results list must exist before initView, which hands it to the adapter.
        results = new ArrayList();
        initView();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the running search keeps its result from being delivered to a destroyed
        // activity.
        try {
            if (searchTask != null) {
                searchTask.cancel(true);
            }
        } catch (Throwable t) {
            Log.error(t);
        }
    }

    private void initView() {
        setContentView(R.layout.activity_contact_search);
        if (AppSettings.showFakeStatusBar) {
            findViewById(R.id.fake_status_bar).setVisibility(
                    View.VISIBLE);
        }

        resultList = findViewById(R.id.im_thread_list_DLL);
        resultList.setOnItemClickListener(this);
        // The adapter wraps the same results list, so refilling it and calling
        // notifyDataSetChanged updates the display.
        adapter = new SearchResultAdapter(this, results);
        resultList.setAdapter(adapter);

        initSearchBar();
    }

    private void initSearchBar() {
        searchBar = findViewById(R.id.search_bar);
        searchBar.searchEdit.setHint(getString(R.string.search_memo_message));
        searchBar.searchListener = new SearchBar.SearchListener() {
            @Override
            public void clear() {
                if (searched) {
                    clearSearch();
                }
            }

            @Override
            public void search() {
                doSearch();
            }
        };
        // A search runs on every text change, so hits update live as the user types.
        searchBar.textChangedListener = new SearchBar.TextChangedListener() {
            @Override
            public void textChanged() {
                doSearch();
            }
        };
        searchBar.setup();
    }

    private void clearSearch() {
        try {
            if (searchTask != null) {
                searchTask.cancel(true);
            }
            searchTask = new SearchTask();
        } catch (Throwable t) {
            Log.error(t);
        }

        searched = false;
        searchBar.searchEdit.setText("");
        resultList.setAdapter(adapter);
        resultList.setVisibility(View.GONE);
    }

    /**
     * A new task is made on every call because an AsyncTask can execute only once. Cancelling the
     * previous one keeps a slow older query from overwriting newer results.
     */
    private void doSearch() {
        try {
            if (searchTask != null) {
                searchTask.cancel(true);
            }
            searchTask = new SearchTask();
        } catch (Throwable t) {
            Log.error(t);
        }

        String query =  StringUtils.normalize(searchBar.searchEdit.getText() .toString());
        // An empty query hides the list and leaves the new task unexecuted.
        if (TextUtils.isEmpty(query)) {
            if (resultList.getVisibility() == View.VISIBLE) {
                resultList.setVisibility(View.GONE);
            }
            return;
        }
        if (resultList.getVisibility() == View.GONE) {
            resultList.setVisibility(View.VISIBLE);

        }
        // Old hits are removed at once, so stale results are not shown while the new query runs.
        results.clear();
        adapter.notifyDataSetChanged();

        try {
            searchTask.execute(query);
        } catch (Throwable t) {
            Log.error(t);
        }
    }

    /**
     * Runs the four searches in the background and passes one concatenated list to the UI thread.
     */
    private class SearchTask extends AsyncTask<String, Void, List> {
        @Override
        protected List doInBackground(String... params) {
            String query = params[0];
            List list = new ArrayList();
            // The order of these calls fixes the display order: groups, then contacts, then
            // members, then public accounts.
            list.addAll(ImData.getInstance().searchGroups(query));
            list.addAll(ContactDao.getInstance(ContactSearchActivity.this).searchContacts(query));
            list.addAll(searchRepo.searchMembers(query));
            list.addAll(friendController.searchAccounts(query));
            return list;
        }

        @Override
        protected void onPostExecute(List list) {
            // Refills results in place rather than replacing the list, because the adapter holds
            // this list object.
            results.clear();
            results.addAll(list);
            adapter.notifyDataSetChanged();
            if (resultList.getVisibility() == View.GONE) {
                resultList.setVisibility(View.VISIBLE);
            }
            searched = true;
            if (results.size()>0) {
            }else{
                toastToMessage(R.string.no_search_data);
            }
            // Clearing the reference marks that no search is in flight, so the next doSearch has
            // nothing to cancel.
            searchTask = null;
        }
    }

    /**
     * Routes by the hit's runtime type. Members and friends open the contact screen by mobile
     * number. Groups open the group message list by group id. Public accounts open the message
     * list with their id and name.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Object obj = results.get(position);
        if (obj instanceof MemberData) {
            // Tapping a member also records it as a recent contact.
            memberController.saveRecentContact(((MemberData) obj).enter_code, ((MemberData) obj).empid);
            ContactHelper.showContact(ContactSearchActivity.this, ((MemberData) obj).mobile);
        } else if (obj instanceof FriendData) {
            PersonBaseInfoData userInfo = new PersonInfoData();
            userInfo.mobile = ((FriendData)obj).mobile;
            userInfo.name = ((FriendData)obj).contactName;
            ContactHelper.showContact(ContactSearchActivity.this, userInfo.mobile);

        } else if(obj instanceof SIXmppGroupInfo) {
            Intent intent = new Intent(ContactSearchActivity.this, IMGroupMessageListActivity.class);
            intent.putExtra("data", ((SIXmppGroupInfo)obj).groupid);
            startActivity(intent);

        } else if (obj instanceof PublicAccountData) {
            Intent intent = new Intent(ContactSearchActivity.this, IMMessageListActivity.class);
            intent.putExtra("data", ((PublicAccountData) obj).id);
            intent.putExtra("key_contactinfo_name", ((PublicAccountData) obj).name);
            startActivity(intent);
        }
    }
}
