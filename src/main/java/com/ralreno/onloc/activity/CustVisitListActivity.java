/*
 * Shows the customer-visit task list and keeps it in step with the server. Setting listeners first
 * checks the mobile state, and the returned status code decides what happens next. It can start
 * the location service and post a message that triggers a server fetch, show an account or
 * device-mismatch notice, or first try to open an account. Network and authentication callbacks
 * never touch views directly: they post codes to the shared UIHandler, which stops the title
 * refresh animation and calls onRefresh once a fetch ends. Title buttons refetch or open the add
 * screen, and tapping a row opens its detail screen.
 */
package com.ralreno.onloc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.ralreno.core.util.DeviceUtils;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.onloc.ability.TaskListAbility;
import com.ralreno.onloc.adapter.CommonListAdapter;
import com.ralreno.onloc.adapter.entry.CommonListItemEntry;
import com.ralreno.onloc.common.util.StringUtil;
import com.ralreno.onloc.net.http.NetInterface;
import com.ralreno.onloc.net.http.NetInterfaceStatusDataStruct;
import com.ralreno.onloc.net.http.NetInterfaceWithUI;
import com.ralreno.onloc.widget.EmptyViewListView;
import com.ralreno.onloc.widget.RefreshTitleView;

import java.util.ArrayList;

import unnamed.UserSession;

public class CustVisitListActivity extends BaseActivity implements AuthenUserListener {

    /**
     * Message codes posted to mUIHandler; after each fetch MESSAGE_NETWORK_OVER is posted last,
     * following either the failure or the success code.
     */
    private static final int MESSAGE_NETWORK_OVER = 1;
    private static final int MESSAGE_NETWORK_FAIL = 2;
    private static final int MESSAGE_NETWORK_SUC = 3;
    private static final int MESSAGE_IF_AUTHENSUC = 4;
    private static final int MESSAGE_WONLOC_DESPONSE = 5;

    private CommonListAdapter mCommonListAdapter;
    private EmptyViewListView mListView;
    private RefreshTitleView mTitleView;
    /**
     * This is the same list instance handed to the adapter in setListValue, so a tapped row
     * position indexes straight into it.
     */
    private ArrayList<CommonListItemEntry> entryList;
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and callbacks can update views by posting to it.
     */
    private UIHandler mUIHandler = new UIHandler();

    /**
     * Reloads rows from TaskListAbility and rebinds the adapter; it relies on mCommonListAdapter
     * and mListView having been set up in initViews first.
     */
    private void setListValue() {
        entryList = ((TaskListAbility) mAbility).findTaskList4CustVisit();
        mCommonListAdapter.setList(entryList);
        mListView.setAdapter(mCommonListAdapter);
    }

    private void startRequestData() {
        new NetInterfaceWithUI(this, new NetInterfaceWithUI.NetInterfaceListener() {

            @Override
            public void finish(NetInterfaceStatusDataStruct data) {
                // Only status "2" counts as failure; any other value, including null, takes the
                // success branch.
                if ("2".equals(data.getStatus())) {
                    Message msg = new Message();
                    msg.what = MESSAGE_NETWORK_FAIL;
                    msg.obj = data.getMessage();
                    mUIHandler.sendMessage(msg);
                } else {
                    mUIHandler.sendEmptyMessage(MESSAGE_NETWORK_SUC);
                }
                // Sent after the result code, and one Handler processes its messages in order, so
                // the failure dialog or success handling runs before the animation stops and
                // onRefresh is called.
                mUIHandler.sendEmptyMessage(MESSAGE_NETWORK_OVER);
            }
        }).missionActiveGet();
        // The animation starts after the request is issued and is ended by MESSAGE_NETWORK_OVER.
        mTitleView.startRefreshAnimation();
    }

    private class UIHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MESSAGE_NETWORK_OVER:
                mTitleView.endRefreshAnimation();
                CustVisitListActivity.this.onRefresh();
                break;
            case MESSAGE_NETWORK_FAIL:
                publicDilog(msg);
                break;
            case MESSAGE_NETWORK_SUC:
                publicSuc();
                break;
            // Posted by authenSuc: a refetch happens only when the inherited fromChannel is set,
            // but publicSuc runs either way.
            case MESSAGE_IF_AUTHENSUC:
                if (fromChannel != null) {
                    startRequestData();
                }
                publicSuc();
                break;
            case MESSAGE_WONLOC_DESPONSE:
                startRequestData();
                break;
            }
        }
    }

    @Override
    public void authenFail(String message) {
        // Reuses the network-failure code so an authentication error takes the same dialog path,
        // with its text carried in obj.
        Message msg = new Message();
        msg.obj = message;
        msg.what = MESSAGE_NETWORK_FAIL;
        mUIHandler.sendMessage(msg);
    }

    @Override
    public void authenSuc() {
        mUIHandler.sendEmptyMessage(MESSAGE_IF_AUTHENSUC);
    }

    @Override
    public void initAbility() {
        mAbility = new TaskListAbility(this);
    }

    @Override
    public void initContentView() {
        setContentView(R.layout.w_cust_visit_list);
    }

    @Override
    public void initViews() {
        mListView = (EmptyViewListView) findViewById(R.id.tl_lv);
        mTitleView = (RefreshTitleView) findViewById(R.id.tl_tv);
        mListView.setEmptyView();
        entryList = new ArrayList<CommonListItemEntry>();
        mCommonListAdapter = new CommonListAdapter(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
    }

    @Override
    public void setKeyCodeBackAnim() {
        keyCodeBackInAnim = R.anim.w_hold;
        keyCodeBackOutAnim = R.anim.w_activity_scale_out;
    }

    @Override
    public void setListeners() {
        // The callback's status drives startup. Status "1" starts the location service and posts
        // MESSAGE_WONLOC_DESPONSE, which triggers startRequestData. Status "2" and "4" show
        // notices, and any code not handled below does nothing.
        w_getMobileState(new OngetMobileStatesListener() {
            @Override
            public void onNoNet() {
                showNoNet(getResources().getString(
                        R.string.sync_msg_no_network));
            }

            @Override
            public void onGetMobileStates(NetInterfaceStatusDataStruct result) {
                if ("1".equals(result.getStatus())) {
                    AppUtil.startOnLocService(CustVisitListActivity.this);
                    mUIHandler.sendEmptyMessage(MESSAGE_WONLOC_DESPONSE);
                } else if ("2".equals(result.getStatus())) {
                    showNoOpenAccount(StringUtil.repNull(result.getMessage()));
                } else if ("3".equals(result.getStatus())) {
                    // For status "3", tries to open an account with the device identifier and the
                    // session mobile, where a null mobile becomes empty, and creates the shared
                    // netInterface only if needed. The returned status is then handled like a
                    // direct "1" or "4", and any other result is shown as a no-network notice with
                    // its message.
                    String mDevId = DeviceUtils.getDeviceIdentifier();
                    if (netInterface == null) {
                        netInterface = new NetInterface(
                                CustVisitListActivity.this);
                    }
                    NetInterfaceStatusDataStruct openAccountResult = netInterface
                            .mobileOpenAccount(
                                    mDevId,
                                    StringUtils.nullToEmpty(UserSession
                                            .getInstance().getMobile()));
                    if ("1".equals(openAccountResult.getStatus())) {
                        AppUtil.startOnLocService(CustVisitListActivity.this);
                        mUIHandler.sendEmptyMessage(MESSAGE_WONLOC_DESPONSE);
                    } else if ("4".equals(openAccountResult.getStatus())) {
                        showNoMatchIMEI(StringUtil.repNull(openAccountResult.getMessage()));
                    } else {
                        showNoNet(StringUtils.nullToEmpty(openAccountResult.getMessage()));
                    }
                } else if ("4".equals(result.getStatus())) {
                    showNoMatchIMEI(StringUtil.repNull(result.getMessage()));
                }
            }
        });

        mTitleView.setLeftImageOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The left title image refetches the list from the server.
                startRequestData();
            }
        });
        mTitleView.setRightImageOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CustVisitListActivity.this, CustVisitAddActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.w_activity_bottom_in, R.anim.w_hold);
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int id, long rowId) {
                Intent intent = new Intent(CustVisitListActivity.this, CustVisitInfoActivity.class);
                // The click position indexes entryList directly; the chosen row's id, number,
                // icon, title and right text go to the detail screen as extras.
                CommonListItemEntry commonListItemEntry = entryList.get(id);
                intent.putExtra("TASK_ID", commonListItemEntry.getTagId());
                intent.putExtra("TASK_NUMBER", commonListItemEntry.getTagNumber());
                intent.putExtra("TASK_PIC_ID", commonListItemEntry.getIconResId());
                intent.putExtra("TASK_TITLE", commonListItemEntry.getTitle());
                intent.putExtra("TASK_RIGHTTEXT", commonListItemEntry.getRightText());
                startActivity(intent);
                overridePendingTransition(R.anim.w_activity_bottom_in, R.anim.w_hold);
            }
        });
    }

    @Override
    public void setValues() {
        setListValue();
    }
}
