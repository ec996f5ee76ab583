package com.ralreno.oncon.app.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.core.im.manager.GroupManager;
import com.ralreno.oncon.app.im.data.ExtendedGroupInfo;
import com.ralreno.oncon.app.im.data.ImData;

import unnamed.ApiResult;

/**
 * 群设置："onconid" 为群号。列出群成员、群名称、我在本群的昵称，并可退出群。
 */
public class IMGroupSettingActivity extends BaseActivity {

    private String groupId;
    private LinearLayout content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupId = getIntent().getStringExtra("onconid");
        ExtendedGroupInfo groupInfo = TextUtils.isEmpty(groupId) ? null : ImData.getInstance().getGroup(groupId);
        if (groupInfo == null) {
            finish();
            return;
        }
        ScrollView scroll = new ScrollView(this);
        content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(content);
        setContentView(scroll);

        addEntry(getString(R.string.app_search_main_param_groupmember) + " (" + groupInfo.getCount() + ")",
                new Intent(this, IMGroupMemberListActivity.class).putExtra("groupId", groupId));
        addEntry(getString(R.string.im_groupname) + "  " + groupInfo.getDisplayName(),
                new Intent(this, IMGroupChangeNameActivity.class).putExtra(IMGroupChangeNameActivity.DATA_KEY, groupId));
        addEntry(getString(R.string.app_im_group_setting_nickname_in_group),
                new Intent(this, IMGroupChangeNickNameActivity.class).putExtra(IMGroupChangeNickNameActivity.DATA_KEY, groupId));
        TextView exit = addEntry(getString(R.string.exit), null);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leaveGroup(groupInfo.getDisplayName());
            }
        });
    }

    private TextView addEntry(String text, final Intent intent) {
        TextView entry = new TextView(this);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        entry.setPadding(pad, pad, pad, pad);
        entry.setText(text);
        if (intent != null) {
            entry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(intent);
                }
            });
        }
        content.addView(entry);
        return entry;
    }

    /** 退出群；成功后群组监听会关闭群聊页面 */
    private void leaveGroup(final String groupName) {
        showProgressDialog(R.string.wait, true);
        new Thread() {
            @Override
            public void run() {
                final ApiResult result = GroupManager.getInstance().leaveGroup(groupId, groupName);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressDialog();
                        if (result.isSuccess()) {
                            finish();
                        } else {
                            toastToMessage(result.getMessage());
                        }
                    }
                });
            }
        }.start();
    }
}
