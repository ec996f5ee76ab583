/*
 * Displays a single task feedback record for the fee screen as read-only rows, using its own
 * layout and view ids. setValues fetches the record through TaskListAbility using the
 * TASK_FEEDBACK_ID extra, builds one entry each for customer name, status, content, submit time
 * and picture, and hands the finished list to a SelfControlInfoAdapter bound to mListView. Because
 * setValues uses mListView, initViews has to run first. The right title image closes the screen
 * with the back animations set in setKeyCodeBackAnim.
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

public class TaskFeedbackOfFeeActivity extends BaseActivity{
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
    SimpleTextViewEntry tffCustName;
    /**状态*/
    SimpleTextViewEntry tffStatus;
    /**详细信息*/
    SimpleTextViewEntry tffInfo;
    /**提交时间*/
    SimpleTextViewEntry tffTime;
    /**附件图片*/
    SimpleImageViewEntry tffPic;
    
    @Override
    public void initViews() {
        mTitleView = (TitleView) findViewById(R.id.tff_tv);
        
        mListView = (SelfControlInfoListView) findViewById(R.id.tff_lv);
    }

    @Override
    public void initContentView() {
        setContentView(R.layout.w_task_feedback_fee);
    }

    @Override
    public void initAbility() {
        mAbility = new TaskListAbility(this);
    }

    @Override
    public void setValues() {
        entryList = new ArrayList<BaseSelfControlInfoEntry>();
        // With no TASK_FEEDBACK_ID extra the id is 0, and the lookup is still made with it.
        taskFeedId = getIntent().getIntExtra("TASK_FEEDBACK_ID", 0);
        TaskFeedback taskFeedback = ((TaskListAbility)mAbility).findTaskFeedback4QueryById(taskFeedId);
        // A blank TaskFeedback replaces a missing record, so the rows below are always created and
        // show defaults rather than failing on a null record.
        if(taskFeedback == null){
            taskFeedback = new TaskFeedback();
        }
        
        tffCustName = new SimpleTextViewEntry(getString(R.string.cust_name),
                StringUtil.repNull(taskFeedback.getCustName()),this);
        entryList.add(tffCustName);

        // For example, a status of "1" shows the normal label, while "2" or null shows the
        // abnormal label.
        tffStatus = new SimpleTextViewEntry(getString(R.string.task_feedback_status),
                ("1".equalsIgnoreCase(taskFeedback.getAck_stautus())) ? getString(R.string.task_feedback_status_normal) : getString(R.string.task_feedback_status_unormal),this);
        entryList.add(tffStatus);
        
        tffInfo = new SimpleTextViewEntry(getString(R.string.task_feedback_info),
                StringUtil.repNull(taskFeedback.getAck_content()),this);
        entryList.add(tffInfo);
        
        tffTime = new SimpleTextViewEntry(getString(R.string.task_feedback_time),
                StringUtil.repNull(taskFeedback.getAck_time()),this);
        entryList.add(tffTime);
        
        // An empty path yields an image row with no bitmap; a readable path yields the bitmap plus
        // the path; an unreadable path yields no bitmap and the lost-photo drawable as the shown
        // image.
        if(StringUtil.isNull(taskFeedback.getPicaPath())){
            tffPic = new SimpleImageViewEntry(getString(R.string.task_feedback_pic),
                    null,"0",null,this);
        }else{
            Bitmap bitmap =  ImageUtil.loadFromPath(taskFeedback.getPicaPath(), 50);
            if(bitmap !=null){
                tffPic = new SimpleImageViewEntry(getString(R.string.task_feedback_pic),
                        bitmap,"0",taskFeedback.getPicaPath(),this);
            }else{
                
                tffPic = new SimpleImageViewEntry(getString(R.string.task_feedback_pic),
                        null,"0",null,this);
                tffPic.setValueResourceId(R.drawable.w_common_lose_photo);
            }
        }

        
        entryList.add(tffPic);

        // All rows are already in entryList here, so the adapter is given the full list in one
        // call.
        mSelfControlInfoAdapter = new SelfControlInfoAdapter(this);
        mSelfControlInfoAdapter.setList(entryList);
        mListView.setAdapter(mSelfControlInfoAdapter);
    }

    @Override
    public void setListeners() {
        mTitleView.setRightImageOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
                // Applied immediately after onBackPressed so the closing transition is the back
                // pair rather than the system default.
                overridePendingTransition(keyCodeBackInAnim, keyCodeBackOutAnim);
            }
        });
        

    }


    public void onRefresh(){
        super.onRefresh();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set ahead of super.onCreate so code reached from the base class's onCreate finds context
        // already filled.
        context = this;
        super.onCreate(savedInstanceState);
        
    }

    @Override
    public void setKeyCodeBackAnim() {
        // The underlying screen stays put while this one slides away toward the bottom.
        keyCodeBackInAnim = R.anim.w_hold;
        keyCodeBackOutAnim = R.anim.w_activity_bottom_out;
    }
}
