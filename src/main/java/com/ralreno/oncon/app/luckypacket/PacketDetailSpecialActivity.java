/*
 * Shows a special packet passed as the serializable "data" extra. The screen shows an award banner
 * and greeting when the current user was awarded, plus the sender, the named receivers, the
 * wishing, a per-person amount and the sorted list of receivers. onCreate binds the views before
 * setting the contact controller and packet and calling setValues, which reads all of them. A
 * swipe refresh runs LoadSpecialDetailTask, which queries the details in the background and
 * renders them again through setValues on success.
 */
package com.ralreno.oncon.app.luckypacket;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.controller.ContactController;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;

import unnamed.AccountManager;
import unnamed.ApiResult;
import unnamed.BankCardInfo;
import unnamed.PacketReceiver;

public class PacketDetailSpecialActivity extends BaseActivity {
    TitleView titleBar;
    TextView congratsView;
    TextView wishingView;
    TextView moneyView;
    TextView senderView;
    TextView viewButton;
    TextView receiversView;
    ImageView awardImage;

    SwipeRefreshLayout refreshLayout;
    ListView listView;
    PacketDetailAdapter adapter;
    BankCardInfo packet;
    ContactController userController;
    ArrayList<PacketReceiver> receivedItems = new ArrayList<>();
    LuckyPacketManager helper;
    /**
     * Refresh task. It ignores its parameters and queries the packet field, and any exception
     * becomes an empty ApiResult so onPostExecute still stops the spinner.
     */
    class LoadSpecialDetailTask extends AsyncTask<BankCardInfo, Integer, ApiResult> {
        @Override
        protected ApiResult doInBackground(BankCardInfo... params) {
            try {
                // The service is created lazily and kept for later refreshes.
                if (loader == null)
                    loader = new CouponService(PacketDetailSpecialActivity.this);
                return loader.queryCouponDetail(packet);
            } catch (Exception e) {
                Log.error(e);
                return new ApiResult();
            }
        }

        @Override
        protected void onPostExecute(ApiResult apiResult) {
            refreshLayout.setRefreshing(false);
            // A server message, if any, is toasted before the outcome, so a failure may show it
            // and then the generic fail text.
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
    private void initViews() {
        awardImage = findViewById(R.id.award);
        titleBar = (TitleView) findViewById(R.id.title);
        titleBar.setBG(R.color.luckypacket_my_head_bg);
        titleBar.setRightImgVisible(false);
        senderView = findViewById(R.id.sender);
        congratsView = findViewById(R.id.msg);
        wishingView = findViewById(R.id.wishing);
        wishingView.setMovementMethod(ScrollingMovementMethod.getInstance());
        moneyView = findViewById(R.id.money);
        receiversView = findViewById(R.id.receivers);
        listView = findViewById(R.id.list);
        refreshLayout = findViewById(R.id.scrollView);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new LoadSpecialDetailTask().execute();
            }
        });
        adapter = new PacketDetailAdapter(this, receivedItems);
        listView.setAdapter(adapter);
        viewButton = (TextView) findViewById(R.id.view);
        viewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The record screen is opened without passing this packet.
                Intent intent = new Intent(PacketDetailSpecialActivity.this, MyPacketActivity.class);
                startActivity(intent);
            }
        });
    }

    private void setValues() {
        // The banner and greeting stay hidden unless the packet reports an award. The greeting
        // names the current user.
        if (packet.isAwarded()) {
            awardImage.setVisibility(View.VISIBLE);
            congratsView.setVisibility(View.VISIBLE);
            congratsView.setText(getString(R.string.luckypacket_congratulation,
                    userController.getDisplayName(AccountManager.getInstance().getUserName())));
        }
        senderView.setText(getString(R.string.luckypacket_sender, userController.getDisplayName(packet.couponSender)));
        // Receiver names are resolved to display names and joined with commas, with no comma after
        // the last one. The count passed to the text is the number of names, and with no names the
        // line stays hidden.
        if (packet.receiverNames != null && packet.receiverNames.size() > 0) {
            StringBuffer nameBuf = new StringBuffer();
            for (int i = 0; i < packet.receiverNames.size(); i++) {
                String name = packet.receiverNames.get(i);
                nameBuf.append(userController.getDisplayName(name));
                if (i != packet.receiverNames.size() - 1) {
                    nameBuf.append(",");
                }
            }
            receiversView.setVisibility(View.VISIBLE);
            receiversView.setText(getString(R.string.luckypacket_special_receivers, nameBuf.toString(), packet.receiverNames.size()));
            receiversView.setMovementMethod(ScrollingMovementMethod.getInstance());
        }
        wishingView.setText(packet.wishing);
        try {
            // Both values are parsed as floats. A single share shows the total as the float prints
            // it, for example "50.0". Several shares show the total divided by the count to two
            // places: 100 and 3 give 33.33 per person. A parse failure leaves the money text
            // unchanged.
            float count = Float.parseFloat(packet.totalNum);
            float total = Float.parseFloat(packet.totalAmount);
            if (count == 1) {
                moneyView.setText(total + getString(R.string.luckypacket_yuan));
            } else {
                float amount = total / count;
                DecimalFormat df = new DecimalFormat("0.00");
                String result = df.format(amount);
                moneyView.setText(result + getString(R.string.luckypacket_yuan_person));
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
        // The receivers are copied into the adapter's list and sorted before the adapter is
        // notified. Unlike PacketDetailActivity, no best share is flagged here.
        receivedItems.clear();
        receivedItems.addAll(packet.receivers);
        Collections.sort(receivedItems, new PacketReceiverComparator());
        adapter.notifyDataSetChanged();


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
        setContentView(R.layout.app_luckypacket_detail_special);
        initViews();
        userController = ImData.getInstance().getImController();
        helper = new LuckyPacketManager(this);
        packet = (BankCardInfo) getIntent().getSerializableExtra("data");
        setValues();
    }
}
