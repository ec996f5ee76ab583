/*
 * Handles the continue choice: dismisses the dialog first, then asks the activity given at
 * construction to open the chat.
 */
package com.ralreno.oncon.app.im.group;

import android.content.DialogInterface;

/**
 * 建群提示后选择继续：照常建群并打开群聊
 */
class ContinueCreateClickListener implements DialogInterface.OnClickListener {
    private final CreateGroupActivity activity;

    ContinueCreateClickListener(CreateGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.openChatAfterCreate();
    }
}
