/*
 * Lets the user edit their own nickname inside one group and returns the trimmed text to the
 * caller under RESULT_KEY with RESULT_OK. onCreate reads the group id from the DATA_KEY extra,
 * initView loads the current nickname from ImData, and setListeners registers a group listener
 * that onDestroy removes. Three listener events (a full group query, a member query for this
 * group, and a nickname change of the signed-in user in this group) post the fresh nickname to
 * NickNameHandler, which refreshes both the stored value and the field.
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

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppGroupManagerListener;
import com.ralreno.oncon.app.im.data.ImCoreManager;

import java.util.ArrayList;

import unnamed.UserSession;
import unnamed.NetworkUtil;

public class IMGroupChangeNickNameActivity extends BaseActivity {

    public static final String RESULT_KEY = "result";

    public static final String DATA_KEY = "data";

    private static final int MSG_UPDATE_NICKNAME = 1;

    private EditText nameEditText;

    private String groupId = null;

    /**
     * Last known nickname; Save compares the input against it. NickNameHandler replaces it along
     * with the field text.
     */
    private String nickName;
    private SIXmppGroupManagerListener groupListener;
    /**
     * Built during construction, so nickname updates from listener callbacks are applied on the
     * main thread.
     */
    private NickNameHandler handler = new NickNameHandler();
    ImageView cancelView;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.common_title_TV_left) {
            finish();
        } else if (id == R.id.common_title_TV_right) {
            if (!NetworkUtil.isNetworkConnected(IMGroupChangeNickNameActivity.this)) {
                toastToMessage(R.string.im_warning_network_check2);
                return;
            }
            String userName = nameEditText.getText().toString().trim();    //返回去掉首尾空格的字符串。
            // Unlike the group-name screen there is no empty check, so a blank nickname can be
            // returned. Example: stored "Li" and input " Li " trims to "Li", matches, and only a
            // toast is shown.
            if (nickName.equals(userName)) {
                toastToMessage(getString(R.string.app_im_group_setting_nickname_in_group) + getString(R.string.app_im_group_setting_nickname_in_group_not_change));
                return;
            }

            // Only the nickname text is returned; the caller gets no group id in the result.
            Intent intent = new Intent();
            intent.putExtra(RESULT_KEY, userName);
            setResult(RESULT_OK, intent);
            finish();
        } else if (id == R.id.cancel) {
            // Clearing fires afterTextChanged, which hides the clear button.
            nameEditText.setText("");
        }
    }


    private void initView() {
        // A missing group, including for groupId "", leaves the nickname as "".
        SIXmppGroupInfo group = com.ralreno.oncon.app.im.data.ImData.getInstance().getGroup(groupId);

        setContentView(R.layout.app_im_group_changenickname);
        nameEditText = (EditText) findViewById(R.id.name);
        cancelView = (ImageView) findViewById(R.id.cancel);
        if (group == null) {
            nickName = "";
        } else {
            nickName = group.getMyNickName();
        }
        // Attached before the setText below so the clear button's visibility matches the starting
        // nickname.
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

        nameEditText.setText(nickName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // groupId falls back to "" so the equals calls in the listener have a non-null receiver.
        if (bundle != null) {
            groupId = bundle.getString(DATA_KEY);
        }
        if (groupId == null) {
            groupId = "";
        }
        initView();
        setListeners();

    }

    /**
     * Each message carries the new nickname in obj.
     */
    private class NickNameHandler extends Handler {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_NICKNAME:
                    // Storing the value too means a later Save compares against the refreshed
                    // nickname, not the one loaded in initView.
                    nickName = (String) msg.obj;
                    nameEditText.setText(nickName);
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
                // Rereads this group's nickname from ImData on any full group query, whatever
                // groups it covered.
                SIXmppGroupInfo group = com.ralreno.oncon.app.im.data.ImData.getInstance().getGroup(groupId);
                String nickName;
                if (group == null) {
                    nickName = "";
                } else {
                    nickName = group.getMyNickName();
                }
                handler.obtainMessage(MSG_UPDATE_NICKNAME, nickName).sendToTarget();
            }

            @Override
            public void joinMember(final String group_id, ArrayList<String> arrayList) {
            }

            @Override
            public void leaveGroup(String group_id, String memberId) {
                // Any member leaving this group closes the screen; memberId is not checked.
                if (group_id != null && groupId.equals(group_id)) {
                    finish();
                }

            }

            @Override
            public void removeMember(String group_id, String memberId) {

            }

            @Override
            public void updGroupName(String group_id, String groupName) {

            }

            @Override
            public void updMemberNickname(String group_id, String memberId, String memberNickName) {
                // TextUtils.equals tolerates null on either side. Only a change to the signed-in
                // user's nickname in this group updates the field.
                if (TextUtils.equals(groupId, group_id)
                        && TextUtils.equals(memberId, UserSession.getInstance().getUsername())) {
                    handler.obtainMessage(MSG_UPDATE_NICKNAME, memberNickName).sendToTarget();
                }
            }

            @Override
            public void joinNewGroup(SIXmppGroupInfo group) {
            }

            @Override
            public void queryMember(String group_id) {
                // Rereads from ImData only when the queried group is this one.
                if (TextUtils.equals(groupId, group_id)) {
                    SIXmppGroupInfo group = com.ralreno.oncon.app.im.data.ImData.getInstance().getGroup(groupId);
                    String nickName;
                    if (group == null) {
                        nickName = "";
                    } else {
                        nickName = group.getMyNickName();
                    }
                    handler.obtainMessage(MSG_UPDATE_NICKNAME, nickName).sendToTarget();
                }
            }

            @Override
            public void updRoleType(String groupId, String memberId, SIXmppGroupInfo.RoleType roleType) {

            }
        };
        ImCoreManager.getInstance().getGroupChatManager().addGroupManagerListener(groupListener);
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops further callbacks into this finished activity.
        ImCoreManager.getInstance().getGroupChatManager().removeGroupManagerListener(
                groupListener);
        super.onDestroy();
    }

}
