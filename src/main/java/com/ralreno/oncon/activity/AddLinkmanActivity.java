/*
 * Edits a friend's remark. onCreate builds the controller, sets the layout, finds the views and
 * then fills the remark from the LinkManFriend in the "data" extra. That order matters: setValues
 * needs remarkEdit from initViews, which needs the layout to be set. The right title button saves
 * through FriendController, and the left one closes without a result.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ralreno.oncon.R;
import com.ralreno.oncon.controller.FriendController;
import com.ralreno.oncon.data.LinkManFriend;
import com.ralreno.oncon.widget.TitleView;

/***
 * 修改好友备注界面. The callers open it with "mode" = "edit" and "data" = the LinkManFriend, for
 * result; the new remark is saved through FriendController and given back as the "remark" extra.
 */
public class AddLinkmanActivity extends BaseActivity {

    TitleView titleView;
    EditText remarkEdit;
    FriendController friendController;
    LinkManFriend friend;

    public void initContentView() {
        setContentView(R.layout.activity_add_linkman);
    }

    public void initController() {
        friendController = new FriendController(this);
    }

    public void initViews() {
        titleView = (TitleView) findViewById(R.id.add_linkman_title);
        remarkEdit = (EditText) findViewById(R.id.add_linkman_remark);
        titleView.setTitle(getString(R.string.edit_remark));
        titleView.setRightValue(getString(R.string.finish));
    }

    public void setValues() {
        friend = (LinkManFriend) getIntent().getSerializableExtra("data");
        remarkEdit.setText(friend.remark);
        // Puts the cursor at the end of the old remark so that typing appends to it.
        remarkEdit.setSelection(remarkEdit.getText().length());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.common_title_TV_left) {
            // No result is set here, so the caller gets RESULT_CANCELED.
            finish();
        } else if (v.getId() == R.id.common_title_TV_right) {
            // Surrounding spaces are dropped, so "  Tom " is saved as "Tom" and an all-space entry
            // as an empty remark.
            final String remark = remarkEdit.getText().toString().trim();
            friendController.updateRemark(friend.id, remark, new FriendController.RemarkCallback() {
                @Override
                public void onResult(boolean success) {
                    // A failure was already shown by the controller; the screen stays for a retry.
                    if (success) {
                        Intent result = new Intent();
                        result.putExtra("remark", remark);
                        setResult(RESULT_OK, result);
                        finish();
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initController();
        initContentView();
        initViews();
        setValues();
    }
}
