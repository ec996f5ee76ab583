// Stand-in for RTPermission's result callback: onAllGranted with all asked, else onDeined with the denied ones.
package com.lwkandroid.rtpermission.listener;

public interface OnPermissionResultListener {
    void onAllGranted(String[] allPermissions);

    void onDeined(String[] deniedPermissions);
}
