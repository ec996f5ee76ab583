// Stand-in for RTPermission: answers at once when all are granted, else asks Android from PermissionActivity.
package com.lwkandroid.rtpermission;

import android.content.Context;
import android.content.Intent;

import com.lwkandroid.rtpermission.listener.OnPermissionResultListener;
import com.lwkandroid.rtpermission.utils.RTUtils;

import java.util.ArrayList;
import java.util.List;

public class RTPermission {
    public static class Builder {
        private String[] permissions = new String[0];

        public Builder permissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public void start(Context context, OnPermissionResultListener listener) {
            if (denied(context, permissions).length == 0) {
                listener.onAllGranted(permissions);
                return;
            }
            context.startActivity(new Intent(context, PermissionActivity.class)
                    .putExtra(PermissionActivity.EXTRA_PERMISSIONS, permissions)
                    .putExtra(PermissionActivity.EXTRA_ID, PermissionActivity.put(listener))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    static String[] denied(Context context, String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String p : permissions) if (!RTUtils.hasPermission(context, p)) denied.add(p);
        return denied.toArray(new String[0]);
    }
}
