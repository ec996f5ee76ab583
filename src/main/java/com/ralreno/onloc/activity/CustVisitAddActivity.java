package com.ralreno.onloc.activity;

import com.ralreno.oncon.R;
import com.ralreno.onloc.net.http.NetInterface;
import com.ralreno.onloc.net.http.NetInterfaceStatusDataStruct;

import org.json.JSONObject;

/**
 * 新增客户拜访：客户名称、职务、拜访记录，作为类型 2（客户拜访）的反馈提交
 */
public class CustVisitAddActivity extends BaseFormActivity {

    @Override
    public void setValues() {
        mTitleView.setTitle(getString(R.string.cust_visit_add));
        addField("custName", getString(R.string.cust_name), "");
        addField("custPost", getString(R.string.cust_post), "");
        addField("ack_content", getString(R.string.cust_visit_record), "");
    }

    @Override
    protected NetInterfaceStatusDataStruct submit(NetInterface netInterface) {
        JSONObject feedback = fieldValues();
        try {
            feedback.put("type", 2);
        } catch (Exception e) {
            com.ralreno.core.util.Log.error(e);
        }
        return netInterface.missionFeedbackPost(feedback);
    }
}
