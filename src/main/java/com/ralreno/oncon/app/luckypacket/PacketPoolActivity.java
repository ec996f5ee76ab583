/*
 * Lists the packets of one conversation, identified by the onconId and type extras, and keeps the
 * list current. The starting list comes from the couponBaseInfos extra and is the same list given
 * to the adapter. A swipe refresh replaces its contents through fetchPacketList, and sent and
 * disbursed packet events from the IM listener are merged into it. All three paths end in the
 * handler, so the list and adapter change only on its thread. The listener is registered at the
 * end of onCreate and removed in onDestroy.
 */
package com.ralreno.oncon.app.luckypacket;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppLuckyPacketListener;
import com.ralreno.oncon.api.core.im.manager.ListenerManager;
import com.ralreno.oncon.api.core.im.message.LuckyPackeDisburseMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeEnterAccountMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeOvertimeMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeSendMessage;
import com.ralreno.oncon.app.im.data.ChatConversation;

import java.util.List;

import unnamed.BankCardInfo;

public class PacketPoolActivity extends BaseActivity implements SIXmppLuckyPacketListener {

    /* 参数 */
    String onconId;
    String type;

    List<BankCardInfo> couponInfos;

    LuckyPacketManager packetController;

    /* 红包列表 */
    PacketListView listView;
    PacketPoolAdapter adapter;

    private static final int MSG_LUCKY_SEND = 1002;
    private static final int MSG_LUCKY_DISBURSE = 1003;
    private static final int MSG_LOAD_SUCCESS = 1004;
    private static final int MSG_LOAD_FAILED = 1005;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        onconId = getIntent().getStringExtra("onconId");
        type = getIntent().getStringExtra("type");
        // Both extras are required; without either one, the screen closes before any layout or
        // listener is set up.
        if (TextUtils.isEmpty(onconId) || TextUtils.isEmpty(type)) {
            finish();
            return;
        }
        couponInfos = (List<BankCardInfo>) getIntent().getSerializableExtra("couponBaseInfos");

        setContentView(R.layout.app_luckypacket_pool_activity);

        packetController = new LuckyPacketManager(PacketPoolActivity.this);

        listView = findViewById(R.id.listV);
        // The divider follows the orientation of the LinearLayoutManager that PacketListView
        // installs.
        DividerItemDecoration decor = new DividerItemDecoration(this,
                ((LinearLayoutManager)listView.recyclerView.getLayoutManager()).getOrientation());

        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.app_luckypacket_pool_item_divider);
        decor.setDrawable(drawable);
        listView.recyclerView.addItemDecoration(decor);

        adapter = new PacketPoolAdapter(this, packetController, couponInfos);
        listView.recyclerView.setAdapter(adapter);

        listView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                          @Override
                          public void onRefresh() {
                              loadPackets();
                          }

        });

        ListenerManager.getInstance().addLuckyPacketListener(this);
    }

    private void loadPackets() {
        // A swipe already shows the spinner, so it is turned on here only when a load starts some
        // other way.
        if (!listView.isRefreshing()) {
            listView.setRefreshing(true);
        }
        packetController.fetchPacketList(type, onconId, new LuckyPacketManager.PacketListCallback() {
            @Override
            public void onResult(boolean success, List<BankCardInfo> couponInfoList) {
                // The callback only posts the outcome, so the result is applied on the handler's
                // thread.
                if (success) {
                    handler.obtainMessage(MSG_LOAD_SUCCESS, couponInfoList).sendToTarget();
                } else {
                    handler.sendEmptyMessage(MSG_LOAD_FAILED);
                }
            }
        });
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        ListenerManager.getInstance().removeLuckyPacketListener(this);
    }

    @Override
    public void luckyPacketMessageSend(LuckyPackeSendMessage luckyPackeSendMessage) {
        // Events are only posted here; the handler applies them to the list.
        handler.obtainMessage(MSG_LUCKY_SEND, luckyPackeSendMessage).sendToTarget();
    }

    @Override
    public void luckyPacketMessageDisburse(LuckyPackeDisburseMessage luckyPackeDisburseMessage) {
        handler.obtainMessage(MSG_LUCKY_DISBURSE, luckyPackeDisburseMessage).sendToTarget();
    }

    /**
     * Overtime and enter-account events do not change this list.
     */
    @Override
    public void luckyPacketMessageOvertime(LuckyPackeOvertimeMessage luckyPackeOvertimeMessage) {

    }

    @Override
    public void luckyPacketMessageEnterAccount(LuckyPackeEnterAccountMessage luckyPackeEnterAccountMessage) {

    }

    /**
     * Created while the activity is constructed, so it runs on the main thread's looper.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what) {
                case MSG_LUCKY_SEND:
                    // The chat type is group when type is "1" and one-to-one otherwise. The
                    // adapter is refreshed only when the manager reports that the list changed.
                    if (packetController.addMatchingPacket(
                            "1".equals(type)?ChatConversation.ChatType.GROUP:ChatConversation.ChatType.P2P,
                            onconId, couponInfos, (LuckyPackeSendMessage)msg.obj)) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case MSG_LUCKY_DISBURSE:
                    if (packetController.markDisbursed(couponInfos,(LuckyPackeDisburseMessage) msg.obj)) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case MSG_LOAD_SUCCESS:
                    // Contents are replaced in place, so the list object shared with the adapter
                    // and the manager calls stays the same. A null result leaves the list empty.
                    couponInfos.clear();
                    List<BankCardInfo> infos = (List<BankCardInfo>) msg.obj;
                    if (infos != null) {
                        couponInfos.addAll(infos);
                    }

                    adapter.notifyDataSetChanged();
                    // The spinner is stopped on both success and failure.
                    listView.setRefreshing(false);
                    break;
                case MSG_LOAD_FAILED:
                    listView.setRefreshing(false);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the left title action is handled, and it closes the screen.
        if (v.getId() == R.id.common_title_TV_left) {
            finish();
        }
    }
}
