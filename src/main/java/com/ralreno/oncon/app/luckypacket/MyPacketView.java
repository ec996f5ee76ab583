/*
 * Abstract list screen for a user's sent or received lucky packets, loaded one page at a time
 * through LuckyPacketManager. Each constructor calls the subclass's initLayout to supply the
 * content views and then initViews to bind them, so the ids looked up there must exist by that
 * point. Pull gestures set pageIndex and call queryPacketStatus. The results arrive in
 * onPacketsLoaded, which merges them into packetData, whose items list the adapter reads, and
 * updates the count and money labels.
 */
package com.ralreno.oncon.app.luckypacket;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.connections.widget.pulltorefresh.PullToRefreshBase;
import com.ralreno.oncon.activity.connections.widget.pulltorefresh.PullToRefreshListView;

import java.util.Collections;

import unnamed.PacketPage;

public abstract class MyPacketView extends LinearLayout implements PacketViewContract {
    /**
     * Type codes passed to the adapter and the query. type starts as the sent code and is read
     * inside initViews during construction, so a subclass must change it in initLayout, because
     * subclass field initializers run only after this constructor returns.
     */
    public static String SEND_TYPE = "1";
    public static String RECEIVED_TYPE = "2";
    String type = SEND_TYPE;
    PacketAdapter adapter;

    /**
     * One-based page number, sent as a string. pageSize is the page length that decides whether
     * more pages may follow.
     */
    int pageIndex = 1;
    int pageSize = 10;
    LuckyPacketManager presenter;
    PacketPage packetData;
    @Override
    public void onPacketsLoaded(String type, PacketPage page) {
        // A full page means more may exist, so pull-up is enabled. With pageSize 10, a 10-item
        // page gives BOTH, while a 7-item page or a null page allows only pull-down.
        if (page != null && page.items.size() >= pageSize) {
            listView.setMode(PullToRefreshBase.Mode.BOTH);
        } else {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
        // The spinner is stopped before the null check, so a failed load still ends it.
        listView.onRefreshComplete();
        if (page == null) {
            return;
        }
        // Page one replaces the items gathered so far; later pages are appended.
        if (pageIndex == 1) {
            packetData.items.clear();
        }
        packetData.items.addAll(page.items);
        packetData.count = page.count;
        packetData.money = page.money;
        if (RECEIVED_TYPE.equals(type)) {
            countView.setText(Html.fromHtml(getResources().getString(R.string.luckypacket_my_received_count,
                    packetData.count)));
            moneyView.setText(packetData.money);
        } else {
            countView.setText(Html.fromHtml(getResources().getString(R.string.luckypacket_my_send_count,
                    packetData.count)));
            moneyView.setText(packetData.money);
        }
        // The whole merged list is re-sorted, so appended pages are placed by the comparator
        // rather than kept in arrival order.
        Collections.sort(packetData.items, comparator);
        adapter.notifyDataSetChanged();
    }

    TextView countView;
    TextView moneyView;
    PullToRefreshListView listView;
    protected void initViews() {
        presenter = new LuckyPacketManager(getContext());

        packetData = new PacketPage();
        countView = findViewById(R.id.count);
        moneyView = findViewById(R.id.money);
        if (RECEIVED_TYPE.equals(type)) {
            countView.setText(Html.fromHtml(getResources().getString(R.string.luckypacket_my_received_count,
                    "--")));
        } else {
            countView.setText(Html.fromHtml(getResources().getString(R.string.luckypacket_my_send_count,
                    "--")));
        }
        moneyView.setText("--");

        listView = findViewById(R.id.list);
        // The adapter is built over packetData.items, which onPacketsLoaded changes in place
        // before calling notifyDataSetChanged.
        adapter = new PacketAdapter(getContext(), packetData.items, type);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                                          @Override
                                          public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                                              pageIndex = 1;
                                              presenter.queryPacketStatus(type, pageIndex + "");
                                          }

                                          @Override
                                          public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                                              // pageIndex is advanced before the query, so the
                                              // next result is treated as an appended page.
                                              pageIndex++;
                                              presenter.queryPacketStatus(type, pageIndex + "");
                                          }
                                      }
        );
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                presenter.loadPacketDetail(packetData.items.get(position));
            }
        });
        // onPacketsLoaded sorts with this comparator, so it must exist before any page arrives.
        comparator = new PacketComparator();
    }
    PacketComparator comparator;
    public MyPacketView(Context context) {
        super(context);
        initLayout();
        initViews();
    }

    public MyPacketView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initLayout();
        initViews();
    }

    public MyPacketView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MyPacketView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initLayout();
        initViews();
    }

    protected abstract void initLayout();

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroyView() {

    }
}
