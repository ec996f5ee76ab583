/*
 * Shows one group announcement taken from the launching Intent's "data" extra. Owners see the edit
 * and delete buttons; other users see a memo explaining they lack edit permission. When an edit
 * that returns with request code 1001 and RESULT_OK comes back, the returned announce replaces the
 * shown one and the view is bound again. On creation it also reports the group conversation's
 * announcement as read, if that conversation has one.
 */
package com.ralreno.oncon.app.im.group.announce;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.app.im.data.ChatConversation;
import com.ralreno.oncon.app.im.data.ImData;

import unnamed.UserSession;

/**
 * 群公告查看
 */
public class AnnounceViewActivity extends BaseActivity {
    GroupAnnounceManager controller;
    TextView editPermissionMemo; // 无编辑权限时显示的提示
    AnnounceView announceView; // 公告显示的组件
    GroupAnnounce announce;

    /**
     * 当前用户是否有公告编辑权限
     */
    private boolean canEdit() {
        // Same owner check as AnnounceEditActivity, so the buttons shown here match what the
        // editor allows.
        return ImData.getInstance().getGroup(announce.groupId).isOwner(UserSession.getInstance().getUsername());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1001 with RESULT_OK rebinds the view; any other result is ignored. The
        // returned data carries "data" as set by AnnounceEditActivity.
        if(resultCode == RESULT_OK && requestCode == 1001) {
            GroupAnnounce updated = (GroupAnnounce) data.getSerializableExtra("data");
            announce = updated;
            // canEdit is checked again and hideActions is false, so the owner's edit and delete
            // buttons show again on the updated announce.
            announceView.bindAnnounce(announce, canEdit(), false);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        final int vid = v.getId();
        if(vid == R.id.common_title_TV_left){
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_im_group_announce_view);
        // The layout is set before this check, so a missing extra still finishes the activity
        // without binding anything.
        if(!getIntent().hasExtra("data")) {
            finish();
            return;
        }

        controller = new GroupAnnounceManager(this);
        // 获取参数
        announce = (GroupAnnounce) getIntent().getSerializableExtra("data");

        announceView = (AnnounceView) findViewById(R.id.announce);
        announceView.setController(controller);
        editPermissionMemo = (TextView) findViewById(R.id.edit_permission_memo);
        boolean editable = canEdit();
        announceView.bindAnnounce(announce, editable, false);
        // The permission memo is visible only when the edit and delete buttons are not offered.
        editPermissionMemo.setVisibility(editable ? View.GONE : View.VISIBLE);

        // 会话中存在公告时上报已读
        ChatConversation chatConversation =
                ImData.getInstance().getThreads().get(announce.groupId);
        // The read report uses the conversation's own announcement, not the one passed in, and is
        // skipped when the group has no conversation or the conversation has no announcement.
        if(chatConversation != null && chatConversation.announcement != null) {
            controller.reportRead(chatConversation.announcement);
        }
    }
}
