/*
 * Handles the cancel choice of the create-group prompt by only dismissing the dialog, so no group
 * is created and the page stays open.
 */
package com.ralreno.oncon.app.im.group;

import android.content.DialogInterface;

/**
 * 建群提示后选择取消：不建群，留在建群页面
 */
class CancelCreateClickListener implements DialogInterface.OnClickListener {
    private final CreateGroupActivity activity;

    CancelCreateClickListener(CreateGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
