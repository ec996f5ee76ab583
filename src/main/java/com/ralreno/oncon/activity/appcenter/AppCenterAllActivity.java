/*
 * Shows every app category in a five-column grid, with a horizontal strip of category names that
 * stays in step with the grid's scroll position. A background thread loads the categories with
 * their apps. It adds upgrade flags and notification counts, and can insert two extra categories.
 * It then posts a message that rebuilds both lists on the UI thread. Reloads run after an app is
 * deleted and in finishNoti, and the activity registers a receiver for an app-change broadcast.
 */
package com.ralreno.oncon.activity.appcenter;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.core.util.Log;
import com.ralreno.core.util.AppSettings;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.controller.AppController;
import com.ralreno.oncon.data.PersonAppCategoryData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.data.PersonAppNotiData;
import com.ralreno.oncon.receiver.OnNotiReceiver;
import com.ralreno.oncon.widget.TitleView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AppCenterAllActivity extends BaseActivity {

    private static final int REFRESH_MSG = 1;
    private RecyclerView appRecyclerView;
    /**
     * The loader thread replaces this list in one assignment, and refreshLists reads it on the UI
     * thread.
     */
    private List<PersonAppCategoryData> categories = new ArrayList<>();
    /**
     * Shared with appAdapter; refreshLists clears and refills it with one entry per category.
     */
    private List<Object> adapterItems = new ArrayList<>();
    /**
     * Shared with catAdapter and filled in the same order as adapterItems, so an index in one
     * matches the same category in the other.
     */
    private List<PersonAppCategoryData> categoryList = new ArrayList<>();
    private AppcenterAllCatAdapter catAdapter;
    private RecyclerView catRecyclerView;
    private RefreshHandler refreshHandler = new RefreshHandler(
            this);
    private String appCatId;
    private HashMap<String, PersonAppNotiData> notiMap = new HashMap<>();
    /**
     * Filled at most once per load, and only when it is empty and a native app turns up.
     */
    private List<PackageInfo> installedPackages = new ArrayList<>();
    private boolean permissioned = false;
    OnNotiReceiver notiReceiver;
    /**
     * Set while a load thread runs, so at most one load runs at a time.
     */
    AtomicBoolean loading = new AtomicBoolean(false);
    private ImageView catMngButton;
    private AppController appController;
    private TitleView titleView;
    private AppcenterAllAdapter appAdapter;

    private void initViews() {
        this.appRecyclerView = (RecyclerView) this
                .findViewById(R.id.rv);
        this.catRecyclerView = (RecyclerView) this
                .findViewById(R.id.cat_rv);
        this.catMngButton = (ImageView) this
                .findViewById(R.id.cat_mng);
        this.titleView = (TitleView) this
                .findViewById(R.id.title);


        // A row has five spans. An item of view type 5 takes one span, so five of them fit per
        // row, and every other type, such as a category header, takes all five.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 5);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // view type 5 takes one column, all other types span the full row
                return appAdapter.getItemViewType(position) != 5 ? 5 : 1;
            }
        });

        this.appRecyclerView.setLayoutManager(gridLayoutManager);

        this.appAdapter = new AppcenterAllAdapter(this, adapterItems);
        this.appAdapter.appController = appController;
        this.appAdapter.permissioned = permissioned;
        this.appAdapter.allMode = true;
        // When a delete succeeds, the data is reloaded in the background and a success toast is
        // shown; when it fails, only the failure toast appears.
        this.appAdapter.deleteListener = success -> {
            if (success) {
                this.loadAppData();
                this.toastToMessage(R.string.delete_app_seccess);
            } else {
                this.toastToMessage(R.string.delete_app_fail);
            }
        };
        this.appAdapter.setup();
        this.appRecyclerView.setAdapter(this.appAdapter);
        this.appRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Called on every scroll, so the highlighted category follows whichever row is at
                // the top.
                syncCategoryOnScroll();
            }
        });
        this.catRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        catAdapter = new AppcenterAllCatAdapter(this, categoryList, appCatId);
        catAdapter.categoryClickListener = new AppcenterAllCatAdapter.OnCategoryClickListener() {
            @Override
            public void onCategoryClick(int position) {
                scrollToCategory(position);
            }
        };
        this.catRecyclerView.setAdapter(catAdapter);
        // The category management button, which opens the workbench group URL in a web view, is
        // shown only when the intent marked the user as permissioned.
        this.catMngButton.setVisibility(permissioned ? View.VISIBLE : View.GONE);
        this.catMngButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AppCenterAllActivity.this, WebViewActivity.class);
                intent.putExtra("url", appController.getWorkbenchGroupUrl());
                AppCenterAllActivity.this.startActivity(intent);
            }
        });
    }

    private void loadAppData() {
        // A call made while a load is still running is dropped, not queued, so that change is not
        // picked up until the next call.
        if (this.loading.compareAndSet(false, true)) {
            new Thread() {
                public void run() {
                    try {
                        String userId = MyApplication.getInstance().accountSettings.getUserId();
                        // Cleared and refilled on the loader thread before any app looks up its
                        // notification count.
                        notiMap.clear();
                        notiMap.putAll(appController.getNotiApps());
                        List<PersonAppCategoryData> loaded = new ArrayList<>(appController.loadCategoriesWithApps(
                                MyApplication.getInstance().settings.getEnterCode(), userId, 0));
                        // Reads the installed packages only if the cache is empty, and only when a
                        // native app appears. The flag then drops so the list is read at most once
                        // per load.
                        boolean needRead = installedPackages.size() == 0;
                        for (PersonAppCategoryData category : loaded) {
                            for (PersonAppData data : category.list) {
                                if (data.isNative()) {
                                    if (needRead) {
                                        refreshInstalledPackages();
                                        needRead = false;
                                    }
                                }
                                // Checked for every app, native or not, against whatever
                                // installedPackages holds at that moment.
                                data.hasNewVersion = appController.needsUpgrade(data, installedPackages);
                                PersonAppNotiData personAppNotiData = notiMap.get(data.app_id);
                                // Apps with no notification entry get "0"; otherwise the count is
                                // turned into a string.
                                data.appNotiNum = personAppNotiData == null ? "0" : personAppNotiData.num + "";
                            }
                        }
                        if (AppSettings.extraCategoriesEnabled) {
                            PersonAppCategoryData vegetableCat = appController.buildCommonlyMyCategory(userId, loaded);
                            PersonAppCategoryData fruitCat = appController.buildCommonlyEnterCategory(userId, loaded);
                            // The two categories are inserted one after the other at their own
                            // idx. The second insert counts positions in a list that already holds
                            // the first, so if both idx values are 0, the second category ends up
                            // at 0 and the first moves to 1.
                            loaded.add(vegetableCat.idx, vegetableCat);
                            loaded.add(fruitCat.idx, fruitCat);
                        }
                        // The list is assigned only once it is fully built, so refreshLists never
                        // sees one that is half built.
                        categories = loaded;

                        // The handler was created with the activity on the main thread, so
                        // refreshLists runs there rather than on this worker.
                        refreshHandler.sendEmptyMessage(REFRESH_MSG);
                    } catch (Exception e) {
                        Log.exception(e);
                    } finally {
                        // Cleared in finally so that a failed load does not block later loads.
                        loading.set(false);
                    }
                }
            }.start();
        }
    }

    /**
     * Synchronized on the activity, so two calls cannot clear and fill the cached list at the same
     * time.
     */
    private synchronized void refreshInstalledPackages() {
        installedPackages.clear();
        installedPackages.addAll(appController.getInstalledPackages());
    }

    /**
     * Since adapterItems holds one entry per category in order, a category's index is also its
     * adapter position. The offset call puts that item at the top of the grid instead of just
     * making it visible.
     */
    private void scrollToCategory(int position) {
        if (position != RecyclerView.NO_POSITION) {
            appRecyclerView.scrollToPosition(position);
            LinearLayoutManager manager = (LinearLayoutManager) appRecyclerView.getLayoutManager();
            manager.scrollToPositionWithOffset(position, 0);
        }
    }

    private void syncCategoryOnScroll() {
        // The cast works because GridLayoutManager extends LinearLayoutManager.
        LinearLayoutManager manager = (LinearLayoutManager) appRecyclerView.getLayoutManager();
        int firstVisiPos = manager.findFirstVisibleItemPosition();
        if (firstVisiPos == RecyclerView.NO_POSITION) {
            return;
        }
        // The top adapter position is used as an index into categoryList; this relies on both
        // lists being filled in the same order, one entry per category.
        PersonAppCategoryData cat = this.categoryList.get(firstVisiPos);
        catAdapter.selectedCategoryId = cat.categoryId;
        catAdapter.notifyDataSetChanged();
    }

    /**
     * Runs on the UI thread and rebuilds both adapters' lists from categories. It then scrolls to
     * the category whose id matches appCatId, or to position 0 if none matches.
     */
    private void refreshLists() {
        try {
            adapterItems.clear();
            categoryList.clear();
            int i = 0;
            int catPosition = 0;
            Iterator<PersonAppCategoryData> iterator = this.categories.iterator();

            while (iterator.hasNext()) {
                PersonAppCategoryData category = iterator.next();
                adapterItems.add(category);
                categoryList.add(category);
                if (appCatId.equals(category.categoryId)) {
                    catPosition = i;
                }
                ++i;
            }
            this.appAdapter.notifyDataSetChanged();
            catAdapter.notifyDataSetChanged();
            this.scrollToCategory(catPosition);
        } catch (Throwable e) {
            Log.exception(e);
        }

    }

    public void finishNoti(String code) {
        super.finishNoti(code);
        // Each finished notification starts a reload, unless one is already running.
        this.loadAppData();
    }

    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.common_title_TV_left) {
            this.finish();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_centre_all);
        this.appController = new AppController(this);
        // appCatId and permissioned must be read before initViews, which passes them to the
        // adapters and to the button's visibility.
        this.appCatId = this.getIntent().getStringExtra("appCatId");
        this.permissioned = this.getIntent().getBooleanExtra("permissioned", false);
        this.initViews();
        this.loadAppData();
        this.notiReceiver = new OnNotiReceiver();
        // The listener is added for the same action string that the filter below registers for.
        this.notiReceiver.addNotiListener("ONCON_MYAPP_CHANGEED", this);
        IntentFilter filter = new IntentFilter("ONCON_MYAPP_CHANGEED");
        AppUtil.registerReceiver(this, this.notiReceiver, filter);
    }

    protected void onDestroy() {
        super.onDestroy();

        try {
            if (this.notiReceiver != null) {
                // Undoes the registration made in onCreate, and is skipped if onCreate never
                // created the receiver.
                AppUtil.unregisterReceiver(this, this.notiReceiver);
            }
        } catch (Throwable e) {
            Log.exception(e);
        }

    }

    private class RefreshHandler extends Handler {
        WeakReference<AppCenterAllActivity> activityRef;

        RefreshHandler(AppCenterAllActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        public void handleMessage(Message msg) {
            // The activity is held only through a weak reference; when it has been collected, the
            // message is ignored.
            AppCenterAllActivity activity = this.activityRef.get();
            if (activity == null) {
                return;
            }
            // Only REFRESH_MSG rebuilds the lists. Other messages are ignored.
            if (msg.what == REFRESH_MSG) {
                AppCenterAllActivity.this.refreshLists();
            }

        }
    }
}
