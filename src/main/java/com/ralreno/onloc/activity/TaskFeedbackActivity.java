/*
 * Shows one task feedback record read-only as a list of label and value rows. setValues looks up
 * the record by the id passed in the launching intent, turns its customer name, status, content,
 * time and attachment picture into row entries, and binds them to the list through a
 * SelfControlInfoAdapter. The title bar's right image closes the screen with the animation pair
 * chosen in setKeyCodeBackAnim. setValues reads mListView, so initViews must have run before it.
 */
package com.ralreno.onloc.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.ralreno.oncon.R;
import com.ralreno.onloc.ability.TaskListAbility;
import com.ralreno.onloc.adapter.SelfControlInfoAdapter;
import com.ralreno.onloc.adapter.entry.BaseSelfControlInfoEntry;
import com.ralreno.onloc.adapter.entry.SimpleImageViewEntry;
import com.ralreno.onloc.adapter.entry.SimpleTextViewEntry;
import com.ralreno.onloc.common.util.ImageUtil;
import com.ralreno.onloc.common.util.StringUtil;
import com.ralreno.onloc.entry.TaskFeedback;
import com.ralreno.onloc.widget.SelfControlInfoListView;
import com.ralreno.onloc.widget.TitleView;

import java.util.ArrayList;

public class TaskFeedbackActivity extends BaseActivity{
    /**标题控件*/
    private TitleView mTitleView;
    /**列表控件*/
    SelfControlInfoListView mListView;
    /**数据融合器*/
    SelfControlInfoAdapter mSelfControlInfoAdapter;
    /**数据实体*/
    ArrayList<BaseSelfControlInfoEntry> entryList;
    /**任务反馈ID*/
    int taskFeedId;
    /**项目名称*/
    SimpleTextViewEntry tfCustName;
    /**状态*/
    SimpleTextViewEntry tfStatus;
    /**详细信息*/
    SimpleTextViewEntry tfInfo;
    /**提交时间*/
    SimpleTextViewEntry tfTime;
    /**附件图片*/
    SimpleImageViewEntry tfPic;
    
    @Override
    public void initViews() {
        mTitleView = (TitleView) findViewById(R.id.tf_tv);
        
        mListView = (SelfControlInfoListView) findViewById(R.id.tf_lv);
    }

    @Override
    public void initContentView() {
        setContentView(R.layout.w_task_feedback);
    }

    @Override
    public void initAbility() {
        mAbility = new TaskListAbility(this);
    }

    @Override
    public void setValues() {
        entryList = new ArrayList<BaseSelfControlInfoEntry>();
        // A missing extra gives 0, and that 0 is still passed to the lookup below.
        taskFeedId = getIntent().getIntExtra("TASK_FEEDBACK_ID", 0);
        TaskFeedback taskFeedback = ((TaskListAbility)mAbility).findTaskFeedback4QueryById(taskFeedId);
        // When no record matches, an empty TaskFeedback stands in, so every row is still built and
        // the getters below need no null check on the record itself.
        if(taskFeedback == null){
            taskFeedback = new TaskFeedback();
        }
        
        tfCustName = new SimpleTextViewEntry(getString(R.string.cust_name),
                StringUtil.repNull(taskFeedback.getCustName()),this);
        entryList.add(tfCustName);

        // Only a status equal to "1", case ignored, shows the normal text; "0", any other value or
        // null shows the other text.
        tfStatus = new SimpleTextViewEntry(getString(R.string.task_feedback_status),
                ("1".equalsIgnoreCase(taskFeedback.getAck_stautus())) ? getString(R.string.task_feedback_status_normal) : getString(R.string.task_feedback_status_unormal),this);
        entryList.add(tfStatus);
        
        tfInfo = new SimpleTextViewEntry(getString(R.string.task_feedback_info),
                StringUtil.repNull(taskFeedback.getAck_content()),this);
        entryList.add(tfInfo);
        
        tfTime = new SimpleTextViewEntry(getString(R.string.task_feedback_time),
                StringUtil.repNull(taskFeedback.getAck_time()),this);
        entryList.add(tfTime);
        
        // The picture row has three outcomes: no path gives an empty image row; a path that loads
        // gives the bitmap together with that path; a path that fails to load gives an empty row
        // whose image falls back to the lost-photo drawable.
        if(StringUtil.isNull(taskFeedback.getPicaPath())){
            tfPic = new SimpleImageViewEntry(getString(R.string.task_feedback_pic),
                    null,"0",null,this);
        }else{
            Bitmap bitmap =  ImageUtil.loadFromPath(taskFeedback.getPicaPath(), 50);
            if(bitmap !=null){
                tfPic = new SimpleImageViewEntry(getString(R.string.task_feedback_pic),
                        bitmap,"0",taskFeedback.getPicaPath(),this);
            }else{
                
                tfPic = new SimpleImageViewEntry(getString(R.string.task_feedback_pic),
                        null,"0",null,this);
                tfPic.setValueResourceId(R.drawable.w_common_lose_photo);
            }
        }

        
        entryList.add(tfPic);

        // The adapter is built only after the list is complete, so it receives all five rows at
        // once.
        mSelfControlInfoAdapter = new SelfControlInfoAdapter(this);
        mSelfControlInfoAdapter.setList(entryList);
        mListView.setAdapter(mSelfControlInfoAdapter);
    }

    @Override
    public void setListeners() {
        mTitleView.setRightImageOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
                // Overriding the transition right after onBackPressed makes the close use the back
                // animation pair instead of the default one.
                overridePendingTransition(keyCodeBackInAnim, keyCodeBackOutAnim);
            }
        });
        

    }


    public void onRefresh(){
    	super.onRefresh();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // context is assigned before super.onCreate, so anything reached from the base class's
        // onCreate already sees it set.
        context = this;
        super.onCreate(savedInstanceState);
        
    }

    @Override
    public void setKeyCodeBackAnim() {
        // The screen underneath holds still while this one leaves with the bottom-out animation.
        keyCodeBackInAnim = R.anim.w_hold;
        keyCodeBackOutAnim = R.anim.w_activity_bottom_out;
    }
}
