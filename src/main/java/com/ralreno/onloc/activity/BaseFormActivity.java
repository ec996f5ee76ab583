package com.ralreno.onloc.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.onloc.common.util.StringUtil;
import com.ralreno.onloc.net.http.NetInterface;
import com.ralreno.onloc.net.http.NetInterfaceStatusDataStruct;
import com.ralreno.onloc.widget.TitleView;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 易位的填写页（新增拜访、费用反馈、客户资料）：一列“名称 + 输入框”，提交时在后台线程发给服务端，
 * 成功后关闭页面，失败时提示服务端的说明。
 */
public abstract class BaseFormActivity extends BaseActivity {
    protected TitleView mTitleView;
    private LinearLayout fieldsLayout;
    protected final ArrayList<String> fieldKeys = new ArrayList<String>();
    protected final ArrayList<EditText> fieldEdits = new ArrayList<EditText>();

    /** 把填写的内容发给服务端 */
    protected abstract NetInterfaceStatusDataStruct submit(NetInterface netInterface);

    @Override
    public void initContentView() {
        setContentView(R.layout.w_onloc_form);
    }

    @Override
    public void initAbility() {
    }

    @Override
    public void initViews() {
        mTitleView = (TitleView) findViewById(R.id.form_tv);
        fieldsLayout = (LinearLayout) findViewById(R.id.form_fields);
    }

    /** 加一项：key 为提交时的名称，label 为显示的名称 */
    protected void addField(String key, String label, String value) {
        TextView labelView = new TextView(this);
        labelView.setText(label + "：");
        EditText edit = new EditText(this);
        edit.setHint(label);
        edit.setText(value);
        fieldsLayout.addView(labelView);
        fieldsLayout.addView(edit);
        fieldKeys.add(key);
        fieldEdits.add(edit);
    }

    /** 各项的填写内容 */
    protected JSONObject fieldValues() {
        JSONObject values = new JSONObject();
        try {
            for (int i = 0; i < fieldKeys.size(); i++) {
                values.put(fieldKeys.get(i), fieldEdits.get(i).getText().toString().trim());
            }
        } catch (Exception e) {
            com.ralreno.core.util.Log.error(e);
        }
        return values;
    }

    @Override
    public void setListeners() {
        mTitleView.setRightImageOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                overridePendingTransition(keyCodeBackInAnim, keyCodeBackOutAnim);
            }
        });
        findViewById(R.id.form_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDialog(R.string.loading_wait, false);
                new Thread() {
                    @Override
                    public void run() {
                        if (netInterface == null) {
                            netInterface = new NetInterface(BaseFormActivity.this);
                        }
                        final NetInterfaceStatusDataStruct result = submit(netInterface);
                        hideProgressDialog();
                        if ("1".equals(result.getStatus())) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    toastToMessage(R.string.onloc_submit_success);
                                    finish();
                                }
                            });
                        } else {
                            String message = StringUtil.repNull(result.getMessage());
                            showInfoDialogInUI(message.length() > 0 ? message : getString(R.string.onloc_submit_fail), null, null);
                        }
                    }
                }.start();
            }
        });
    }

    @Override
    public void setKeyCodeBackAnim() {
        keyCodeBackInAnim = R.anim.w_hold;
        keyCodeBackOutAnim = R.anim.w_activity_bottom_out;
    }
}
