package com.ralreno.onloc.activity;

import com.ralreno.oncon.R;
import com.ralreno.onloc.common.util.StringUtil;
import com.ralreno.onloc.net.http.NetInterface;
import com.ralreno.onloc.net.http.NetInterfaceStatusDataStruct;

import org.json.JSONObject;

/**
 * 费用任务的反馈：反馈内容与费用，作为该任务（TASK_ID、TASK_NUMBER）类型 1 的反馈提交
 */
public class TaskInfoOfFeeAddActivity extends BaseFormActivity {
    private int taskId;
    private String taskNumber;

    @Override
    public void setValues() {
        taskId = getIntent().getIntExtra("TASK_ID", 0);
        taskNumber = StringUtil.repNull(getIntent().getStringExtra("TASK_NUMBER"));
        mTitleView.setTitle(getString(R.string.task_fee_add));
        addField("ack_content", getString(R.string.task_feedback_info), "");
        addField("fee", getString(R.string.task_fee), "");
    }

    @Override
    protected NetInterfaceStatusDataStruct submit(NetInterface netInterface) {
        JSONObject feedback = fieldValues();
        try {
            feedback.put("type", 1);
            feedback.put("taskId", taskId);
            feedback.put("taskNumber", taskNumber);
        } catch (Exception e) {
            com.ralreno.core.util.Log.error(e);
        }
        return netInterface.missionFeedbackPost(feedback);
    }
}
