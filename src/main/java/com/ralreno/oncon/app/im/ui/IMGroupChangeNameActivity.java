/*
 * Lets the user edit a group's display name and hands the trimmed new name back to the calling
 * activity under RESULT_KEY with RESULT_OK; the rename itself is not applied here. onCreate reads
 * the group id from the DATA_KEY extra, initView loads the current name from ImData into the text
 * field, and setListeners registers a group listener that onDestroy removes again. Renames pushed
 * by that listener reach the field through NameHandler, and a leave event for this group closes
 * the screen.
 */
package com.ralreno.oncon.app.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppGroupManagerListener;
import com.ralreno.oncon.app.im.data.ExtendedGroupInfo;
import com.ralreno.oncon.app.im.data.ImCoreManager;

import java.util.ArrayList;

import unnamed.NetworkUtil;

public class IMGroupChangeNameActivity extends BaseActivity {

    public static final String RESULT_KEY = "result";

    public static final String DATA_KEY = "data";

    private static final int MSG_UPDATE_NAME = 1;

    private EditText nameEditText;

    private String groupId = null;

    /**
     * Name shown when the screen opened, never null because initView falls back to "". NameHandler
     * does not update it, so a pushed rename changes only the field text and Save still compares
     * against this value.
     */
    private String groupName;
    private SIXmppGroupManagerListener groupListener;
    /**
     * Created while the activity is constructed, so its messages are handled on the main thread,
     * where the EditText may be changed.
     */
    private NameHandler handler = new NameHandler();
    ImageView cancelView;
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.common_title_TV_left) {
            finish();
        } else if (id == R.id.common_title_TV_right) {
            // Checks run in order: network, then empty input, then unchanged name. The first that
            // fails shows a toast and keeps the screen open without a result.
            if (!NetworkUtil.isNetworkConnected(IMGroupChangeNameActivity.this)) {
                toastToMessage(R.string.im_warning_network_check2);
                return;
            }
            String input = nameEditText.getText().toString().trim();
            if (StringUtils.isEmpty((input))) {
                toastToMessage(
                        getString(R.string.please_enter) + getString(R.string.im_groupname));
                return;
            }
            // Example: current name "Team A" and input "  Team A  " trims to "Team A", matches,
            // and no result is returned.
            if (groupName.equals(input)) {
                toastToMessage(R.string.im_group_name_not_change);
                return;
            }

            // Only the new name goes into the result; the group id is not added to it.
            Intent intent = new Intent();
            intent.putExtra(RESULT_KEY, input);
            setResult(RESULT_OK, intent);
            finish();
        } else if (id == R.id.cancel) {
            // Clearing the text fires afterTextChanged, which then hides this clear button.
            nameEditText.setText("");
        }
    }

    private void initView() {
        // The group is looked up before the layout is set; an id of "" or an unknown id gives
        // null, and the field then starts empty.
        ExtendedGroupInfo group = com.ralreno.oncon.app.im.data.ImData.getInstance().getGroup(groupId);
        setContentView(R.layout.app_im_changename);
        nameEditText = (EditText) findViewById(R.id.name);
        cancelView = (ImageView) findViewById(R.id.cancel);
        if (group != null && group.getDisplayName() != null) {
            groupName = group.getDisplayName();
        } else {
            groupName = "";
        }
        // The watcher is attached before the setText below, so the clear button's visibility
        // already matches the initial name.
        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(TextUtils.isEmpty(s)){
                    cancelView.setVisibility(View.GONE);
                }else {
                    cancelView.setVisibility(View.VISIBLE);
                }
            }
        });
        nameEditText.setText(groupName);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // groupId falls back to "" so the groupId.equals calls in the listener never run on null.
        if (bundle != null) {
            groupId = bundle.getString(DATA_KEY);
        }
        if (groupId == null) {
            groupId = "";
        }
        // initView runs before setListeners so nameEditText exists by the time any listener
        // callback posts to the handler.
        initView();
        setListeners();

    }


    private class NameHandler extends Handler {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_NAME:
                    nameEditText.setText((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    }

    private void setListeners() {
        groupListener = new SIXmppGroupManagerListener() {
            @Override
            public void queryAllGroups() {
            }

            @Override
            public void joinMember(final String group_id, ArrayList<String> arrayList) {
            }

            @Override
            public void leaveGroup(String group_id, String memberId) {
                // Closes the screen when any member leaves this group; memberId is not checked.
                if (group_id != null && groupId.equals(group_id)) {
                    finish();
                }
            }

            @Override
            public void removeMember(String group_id, String memberId) {
            }

            @Override
            public void updGroupName(String group_id, String groupName) {
                // Events for other groups are ignored. The new name is passed through the handler
                // so the EditText is changed on the main thread.
                if (group_id == null || !groupId.equals(group_id)) {
                    return;
                }
                Message msg = new Message();
                msg.what = MSG_UPDATE_NAME;
                msg.obj = groupName;
                handler.sendMessage(msg);
            }

            @Override
            public void updMemberNickname(String group_id, String memberId, String memberNickName) {
            }

            @Override
            public void joinNewGroup(SIXmppGroupInfo group) {
            }

            @Override
            public void queryMember(String group_id) {
            }

            @Override
            public void updRoleType(String groupId, String memberId, SIXmppGroupInfo.RoleType roleType) {

            }
        };
        ImCoreManager.getInstance().getGroupChatManager().addGroupManagerListener(groupListener);
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops the group manager from calling back into this finished activity.
        ImCoreManager.getInstance().getGroupChatManager().removeGroupManagerListener(
                groupListener);
        super.onDestroy();
    }

}
