/*
 * Builds the group settings screen in code as a vertical list of text rows, rebuilt from the group
 * ImData currently holds each time the screen resumes and after each server request. Rows either
 * open another screen for a result or run a request directly. Results from the name, nickname and
 * member-pick screens arrive in onActivityResult and go out through send(). send() runs a Request
 * on a new thread with the wait dialog shown, then on the UI thread toasts any failure text and
 * rebuilds the rows; the rebuild closes the screen once the group is no longer in ImData.
 */
package com.ralreno.oncon.app.im.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.core.im.manager.GroupManager;
import com.ralreno.oncon.app.im.data.ExtendedGroupInfo;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.group.announce.GroupAnnounceManager;
import com.ralreno.oncon.data.AtData;

import unnamed.ApiResult;
import unnamed.UserSession;

/**
 * 群设置："onconid" 为群号。群成员、群名称、我在本群的昵称、群公告、群二维码，群主和管理员另有设置管理员、
 * 会议主持人和解散群，最后是退出群。改名和昵称由各自页面返回后提交到服务器。
 */
public class IMGroupSettingActivity extends BaseActivity {

    /**
     * Rows started with request code 0 match neither of these codes, so their results change
     * nothing here.
     */
    private static final int REQUEST_NAME = 1;
    private static final int REQUEST_NICKNAME = 2;

    private String groupId;
    private LinearLayout content;
    /**
     * Created in onCreate and used only by the announcement row.
     */
    private GroupAnnounceManager announceManager;

    /** A request to the server, run off the main thread: null when it succeeded, else what to tell the user. */
    private interface Request {
        String run();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupId = getIntent().getStringExtra("onconid");
        // Finishing here leaves content null, which onResume checks before building any rows.
        if (TextUtils.isEmpty(groupId) || ImData.getInstance().getGroup(groupId) == null) {
            finish();
            return;
        }
        ScrollView scroll = new ScrollView(this);
        content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(content);
        setContentView(scroll);
        announceManager = new GroupAnnounceManager(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Guards the case where onCreate finished early and built no layout.
        if (content != null) {
            showEntries();
        }
    }

    /** The rows, from the group as it now stands; a group that is gone closes the screen. */
    private void showEntries() {
        // Looked up again on every rebuild, so names, counts and ownership reflect the latest
        // data.
        final ExtendedGroupInfo groupInfo = ImData.getInstance().getGroup(groupId);
        if (groupInfo == null) {
            finish();
            return;
        }
        // Clears the old rows; without this, each resume or request would append a second copy of
        // every row.
        content.removeAllViews();
        addEntry(getString(R.string.app_search_main_param_groupmember) + " (" + groupInfo.getCount() + ")",
                new Intent(this, IMGroupMoreMemActivity.class).putExtra("groupId", groupId), 0);
        addEntry(getString(R.string.im_groupname) + "  " + groupInfo.getDisplayName(),
                new Intent(this, IMGroupChangeNameActivity.class).putExtra(IMGroupChangeNameActivity.DATA_KEY, groupId), REQUEST_NAME);
        addEntry(getString(R.string.app_im_group_setting_nickname_in_group) + "  " + groupInfo.getMyNickName(),
                new Intent(this, IMGroupChangeNickNameActivity.class).putExtra(IMGroupChangeNickNameActivity.DATA_KEY, groupId), REQUEST_NICKNAME);
        addEntry(getString(R.string.app_im_group_announce), null, 0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                announceManager.openGroupAnnouncement(groupId);
            }
        });
        addEntry(getString(R.string.group_setting_qrcode),
                new Intent(this, IMGroupQRCodeActivity.class).putExtra("groupId", groupId), 0);
        // Only the owner gets the admin, host and dissolve rows.
        if (groupInfo.isOwner(UserSession.getInstance().getUsername())) {
            addEntry(getString(R.string.group_setting_admins),
                    new Intent(this, IMGroupMemberListActivity.class).putExtra("groupId", groupId), IMGroupMemberListActivity.REQUEST_SELECT);
            addEntry(getString(R.string.group_setting_host),
                    new Intent(this, IMGroupHostSetActivity.class).putExtra("groupId", groupId), 0);
            addEntry(getString(R.string.group_setting_dissolve), null, 0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dissolving needs a confirmation, while the exit row below sends its request
                    // at once.
                    new AlertDialog.Builder(IMGroupSettingActivity.this).setMessage(R.string.group_setting_dissolve_confirm)
                            .setPositiveButton(R.string.confirm, (dialog, which) -> send(() ->
                                    failure(groupInfo.one_key_destroy(groupId, UserSession.getInstance().getUsername()))))
                            .setNegativeButton(R.string.cancel, null).show();
                }
            });
        }
        addEntry(getString(R.string.group_setting_exit), null, 0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(() -> failure(GroupManager.getInstance().leaveGroup(groupId, groupInfo.getDisplayName())));
            }
        });
    }

    /**
     * Rows given no intent get no click listener here; callers attach one to the returned view.
     * Padding is 16 dp, for example 32 px at density 2.0.
     */
    private TextView addEntry(String text, final Intent intent, final int requestCode) {
        TextView entry = new TextView(this);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        entry.setPadding(pad, pad, pad, pad);
        entry.setText(text);
        if (intent != null) {
            entry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(intent, requestCode);
                }
            });
        }
        content.addView(entry);
        return entry;
    }

    /** The new name, my nickname, or the member made an admin (or, if one already, a member again) go to the server. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        final ExtendedGroupInfo groupInfo = ImData.getInstance().getGroup(groupId);
        // A result with no intent, or arriving after the group is gone, is ignored.
        if (groupInfo == null || data == null) {
            return;
        }
        if (requestCode == REQUEST_NAME && resultCode == RESULT_OK) {
            // Only the id and the new subject are set; changeGroupSubject returns a boolean, which
            // is mapped to null on success or to the generic failure text.
            final SIXmppGroupInfo renamed = new SIXmppGroupInfo(groupId, data.getStringExtra(IMGroupChangeNameActivity.RESULT_KEY), null, null);
            send(() -> GroupManager.getInstance().changeGroupSubject(renamed) ? null : getString(R.string.fail));
        } else if (requestCode == REQUEST_NICKNAME && resultCode == RESULT_OK) {
            final String nickname = data.getStringExtra(IMGroupChangeNickNameActivity.RESULT_KEY);
            send(() -> failure(groupInfo.setMyNickName(nickname)));
        } else if (requestCode == IMGroupMemberListActivity.REQUEST_SELECT && data.hasExtra("atData")) {
            final String member = ((AtData) data.getSerializableExtra("atData")).membermobile;
            // Toggles the role: a picked member for whom isOwner is true is sent "member"; anyone
            // else is sent "owner".
            final String role = groupInfo.isOwner(member) ? "member" : "owner";
            // A return value of 0 counts as success; any other number shows the generic failure
            // text.
            send(() -> groupInfo.m1_chatroom_role_set(member, role) == 0 ? null : getString(R.string.fail));
        }
    }

    /**
     * Maps a result to the Request convention: success gives null, a null result gives the generic
     * failure text, and a failure with no message also gives the generic text, otherwise the
     * server's message.
     */
    private String failure(ApiResult result) {
        if (result != null && result.isSuccess()) {
            return null;
        }
        return result == null || TextUtils.isEmpty(result.getMessage()) ? getString(R.string.fail) : result.getMessage();
    }

    /** Runs the request with the wait dialog up, then shows the rows again (or the failure). */
    private void send(final Request request) {
        showProgressDialog(R.string.wait, false);
        new Thread() {
            @Override
            public void run() {
                // Runs on the worker thread, so a Request must not touch views.
                final String failed = request.run();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressDialog();
                        if (failed != null) {
                            toastToMessage(failed);
                        }
                        // Rows are rebuilt after failures as well, from whatever ImData now holds.
                        showEntries();
                    }
                });
            }
        }.start();
    }
}
