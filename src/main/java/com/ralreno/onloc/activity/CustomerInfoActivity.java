/*
 * Shows one customer's attributes and group name, refreshing them from the server. initViews reads
 * the customer id, number, group name and COME_FROM from the intent and starts a fetch at once.
 * The fetch result is posted to mHandler, which always stops the title refresh animation and calls
 * onRefresh only on success. setValues loads the attribute rows for custId through
 * CustomerInfoAbility, and COME_FROM decides whether the left title image refreshes or closes the
 * screen.
 */
package com.ralreno.onloc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.onloc.ability.CustomerInfoAbility;
import com.ralreno.onloc.adapter.SelfControlInfoAdapter;
import com.ralreno.onloc.adapter.entry.BaseSelfControlInfoEntry;
import com.ralreno.onloc.net.http.NetInterfaceStatusDataStruct;
import com.ralreno.onloc.net.http.NetInterfaceWithUI;
import com.ralreno.onloc.widget.RefreshTitleView;
import com.ralreno.onloc.widget.SelfControlInfoListView;

import java.util.ArrayList;

public class CustomerInfoActivity extends BaseActivity {

    private static final int MESSAGE_NETWORK_OVER = 1;
    public static final int MESSAGE_SUCCESS = 0;
    private SelfControlInfoListView mListView;
    private SelfControlInfoAdapter mSelfControlInfoAdapter;
    private RefreshTitleView mTitleView;
    private int custId;
    private ArrayList<BaseSelfControlInfoEntry> dataList;
    private String custNumber;
    private String synchStatus;
    private String custGroupName; // 组名称
    private TextView mCustGroupName;
    private int come_from = 0;// 0:左键刷新 1:左键关闭页面

    /**
     * Every message stops the refresh animation; only MESSAGE_SUCCESS also refreshes, so a failed
     * fetch leaves the current rows as they are.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mTitleView.endRefreshAnimation();
            switch (msg.what) {
                case MESSAGE_SUCCESS:
                    onRefresh();
                    break;
            }
        }
    };

    private void startRequestData() {
        new NetInterfaceWithUI(this, new NetInterfaceWithUI.NetInterfaceListener() {

            @Override
            public void finish(NetInterfaceStatusDataStruct data) {
                // Only status "1" is success; any other value, including null, is posted as
                // MESSAGE_NETWORK_OVER.
                if ("1".equals(data.getStatus())) {
                    mHandler.sendEmptyMessage(MESSAGE_SUCCESS);
                } else {
                    mHandler.sendEmptyMessage(MESSAGE_NETWORK_OVER);
                }
            }
        }).customerInfoGetById(custNumber, custId);
        mTitleView.startRefreshAnimation();
    }

    @SuppressWarnings("static-access")
    @Override
    public void initAbility() {
        mAbility = new CustomerInfoAbility(this);
    }

    @Override
    public void initContentView() {
        setContentView(R.layout.w_cust_info);
    }

    @Override
    public void initViews() {
        mListView = (SelfControlInfoListView) findViewById(R.id.custinfo_attrs_tlv);
        mTitleView = (RefreshTitleView) findViewById(R.id.custinfo_title_titlev);
        mCustGroupName =(TextView)findViewById(R.id.custinfo_group_name);

        Intent intent = getIntent();
        // These fields must be read before startRequestData below, which sends them; a missing
        // CUST_ID falls back to 0 and a missing CUST_NUMBER stays null.
        custId = intent.getIntExtra("CUST_ID", 0);
        custNumber = intent.getStringExtra("CUST_NUMBER");
        synchStatus = intent.getStringExtra("SYNCH_STATUS");
        custGroupName = intent.getStringExtra("CUST_GROUP_NAME"); // 客户组名称
        come_from =  intent.getIntExtra("COME_FROM",0);    //定义本页面跳转来源
        startRequestData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Redraws the list after the base refresh so updated rows are shown.
        mListView.postInvalidate();
    }

    @Override
    public void setKeyCodeBackAnim() {
        keyCodeBackInAnim = R.anim.w_hold;
        keyCodeBackOutAnim = R.anim.w_activity_bottom_out;
    }

    @Override
    public void setListeners() {
        mTitleView.setLeftImageOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With come_from 0 the button refetches and with 1 it closes the screen; any other
                // value makes it do nothing.
                if (come_from == 0) {
                    startRequestData();
                } else if (come_from == 1) {
                    finish();
                }
            }
        });
        mTitleView.setRightImageOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CustomerInfoActivity.this, CustomerInfoAddUpdateActivity.class);
                // The edit screen is opened with TYPE 1 and this customer's id.
                intent.putExtra("TYPE", 1);
                intent.putExtra("CUST_ID", custId);
                startActivity(intent);
                overridePendingTransition(R.anim.w_activity_bottom_in, R.anim.w_hold);
            }
        });
    }

    @SuppressWarnings("static-access")
    @Override
    public void setValues() {
        // The group-name label is only made visible when a non-empty name was passed in.
        if (!StringUtils.isEmpty(custGroupName)) {
            mCustGroupName.setText(custGroupName);
            mCustGroupName.setVisibility(mCustGroupName.VISIBLE);
        }
        mSelfControlInfoAdapter = new SelfControlInfoAdapter(this);
        dataList = ((CustomerInfoAbility) mAbility).findCustomerById(custId);
        mSelfControlInfoAdapter.setList(dataList);
        mListView.setAdapter(mSelfControlInfoAdapter);
        // Shows a back icon to match the left button closing the screen in this mode.
        if (come_from == 1) {
            mTitleView.setLeftImageSrc(R.drawable.ic_back);
        }
    }
}
