/*
 * Lets a group owner create or edit the group announcement passed in the launching Intent under
 * "data", then saves it through GroupAnnounceManager and hands the saved object back as the
 * activity result. onCreate picks the layout from whether the current user owns the group. Owners
 * get an editable AnnounceView whose post button turns on only when the text differs from the
 * original content. Other users get a member layout whose post view only shows a no-permission
 * toast. postAnnounce asks for confirmation, saves, and on success sets RESULT_OK and finishes;
 * back and the left title button both go through confirmExit.
 */
package com.ralreno.oncon.app.im.group.announce;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.widget.TitleView;

import unnamed.ApiResult;
import unnamed.ResultCallback;
import unnamed.UserSession;

/**
 * 创建群公告或者编辑公告
 *
 * Activity 接受的Intent中取出需要编辑的announce信息
 */
public class AnnounceEditActivity extends BaseActivity {

    TitleView titleView;
    TextView postView;
    AnnounceView announceView; // 公告显示的组件，这里主要用于显示编辑表单
    /**
     * Created in onCreate and also handed to AnnounceView, so the view's own actions use the same
     * manager.
     */
    GroupAnnounceManager controller;
    /**
     * postAnnounce changes this object in place (content, operator, pid), and the same object is
     * returned under "data" after a successful save.
     */
    GroupAnnounce announce; // 公告数据
    // 保存原始的数据，供比较内容及发布失败时恢复id
    String originalId,originalContent;

    /**
     * Only owners get the discard prompt, because only their layout holds editable content; other
     * users leave at once. The prompt is shown even when the text is unchanged.
     */
    private void confirmExit() {
        if(ImData.getInstance().getGroup(announce.groupId).isOwner(UserSession.getInstance().getUsername())) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.app_im_group_announce_post_cancel_msg)
                    .setNegativeButton(R.string.app_im_group_announce_post_cancel_msg_exit,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dlg, int i) {
                                    dlg.dismiss();
                                    // Calls the superclass directly: calling onBackPressed here
                                    // would go back through the override into confirmExit and show
                                    // the dialog again.
                                    AnnounceEditActivity.super.onBackPressed();
                                }
                            })
                    .setPositiveButton(R.string.app_im_group_announce_post_cancel_msg_continue,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dlg, int i) {
                                    dlg.dismiss();
                                }
                            })
                    .show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    /**
     * Used by both layouts, so the right title button looks the same whether or not the user may
     * post.
     */
    private void applyTitleButtonStyle() {
        titleView.rightButton.setBackgroundResource(R.drawable.common_title_btn_bg);
        titleView.rightButton.setTextColor(getResources().getColorStateList(R.color.common_title_btn_textcolor));
    }

    /**
     * 发布按钮的点击事件，根据公告是否已存在弹出不同的确认窗口
     */
    private void postAnnounce() {
        // An empty text is rejected with a toast before announce is touched, so nothing is changed
        // or sent for blank input.
        String newContent = announceView.contentView.getText().toString();

        if(TextUtils.isEmpty(newContent)) {
            toastToMessage(R.string.app_im_group_announce_please_input_content);
            return;
        }

        // Read before any change to announce; an empty pid means the announce has never been
        // published, the same test onCreate uses for the title.
        final boolean useCreatePrompt = TextUtils.isEmpty(announce.pid);
        // Content and operator are written before the dialog, so they stay on announce even if the
        // user cancels.
        announce.content = newContent;
        announce.operator = UserSession.getInstance().getUsername();

        // 没有id表示新建公告
        if (useCreatePrompt) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.app_im_group_announce_add_post_alert_msg)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .setPositiveButton(R.string.app_im_group_announce_post_alert_post, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // On failure the activity stays open with the edited text, so the user
                            // can press post again.
                            controller.saveAnnouncement(announce, new ResultCallback() {
                                @Override
                                public void onResult(ApiResult result) {
                                    if(result.isSuccess()) {
                                        // 回传保存的对象
                                        toastToMessage(R.string.app_im_group_announce_post_success);
                                        // The "data" key and RESULT_OK match what
                                        // AnnounceViewActivity reads in onActivityResult to rebind
                                        // its view.
                                        Intent intent = new Intent();
                                        intent.putExtra("data", announce);
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    }
                                    else {
                                        toastToMessage(R.string.app_im_group_announce_post_fail);
                                    }
                                }
                            });
                        }
                    })
                    .show();
        } else {
            // A published announce gets two save choices: the negative button clears pid before
            // saving, and the positive button keeps the existing pid.
            new AlertDialog.Builder(this)
                    .setMessage(R.string.app_im_group_announce_edit_post_alert_msg)
                    .setNegativeButton(R.string.app_im_group_announce_post_alert_noti, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // With pid cleared, the announce is saved as if it had no id. If the
                            // save fails, pid is set back from originalId, so a retry with either
                            // button starts from the published id again.
                            announce.pid = "";
                            controller.saveAnnouncement(announce, new ResultCallback() {
                                @Override
                                public void onResult(ApiResult result) {
                                    if(result.isSuccess()) {
                                        // 回传保存的对象
                                        toastToMessage(R.string.app_im_group_announce_post_success);
                                        Intent intent = new Intent();
                                        intent.putExtra("data", announce);
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    }
                                    else {
                                        // id 重置为修改前的ID
                                        announce.pid = originalId;
                                        toastToMessage(R.string.app_im_group_announce_post_fail);
                                    }
                                }
                            });
                        }
                    })
                    .setPositiveButton(R.string.app_im_group_announce_post_alert_upd, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // pid is left as it is, so the announce is saved under its existing id
                            // and nothing needs restoring on failure.
                            controller.saveAnnouncement(announce, new ResultCallback() {
                                @Override
                                public void onResult(ApiResult result) {
                                    if(result.isSuccess()) {
                                        // 回传保存的对象
                                        toastToMessage(R.string.app_im_group_announce_post_success);
                                        Intent intent = new Intent();
                                        intent.putExtra("data", announce);
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    }
                                    else {
                                        toastToMessage(R.string.app_im_group_announce_post_fail);
                                    }
                                }
                            });
                        }
                    })
                    .show();
        }
    }

    /**
     * super.onClick runs first for the base class's own handling. The left title button then gets
     * the same exit prompt as the back key, and the right one posts.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        final int vid = v.getId();
        if(vid == R.id.common_title_TV_left) {
            confirmExit();
        }else if(vid == R.id.common_title_TV_right) {
            postAnnounce();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the "data" extra there is nothing to edit, so the activity finishes before any
        // layout is set.
        if(!getIntent().hasExtra("data")) {
            finish();
            return;
        }
        controller = new GroupAnnounceManager(this);
        // 获取参数
        announce = (GroupAnnounce) getIntent().getSerializableExtra("data");
        // Originals are captured before any editing: originalContent decides when posting is
        // enabled, and originalId restores pid after a failed save.
        originalContent = announce.content;
        originalId = announce.pid;

        // Same owner check as confirmExit, so the layout and the exit prompt always agree.
        if(ImData.getInstance().getGroup(announce.groupId).isOwner(UserSession.getInstance().getUsername())) {
            // 有发布权限的用户编辑
            setContentView(R.layout.app_im_group_announce_edit);

            titleView = (TitleView) findViewById(R.id.title);
            announceView = (AnnounceView) findViewById(R.id.announce);
            announceView.setController(controller);

            boolean editCreation = TextUtils.isEmpty(announce.pid);
            titleView.setTitle(getString(editCreation ? R.string.app_im_group_announce : R.string.app_im_group_announce_edit));
            applyTitleButtonStyle();
            // 控制按钮的开启
            titleView.rightButton.setEnabled(false);
            // canEdit and hideActions are both true: a published announce shows its content
            // enabled without edit or delete buttons, and a new one shows only the enabled content
            // field.
            announceView.bindAnnounce(announce, true, true);

            announceView.contentView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // TextUtils.equals compares characters. For example, original "abc" typed to
                    // "abcd" enables the button, and deleting back to "abc" disables it again.
                    titleView.rightButton.setEnabled(!TextUtils.equals(originalContent, editable));
                }
            });
        } else {
            // Non-owners get the member layout; its right title button stays disabled, and
            // postView only explains the missing permission.
            setContentView(R.layout.app_im_group_announce_edit_member);
            titleView = (TitleView) findViewById(R.id.title);
            applyTitleButtonStyle();
            // 控制按钮的开启
            titleView.rightButton.setEnabled(false);

            postView = (TextView) findViewById(R.id.post);
            postView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toastToMessage(R.string.app_im_group_announce_post_no_permision);
                }
            });
        }
    }
}
