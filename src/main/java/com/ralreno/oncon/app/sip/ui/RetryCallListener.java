/*
 * Dialog button handler that dismisses its dialog and runs dispatchCallAfterPermission again for
 * the stored request, repeating the live, network, SIP core and registration checks.
 */
package com.ralreno.oncon.app.sip.ui;

import android.content.DialogInterface;

class RetryCallListener implements DialogInterface.OnClickListener {
    final CallPermissionCallback callback;

    RetryCallListener(CallPermissionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        callback.owner.dispatchCallAfterPermission(callback.sessionId, callback.number, callback.callType, callback.flag);
    }
}
