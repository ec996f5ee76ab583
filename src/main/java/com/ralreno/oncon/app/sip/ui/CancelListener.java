/*
 * Dialog button handler that cancels its dialog and does nothing else with the stored call
 * request.
 */
package com.ralreno.oncon.app.sip.ui;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnClickListener {
    final CallPermissionCallback callback;

    CancelListener(CallPermissionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
