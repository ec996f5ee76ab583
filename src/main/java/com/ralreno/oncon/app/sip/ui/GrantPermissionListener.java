/*
 * Dialog button handler that dismisses its dialog and asks for the overlay permission with the
 * owner's context. Once that permission is granted, it resumes the stored request through
 * dispatchCallAfterPermission with the same target, number, call type and flag. A denial does
 * nothing.
 */
package com.ralreno.oncon.app.sip.ui;

import android.content.DialogInterface;

import com.ralreno.core.util.DeviceUtils;

import unnamed.PermissionCallback;

class GrantPermissionListener implements DialogInterface.OnClickListener {
    final CallPermissionCallback callback;

    GrantPermissionListener(CallPermissionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        DeviceUtils.requestOverlayPermission(callback.owner.context, new PermissionCallback() {
            @Override
            public void onPermissionGranted(String[] requestedPermissions) {
                callback.owner.dispatchCallAfterPermission(callback.sessionId, callback.number, callback.callType, callback.flag);
            }

            @Override
            public void onDenied(String[] requestedPermissions) {
            }
        });
    }
}
