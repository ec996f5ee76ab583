package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

import com.hjq.permissions.f;
import com.hjq.permissions.z;

import java.util.List;

/**
 * Positive-button handler for the dialog built by PermissionResultHandler.showSettingDialog. It
 * keeps the handler, Activity, both permission lists and the callback in package-visible fields.
 * The PermissionRequestCallback it creates reads those fields back after z.A runs.
 */
class SettingDialogListener implements DialogInterface.OnClickListener {

    final List permissions;

    final Activity activity;

    final f callback;

    final List allPermissions;

    final PermissionResultHandler handler;

    SettingDialogListener(PermissionResultHandler handler, Activity activity, List deniedPermissions, f callback, List allPermissions) {
        this.handler = handler;
        this.activity = activity;
        this.permissions = deniedPermissions;
        this.callback = callback;
        this.allPermissions = allPermissions;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is dismissed before z.A is called, so it is gone before control moves on.
        dialog.dismiss();
        // 跳转到应用权限系统设置页面
        z.A(activity, permissions, new PermissionRequestCallback(this));
    }
}
