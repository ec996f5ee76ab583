/*
 * Holds the arguments of a call request while runtime permissions are asked for, and on grant
 * hands them back unchanged to BaseCallView.dispatchCallAfterPermission. A denial ends the request
 * with no message. sessionId holds the call target.
 */
package com.ralreno.oncon.app.sip.ui;

import unnamed.PermissionCallback;

class CallPermissionCallback implements PermissionCallback {
    final BaseCallView owner;
    final String sessionId;
    final String number;
    final BaseCallView.CallType callType;
    final Boolean flag;

    CallPermissionCallback(BaseCallView owner, String sessionId, String number, BaseCallView.CallType callType, Boolean flag) {
        this.owner = owner;
        this.sessionId = sessionId;
        this.number = number;
        this.callType = callType;
        this.flag = flag;
    }

    @Override
    public void onPermissionGranted(String[] requestedPermissions) {
        owner.dispatchCallAfterPermission(sessionId, number, callType, flag);
    }

    @Override
    public void onDenied(String[] requestedPermissions) {
    }
}
