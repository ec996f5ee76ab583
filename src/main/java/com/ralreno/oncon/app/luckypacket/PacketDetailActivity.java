/*
 * Shows the details of one packet received as the serializable "data" extra: sender, wishing,
 * amount, a summary line and the sorted list of receivers. onCreate binds the views and gets the
 * contact controller and manager before calling setValues, which reads both the views and display
 * names. A swipe refresh runs LoadDetailTask, which queries the packet's details in the background
 * and calls setValues again on success. setValues copies the receivers into the list the adapter
 * shows and, once every share is claimed, flags the largest one.
 */
package com.ralreno.oncon.app.luckypacket;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralreno.core.util.Log;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.controller.ContactController;
import com.ralreno.oncon.widget.HeadRoundImageView;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.AccountManager;
import unnamed.ApiResult;
import unnamed.BankCardInfo;
import unnamed.PacketReceiver;

public class PacketDetailActivity extends BaseActivity {
    TitleView titleBar;
    HeadRoundImageView headImage;
    TextView messageView;
    TextView wishingView;
    TextView moneyView;
    TextView viewButton;
    TextView detailView;
    SwipeRefreshLayout refreshLayout;
    ListView listView;
    PacketDetailAdapter adapter;
    BankCardInfo packet;
    ContactController userController;
    ArrayList<PacketReceiver> receivedItems = new ArrayList<PacketReceiver>();
    LuckyPacketManager helper;
    /**
     * Background refresh of the packet. Its parameters are unused, and the packet field is queried
     * instead.
     */
    class LoadDetailTask extends AsyncTask<BankCardInfo, Integer, ApiResult> {
        @Override
        protected ApiResult doInBackground(BankCardInfo... params) {
            try {
                // The service is created on first use and reused by later refreshes.
                if (loader == null)
                    loader = new CouponService(PacketDetailActivity.this);
                return loader.queryCouponDetail(packet);
            } catch (Exception e) {
                // Any failure becomes an empty ApiResult, so onPostExecute still runs and stops
                // the spinner.
                Log.error(e);
                return new ApiResult();
            }
        }

        @Override
        protected void onPostExecute(ApiResult apiResult) {
            // The spinner is stopped first. A server message is toasted when present, so a failure
            // can show that message and then the generic fail text.
            refreshLayout.setRefreshing(false);
            if (!TextUtils.isEmpty(apiResult.message)) {
                toastToMessage(apiResult.message);
            }
            if (apiResult.isSuccess()) {
                setValues();
            } else {
                toastToMessage(R.string.fail);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }
    }
    CouponService loader;
    private void markBestLuckyReceiver() {
        /*
        * 比较金额，只要最大者，最先者即可
        * */

        try {
            // Single-share packets get no best mark. A mark is given only once every share is
            // claimed, meaning totalNum equals payNum as strings.
            if ("1".equals(packet.totalNum))
                return;
            if (packet.totalNum.equals(packet.payNum)) {
                PacketReceiver best = null;
                for (PacketReceiver packetReceiver : packet.receivers) {
                    if (best == null) {
                        best = packetReceiver;
                        continue;
                    }
                    // Amounts are parsed as decimals; a bad or null amount throws into the catch
                    // below, and then no receiver is flagged. Because the comparison is strict,
                    // the first of equal amounts in packet.receivers order wins: for 1.20, 3.50,
                    // 3.50 the second entry is marked.
                    Double bestAmount = Double.parseDouble(best.amount);
                    Double cmpAmount = Double.parseDouble(packetReceiver.amount);
                    if (cmpAmount > bestAmount) {
                        best = packetReceiver;
                    }
                }
                // The flag is set on the receiver object itself. receivedItems holds the same
                // references, so the adapter sees it.
                if (best != null)
                    best.isBest = true;
            }
        } catch (Exception e){
            e.printStackTrace();
        }


    }

    private void initViews() {
        titleBar = (TitleView) findViewById(R.id.title);
        titleBar.setBG(R.color.luckypacket_my_head_bg);
        titleBar.setRightImgVisible(false);
        headImage = findViewById(R.id.head);
        messageView = findViewById(R.id.msg);
        wishingView = findViewById(R.id.wishing);
        wishingView.setMovementMethod(ScrollingMovementMethod.getInstance());
        moneyView = findViewById(R.id.money);
        listView = findViewById(R.id.list);
        refreshLayout = findViewById(R.id.scrollView);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new LoadDetailTask().execute();
            }
        });
        adapter = new PacketDetailAdapter(this, receivedItems);
        listView.setAdapter(adapter);
        viewButton = (TextView) findViewById(R.id.view);
        viewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PacketDetailActivity.this, MyPacketActivity.class);
                // The current packet is handed on under the same "data" key.
                intent.putExtra("data", packet);
                startActivity(intent);
            }
        });
        detailView = findViewById(R.id.packet_detail);
    }

    private void setValues() {


        // Transfers reuse this screen with transfer title and button text.
        if (BankCardInfo.BIZ_TYPE_TRANSFER.equals(packet.bizType)) {
            titleBar.setTitle(getResources().getString(R.string.transfer));
            viewButton.setText(getResources().getString(R.string.transfer_view_my_record));
        }
        headImage.setMobile(packet.couponSender);
        messageView.setText(getString(R.string.transfer_send_msg, userController.getDisplayName(packet.couponSender)));
        wishingView.setText(packet.wishing);
        // The amount view is shown only when payAmount is non-empty.
        if (!TextUtils.isEmpty(packet.payAmount)) {
            moneyView.setVisibility(View.VISIBLE);
            moneyView.setText(packet.payAmount + getString(R.string.luckypacket_yuan));
        }
        // Receivers are copied into the adapter's list, sorted, then flagged. The adapter is
        // notified last so the flag is drawn.
        receivedItems.clear();
        receivedItems.addAll(packet.receivers);
        Collections.sort(receivedItems, new PacketReceiverComparator());
        markBestLuckyReceiver();
        adapter.notifyDataSetChanged();

        if (BankCardInfo.PACKET_TYPE_LUCKY.equals(packet.packetType)) {
            // For lucky packets, the summary depends on whether the current user, after id
            // normalization, is the sender. Otherwise it states whether all shares were claimed.
            if (StringUtils.normalizeId(AccountManager.getInstance().getUserName()).equals(packet.couponSender)) {
                detailView.setText(getString(R.string.luckypacket_detail_send, packet.payNum, packet.totalNum,
                        packet.totalAmount));
            } else {
                if (packet.totalNum.equals(packet.payNum)) {
                    detailView.setText(getString(R.string.luckypacket_detail_receive_all,
                            packet.totalNum, packet.totalAmount));
                } else {
                    detailView.setText(getString(R.string.luckypacket_detail_receive,
                            packet.totalNum, packet.totalAmount, packet.payNum));
                }
            }
        } else {
            if (BankCardInfo.BIZ_TYPE_TRANSFER.equals(packet.bizType))
                detailView.setText(getResources().getString(R.string.transfer_detail_person,
                        packet.totalNum, packet.totalAmount));
            else detailView.setText(getString(R.string.luckypacket_detail_person,
                    packet.totalNum, packet.totalAmount));
        }
    }

        @Override
        public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // The left title action closes the screen and the right one opens help.
        if (id == R.id.common_title_TV_left) {
            finish();
        } else if (id == R.id.common_title_TV_right) {
            helper.openHelp();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isLightMode = false;
        setContentView(R.layout.app_luckypacket_detail);
        initViews();
        userController = ImData.getInstance().getImController();
        helper = new LuckyPacketManager(this);
        packet = (BankCardInfo) getIntent().getSerializableExtra("data");
        setValues();
    }
}
