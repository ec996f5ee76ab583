/*
 * Lists the user's organizations except the current one, and lets the user filter them by name or
 * open one. Organizations come from a CategoryStore, and the entry whose enter code matches the
 * app settings is removed. A CompanyCache supplies per-company auth data, which the handler copies
 * onto each organization's org_state. That merge runs once at the end of initViews and again after
 * every company-list sync reported to the registered SyncListener, which onDestroy unregisters.
 * Searching and clearing change the adapter's list in place, using a snapshot in allOrgnizations
 * to restore it.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.analytics.AnalyticsAgent;
import com.ralreno.core.util.AnalyticsEvent;
import com.ralreno.oncon.R;
import com.ralreno.oncon.adapter.MyOtherCompanyAdapter;
import com.ralreno.oncon.adapter.OrganRecycleAdapter;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.AccountController;
import com.ralreno.oncon.data.CompanyData;
import com.ralreno.oncon.data.Orgnization;
import com.ralreno.oncon.widget.SearchBar;
import com.ralreno.oncon.widget.TitleView;

import java.util.ArrayList;

import unnamed.ApiResult;
import unnamed.CategoryStore;
import unnamed.CompanyCache;
import unnamed.SyncListener;
import unnamed.UserSession;

/**
 * 我的其它组织
 */
public class MyOtherCompanyActivity extends BaseActivity {

    RecyclerView recyclerView;

    SearchBar searchBar;

    /**
     * The adapter is built on this exact list instance, so searching and clearing change its
     * contents in place instead of replacing it.
     */
    ArrayList<Orgnization> orgnizations;     //组织列表

    ArrayList<Orgnization> matchedOrgnizations; //搜索到的

    /**
     * Stays null until the first search, then holds the full list so that clear() can restore it.
     */
    ArrayList<Orgnization> allOrgnizations; //保存所有

    MyOtherCompanyAdapter adapter;

    TitleView titleView;

    private CategoryStore companyCache;

    /**
     * Volatile so the double-checked lazy creation in getCompanyDataLoader publishes a fully built
     * instance to other threads.
     */
    private volatile CompanyCache companyDataLoader;

    private SyncListener syncListener;

    private ArrayList<CompanyData> companyDatas = new ArrayList<>();

    private static final Object sLock = new Object();

    /**
     * A no-argument Handler binds to the looper of the thread that builds the activity, so the
     * adapter is refreshed there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                ArrayList<CompanyData> companyDataList = (ArrayList<CompanyData>) msg.obj;
                if (companyDataList != null) {
                    companyDatas.clear();
                    companyDatas.addAll(companyDataList);
                    // For each organization, only the first CompanyData with an equal enter code
                    // is used, so a code appearing twice never overrides the first; for example,
                    // org "A1" takes auth from the first "A1" entry. TextUtils.equals also treats
                    // two null codes as equal.
                    for (Orgnization org : orgnizations) {
                        for (CompanyData companyData : companyDatas) {
                            if (TextUtils.equals(companyData.enterCode, org.enter_code)) {
                                org.org_state = companyData.auth;
                                break;
                            }
                        }
                    }
                    // The adapter also holds companyDatas, so replacing its contents above plus
                    // this notify redraws the rows with the new states.
                    adapter.notifyDataSetChanged();
                }

            }
        }
    };

    private void loadCompanyData() {
        try {
            // getCompanyDatas() runs on the calling thread, and only the result is delivered
            // through the handler. Any exception is printed and leaves the list unchanged.
            android.os.Message msg = handler.obtainMessage(1, getCompanyDataLoader().getCompanyDatas());
            msg.sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void searchOrgnizations() {
        // Matching is a case-sensitive substring test, and empty text matches every organization
        // because contains("") is true.
        String search_content = searchBar.searchEdit.getText().toString();
        matchedOrgnizations = new ArrayList<Orgnization>();
        // The snapshot is taken from the list as it is at the first search, so it already excludes
        // the current organization.
        if (allOrgnizations == null) {
            allOrgnizations = new ArrayList<Orgnization>(orgnizations);
        }
        for (Orgnization org : allOrgnizations) {
            if (org.enter_name.contains(search_content)) {
                matchedOrgnizations.add(org);
            }
        }
        orgnizations.clear();
        orgnizations.addAll(matchedOrgnizations);

        adapter.notifyDataSetChanged();
    }

    /**
     * Double-checked locking on a static lock, so concurrent callers create only one loader per
     * activity instance.
     */
    private CompanyCache getCompanyDataLoader() {
        if (companyDataLoader == null) {
            synchronized (sLock) {
                if (companyDataLoader == null) {
                    companyDataLoader = new CompanyCache(UserSession.getInstance().getUsername());
                }
            }
        }
        return companyDataLoader;
    }

    private void initViews() {
        recyclerView = findViewById(R.id.groupdata_recyclerview);
        searchBar = findViewById(R.id.search);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        findViewById(R.id.common_title_TV_left).setOnClickListener(view -> finish());
        titleView = findViewById(R.id.title);
        // The right title button is labelled and made clickable only when the account may create
        // teams.
        if (AccountController.hasCreateTeamUrl()) {   //如果有创建组织的权限
            titleView.setRightValue(getString(R.string.creat_compony_short));
            findViewById(R.id.common_title_TV_right).setOnClickListener(view -> AccountController.openCreateTeam(MyOtherCompanyActivity.this));
        }

        orgnizations = companyCache.getOrgnizations();
        //移除当前组织
        for (Orgnization orgnization : orgnizations) {
            if (MyApplication.getInstance().settings.getEnterCode().equals(orgnization.enter_code)) {
                orgnizations.remove(orgnization);
                break;
            }
        }

        // The first states are filled in synchronously so the adapter has data before the
        // handler's later refresh.
        companyDatas.addAll(getCompanyDataLoader().getCompanyDatas());

        // 组织列表adapter
        adapter = new MyOtherCompanyAdapter(this, orgnizations, companyDatas);
        adapter.setOnItemViewClickListener(new OrganRecycleAdapter.OnItemViewClickListener() {

            @Override
            public void onViewLongClick(View view) {

            }

            @Override
            public void onViewClick(View view) {
                // The view tag holds the row position, which indexes the current (possibly
                // filtered) orgnizations list.
                if (view.getId() == R.id.qy_man) {
                    int pos = (int) view.getTag();
                    AccountController.openManageEnter(MyOtherCompanyActivity.this, orgnizations.get(pos).enter_code);
                } else if (view.getId() == R.id.root_LL) {
                    int pos = (int) view.getTag();
                    String adition = orgnizations.get(pos).additional;
                    // Only additional values "1", "2" and "3" log an analytics event. Any other
                    // value, including null, logs nothing.
                    if ("1".equals(adition)) {
                        AnalyticsAgent.onEvent(MyOtherCompanyActivity.this, AnalyticsEvent.ORG_ADDITIONAL_1, null, null);
                    } else if ("2".equals(adition)) {
                        AnalyticsAgent.onEvent(MyOtherCompanyActivity.this, AnalyticsEvent.ORG_ADDITIONAL_2, null, null);
                    } else if ("3".equals(adition)) {
                        AnalyticsAgent.onEvent(MyOtherCompanyActivity.this, AnalyticsEvent.ORG_ADDITIONAL_3, null, null);
                    }
                    // Only organizations with a positive id open DepartmentActivity. The extras
                    // carry the enter code and real_name.
                    if (orgnizations.get(pos).id > 0) {
                        Intent intent = new Intent();
                        intent.setClass(MyOtherCompanyActivity.this, DepartmentActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("org_enter_code", orgnizations.get(pos).enter_code);
                        bundle.putString("org_enter_name", orgnizations.get(pos).real_name);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);

        searchBar.setOnClickListener(v -> {
            searchBar.searchHint.setVisibility(View.GONE);
            searchBar.searchEdit.setVisibility(View.VISIBLE);
            searchBar.searchEdit.setFocusable(true);
            searchBar.searchEdit.setFocusableInTouchMode(true);
            searchBar.searchEdit.requestFocus();
        });
        searchBar.searchListener = new SearchBar.SearchListener() {
            @Override
            public void search() {
                searchOrgnizations();
            }

            @Override
            public void clear() {
                searchBar.searchEdit.setVisibility(View.GONE);
                searchBar.searchHint.setVisibility(View.VISIBLE);

                // If no search has run yet there is no snapshot, and the list is already complete.
                if (allOrgnizations != null) {
                    orgnizations.clear();
                    orgnizations.addAll(allOrgnizations);
                }
                adapter.notifyDataSetChanged();
            }
        };

        // The merge is posted to the handler, so it runs after initViews has returned.
        loadCompanyData();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_other_company);

        // The store must exist before initViews reads organizations from it.
        if (companyCache == null) {
            companyCache = new CategoryStore(UserSession.getInstance().getUsername());
        }

        initViews();

        syncListener = new SyncListener() {
            @Override
            public void onSyncFinished(ApiResult apiResult) {
                loadCompanyData();
            }
        };
        // Each finished company-list sync reloads company data. The same key and instance are used
        // to unregister in onDestroy.
        MyApplication.getInstance().addListener("LISTENER_SYNC_COMPANYLIST", syncListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (syncListener != null) {
            MyApplication.getInstance().removeListener("LISTENER_SYNC_COMPANYLIST", syncListener);
        }
    }

}
