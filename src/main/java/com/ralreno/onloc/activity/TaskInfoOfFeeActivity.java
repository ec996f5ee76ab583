/*
 * Shows a task's details in three lists, the task data, the cust entries and the feedback entries,
 * and refreshes them from the network. initViews reads TASK_ID and TASK_NUMBER from the intent and
 * starts a request at once; setValues then loads the three lists from TaskListAbility by those
 * keys and fills the header from further extras. When a request finishes, its listener posts
 * MESSAGE_NETWORK_OVER to UIHandler, which stops the title's refresh animation and calls onRefresh
 * to redraw the lists. The title's left image repeats the request, the right image closes the
 * screen, and the button image opens TaskInfoOfFeeAddActivity for the same task.
 */
package com.ralreno.onloc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.onloc.ability.TaskListAbility;
import com.ralreno.onloc.adapter.SelfControlInfoAdapter;
import com.ralreno.onloc.adapter.entry.BaseSelfControlInfoEntry;
import com.ralreno.onloc.common.util.StringUtil;
import com.ralreno.onloc.net.http.NetInterfaceStatusDataStruct;
import com.ralreno.onloc.net.http.NetInterfaceWithUI;
import com.ralreno.onloc.widget.RefreshTitleView;
import com.ralreno.onloc.widget.SelfControlInfoListView;

import java.util.ArrayList;

public class TaskInfoOfFeeActivity extends BaseActivity {
    /**
     * The only message UIHandler acts on; any other value still stops the refresh animation but
     * refreshes nothing.
     */
    private static final int MESSAGE_NETWORK_OVER = 1;// 刷新数据被捕获

    /******************view********************/
    private ImageView iconIv ;
    private TextView titleTv ;
    private TextView rightTv ;
    private TextView infoTv ;

    private RefreshTitleView mTitleView;// title view
    private ImageView butIv;
    private SelfControlInfoAdapter mSelfControlInfoAdapter;// 列表数据适配器
    private SelfControlInfoListView mSelfControlInfoListView;
    private SelfControlInfoAdapter mCustAdapter;// 项目表
    private SelfControlInfoListView mCustListView;
    private SelfControlInfoAdapter mFeeBackAdapter;// 费用表
    private SelfControlInfoListView mFeeBackListView;
    /***************data*******************/
    private UIHandler mUIHandler = new UIHandler();
    int taskId;//任务ID
    String taskNumber;
    private ArrayList<BaseSelfControlInfoEntry> dataList;//任务数据table
    private ArrayList<BaseSelfControlInfoEntry> custList;//项目data
    private ArrayList<BaseSelfControlInfoEntry> feebackList;//反馈data
    
    @Override
    public void initViews() {
        iconIv = (ImageView) findViewById(R.id.bti_icon_iv);
        titleTv = (TextView) findViewById(R.id.bti_title_tv);
        rightTv = (TextView) findViewById(R.id.bti_right_tv);
        infoTv = (TextView) findViewById(R.id.bti_info_tv);
        mSelfControlInfoListView = (SelfControlInfoListView) findViewById(R.id.bti_silv);
        mCustListView = (SelfControlInfoListView) findViewById(R.id.bti_silv_cust);
        mFeeBackListView = (SelfControlInfoListView) findViewById(R.id.bti_silv_feeback);
        mTitleView = (RefreshTitleView) findViewById(R.id.tif_tv);
        butIv = (ImageView) findViewById(R.id.bti_but_iv);
        butIv.setVisibility(View.VISIBLE);
        mSelfControlInfoAdapter = new SelfControlInfoAdapter(this);
        mCustAdapter = new SelfControlInfoAdapter(this);
        mFeeBackAdapter = new SelfControlInfoAdapter(this);

        // Empty placeholders; setValues replaces all three with the lists returned by the ability.
        dataList = new ArrayList<BaseSelfControlInfoEntry>();
        custList = new ArrayList<BaseSelfControlInfoEntry>();
        feebackList = new ArrayList<BaseSelfControlInfoEntry>();
        Intent intent = getIntent();
        // TASK_ID defaults to 0 and TASK_NUMBER goes through repNull, so both keys are set before
        // the request and the later lookups use them.
        taskId = intent.getIntExtra("TASK_ID", 0);
        taskNumber = StringUtil.repNull(intent.getStringExtra("TASK_NUMBER"));
        
        
        // The request can start here, before setValues, because it needs only the two keys just
        // read; the title refresh animation begins with it.
        startRequestData();//发起请求数据
    }

    @Override
    public void initContentView() {
        setContentView(R.layout.w_task_info_fee);
    }

    @Override
    public void initAbility() {
        mAbility = new TaskListAbility(this);
    }

    @Override
    public void setValues() {
        Intent intent = getIntent();
        // These lookups use taskId and taskNumber from initViews, so setValues must run after
        // initViews.
        dataList = ((TaskListAbility)mAbility).findTaskList4FeedBackById(taskId);
        custList = ((TaskListAbility)mAbility).findTaskList4CustById(taskNumber);
        feebackList = ((TaskListAbility)mAbility).findTaskFeedbackList4TaskInfoByNo(taskNumber,1);
        
        // A missing TASK_PIC_ID gives resource id 0.
        iconIv.setImageResource(intent.getIntExtra("TASK_PIC_ID", 0));
        titleTv.setText(intent.getStringExtra("TASK_TITLE"));
        rightTv.setText(intent.getStringExtra("TASK_RIGHTTEXT"));
        infoTv.setText(intent.getStringExtra("TASK_INFO"));
        mSelfControlInfoAdapter.setList(dataList);
        mSelfControlInfoListView.setAdapter(mSelfControlInfoAdapter);
        mCustAdapter.setList(custList);
        mCustListView.setAdapter(mCustAdapter);
        mFeeBackAdapter.setList(feebackList);
        mFeeBackListView.setAdapter(mFeeBackAdapter);
    }

    @Override
    public void setListeners() {
        mTitleView.setLeftImageOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Manual refresh repeats the same request and restarts the title animation.
                startRequestData();
            }
        });
        mTitleView.setRightImageOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
                overridePendingTransition(keyCodeBackInAnim, keyCodeBackOutAnim);
            }
        });
        butIv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Passes the same two keys so the add screen works on this task; it slides in from
                // the bottom while this screen holds.
                Intent intent = new Intent(TaskInfoOfFeeActivity.this, TaskInfoOfFeeAddActivity.class);
                intent.putExtra("TASK_ID", taskId);
                intent.putExtra("TASK_NUMBER", taskNumber);
                startActivity(intent);
                /*浮在手机屏幕下方由下至上显示选项框*/
                overridePendingTransition(R.anim.w_activity_bottom_in,
                                          R.anim.w_hold);
            }
        });
    }

    public void onRefresh(){
        super.onRefresh();
        // postInvalidate schedules a redraw of each list with the adapters bound in setValues.
        mSelfControlInfoListView.postInvalidate();
        mCustListView.postInvalidate();
        mFeeBackListView.postInvalidate();
        
    }
    private void startRequestData() {
        NetInterfaceWithUI nui = new NetInterfaceWithUI(TaskInfoOfFeeActivity.this,
                new NetInterfaceWithUI.NetInterfaceListener() {
                    @Override
                    public void finish(NetInterfaceStatusDataStruct result) {
                        // Sends the same message whatever the result holds, so success and failure
                        // alike end the animation and trigger onRefresh.
                        mUIHandler.sendEmptyMessage(MESSAGE_NETWORK_OVER);
                    }
                });
        nui.missionViewGet(taskId, taskNumber);
        // Started after the request is issued; UIHandler ends it when the finish message arrives.
        mTitleView.startRefreshAnimation();
    }

    private class UIHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Stopped before the switch, so any message ends the animation.
            mTitleView.endRefreshAnimation();
            switch (msg.what) {
                case MESSAGE_NETWORK_OVER:
                    onRefresh();
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // context is assigned before super.onCreate, so code reached from the base class's
        // onCreate sees it set.
        context = this;
        super.onCreate(savedInstanceState);
    }



    @Override
    public void setKeyCodeBackAnim() {
        // The screen underneath holds still while this one slides out toward the bottom.
        keyCodeBackInAnim = R.anim.w_hold;
        keyCodeBackOutAnim = R.anim.w_activity_bottom_out;
    }
}
