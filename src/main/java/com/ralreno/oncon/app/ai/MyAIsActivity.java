/*
 * Shows the user's AI entries in a grid that always starts with a "create" tile, and reloads it on
 * pull-to-refresh and after returning from requests 1004 or 1005. onCreate builds the AiManager
 * before initView, which sets up the title action, the grid and the adapter, sizes the grid and
 * starts the first load. loadAis asks the AiManager for the list, and its callback posts the
 * result to the handler. On the main thread the handler stops the spinner and rebuilds the items
 * list that the adapter holds by reference. Configuration changes re-run updateGridLayout so the
 * column count and tile size follow the new screen width.
 */
package com.ralreno.oncon.app.ai;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralreno.core.util.DeviceUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.widget.TitleView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiResult;
import unnamed.ResultCallback;

public class MyAIsActivity extends BaseActivity {
    /**
     * Message code that carries the ApiResult from the query callback to the handler.
     */
    private static final int MSG_LOAD_DONE = 1001;

    private TitleView titleView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayout container;
    private MyAIsAdapter adapter;

    /**
     * The adapter holds this same list object, so it is changed in place and never reassigned; a
     * new list would leave the adapter showing the old one.
     */
    private ArrayList<Object> items = new ArrayList<>();
    private AiManager controller;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so list
     * and view changes run there whatever thread the callback uses.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_LOAD_DONE) {
                // The spinner is stopped before the result is checked, so it also stops on failure
                // or a null result.
                refreshLayout.setRefreshing(false);
                ApiResult apiResult = (ApiResult) msg.obj;
                if (apiResult != null) {
                    if (apiResult.isSuccess()) {
                        items.clear();
                        // The create tag is re-added first on each rebuild, so position 0 is the
                        // create tile even when the query returns no entries.
                        items.add(MyAIsAdapter.AI_CREATE_TAG);
                        List<AiInfo> ds = (List<AiInfo>) apiResult.getResult();
                        if (ds != null && ds.size() > 0) {
                            items.addAll(ds);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // On failure the list is left as it was and only a message is shown.
                        controller.showInfoDialogInUIThread(apiResult.getMessage());
                    }
                }
            }
        }
    };

    /**
     * Width left after two outer margins and four tile margins is halved and capped at the
     * item_width dimension. Example: screen 1080, marginH 30, item marginH 10, item_width 400
     * gives (1080-60-40)/2 = 490, so itemWidth 400 and spanCount 1080/400 = 2; left =
     * (1080-40-800)/2 = 120, above the 30 minimum.
     */
    private void updateGridLayout() {
        int screenWidth = DeviceUtils.getScreenWidth(this);
        int w = screenWidth - getResources().getDimensionPixelSize(R.dimen.app_ai_mine_marginH) * 2 - getResources().getDimensionPixelSize(R.dimen.app_ai_mine_item_marginH) * 4;
        w = w / 2;
        int itemWidth = Math.min(w, getResources().getDimensionPixelSize(R.dimen.app_ai_mine_item_width));
        int spanCount = screenWidth / itemWidth;
        int itemHeight = getResources().getDimensionPixelSize(R.dimen.app_ai_mine_item_height);
        // Center the grid horizontally, keeping at least the default margin
        int left = screenWidth - getResources().getDimensionPixelSize(R.dimen.app_ai_mine_item_marginH) * 4 - spanCount * itemWidth;
        left = left / 2;
        left = Math.max(left, getResources().getDimensionPixelSize(R.dimen.app_ai_mine_marginH));
        container.setPadding(left, getResources().getDimensionPixelSize(R.dimen.app_ai_mine_margin_top), left, getResources().getDimensionPixelSize(R.dimen.app_ai_mine_margin_top));
        GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        gridLayoutManager.setSpanCount(spanCount);
        // The adapter reads these sizes at bind time, so the notify below rebinds the visible
        // tiles at the new size.
        adapter.itemWidth = itemWidth;
        adapter.itemHeight = itemHeight;
        adapter.notifyDataSetChanged();
    }

    private void loadAis() {
        controller.queryAiList(new ResultCallback() {
            @Override
            public void onResult(ApiResult apiResult) {
                // Hands the result to the handler instead of touching views from the callback.
                handler.obtainMessage(MSG_LOAD_DONE, apiResult).sendToTarget();
            }
        });
    }

    private void initView() {
        titleView = (TitleView) findViewById(R.id.title);
        titleView.actionLayout.setVisibility(View.VISIBLE);
        titleView.actionImage.setImageResource(R.drawable.app_ai_store);
        titleView.actionImage.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.app_ai_store_image_w);
        titleView.actionImage.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.app_ai_store_image_h);
        titleView.actionText.setText(R.string.app_ai_store);
        titleView.actionText.setTextColor(getColor(R.color.yx_theme_blue));
        titleView.actionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.openAppStore();
            }
        });

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshL);
        container = (LinearLayout) findViewById(R.id.rv_container);

        recyclerView = (RecyclerView) findViewById(R.id.my_ais);
        // The span count of 2 is only a start; updateGridLayout below replaces it.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // The create tile is seeded so it shows before the first load finishes.
        items.add(MyAIsAdapter.AI_CREATE_TAG);
        adapter = new MyAIsAdapter(this, items);
        adapter.controller = controller;
        recyclerView.setAdapter(adapter);
        updateGridLayout();

        refreshLayout.setOnRefreshListener(() -> {
            loadAis();
        });
        // Shows the spinner for the first load, which a direct loadAis call would not do on its
        // own.
        refreshLayout.setRefreshing(true);
        loadAis();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1004 || requestCode == 1005) {
            // Skips the reload while a refresh is already running, so two queries do not overlap.
            if (!refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(true);
                loadAis();
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.common_title_TV_left) {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateGridLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_ai_mine);
        controller = new AiManager(this);
        // The controller must exist first, because initView gives it to the adapter and calls
        // loadAis.
        initView();
    }
}
