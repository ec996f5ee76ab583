/*
 * Shows the details of one task. The header icon, title and right-hand text come straight from
 * intent extras, and the list entries come from TaskListAbility, looked up by the TASK_NUMBER
 * extra with the fixed argument 2. mAbility is created in initAbility and then cast back to
 * TaskListAbility in setValues, so initAbility has to run before setValues. The title's right
 * image closes the screen with the bottom-out animation set in setKeyCodeBackAnim.
 */
package com.ralreno.onloc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.onloc.ability.TaskListAbility;
import com.ralreno.onloc.adapter.SelfControlInfoAdapter;
import com.ralreno.onloc.adapter.entry.BaseSelfControlInfoEntry;
import com.ralreno.onloc.widget.SelfControlInfoListView;
import com.ralreno.onloc.widget.TitleView;

import java.util.ArrayList;

public class CustVisitInfoActivity extends BaseActivity {
    private TitleView mTitleView;
    private ImageView iconIv;
    private TextView titleTv;
    private TextView rightTv;
    private TextView infoTv;//备注一下，这个控件暂时闲置

    private SelfControlInfoListView mSelfControlInfoListView;
    private SelfControlInfoAdapter mSelfControlInfoAdapter;

    /**
     * The empty list from initViews is replaced by whatever the ability lookup returns in
     * setValues.
     */
    private ArrayList<BaseSelfControlInfoEntry> dataList = null;
    int taskId;
    String taskNumber;

    @Override
    public void initAbility() {
        mAbility = new TaskListAbility(this);
    }

    @Override
    public void initContentView() {
        setContentView(R.layout.w_cust_visit_info);
    }

    @Override
    public void initViews() {
        iconIv = (ImageView) findViewById(R.id.bti_icon_iv);
        titleTv = (TextView) findViewById(R.id.bti_title_tv);
        rightTv = (TextView) findViewById(R.id.bti_right_tv);
        infoTv = (TextView) findViewById(R.id.bti_info_tv);
        mSelfControlInfoListView = (SelfControlInfoListView) findViewById(R.id.bti_silv);
        mTitleView = (TitleView) findViewById(R.id.ti_tv);

        mSelfControlInfoAdapter = new SelfControlInfoAdapter(this);

        dataList = new ArrayList<BaseSelfControlInfoEntry>();
    }

    @Override
    public void setKeyCodeBackAnim() {
        // These animation ids are also used by the title's right image click, not only by the back
        // key.
        keyCodeBackInAnim = R.anim.w_hold;
        keyCodeBackOutAnim = R.anim.w_activity_bottom_out;
    }

    @Override
    public void setListeners() {
        mTitleView.setRightImageOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                // Replaces the default exit transition with the hold/bottom-out pair.
                overridePendingTransition(keyCodeBackInAnim, keyCodeBackOutAnim);
            }
        });
    }

    @Override
    public void setValues() {
        Intent intent = getIntent();
        taskId = intent.getIntExtra("TASK_ID", 0);
        taskNumber = intent.getStringExtra("TASK_NUMBER");

        //查找业务数据
        dataList = ((TaskListAbility) mAbility).findTaskList4CustVisitById(taskNumber, 2);

        // A missing TASK_PIC_ID extra gives resource id 0.
        iconIv.setImageResource(intent.getIntExtra("TASK_PIC_ID", 0));
        titleTv.setText(intent.getStringExtra("TASK_TITLE"));
        rightTv.setText(intent.getStringExtra("TASK_RIGHTTEXT"));
        mSelfControlInfoAdapter.setList(dataList);
        mSelfControlInfoListView.setAdapter(mSelfControlInfoAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the field is already set during the base class's
        // creation work.
        context = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
    }
}
