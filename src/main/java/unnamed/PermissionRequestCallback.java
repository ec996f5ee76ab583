package unnamed;

import com.hjq.permissions.g;
import com.hjq.permissions.z;

/**
 * Callback passed to z.A by SettingDialogListener after its button is clicked. It reads that
 * listener's fields and either reports all permissions through callback.b or reopens the handler's
 * settings dialog with the list that z.c returns.
 */
class PermissionRequestCallback implements g {

    final SettingDialogListener parent;

    PermissionRequestCallback(SettingDialogListener parent) {
        this.parent = parent;
    }

    @Override
    public void a() {
        if (parent.callback == null) {
            return;
        }
        parent.callback.b(parent.allPermissions, true);
    }

    @Override
    public void b() {
        parent.handler.showSettingDialog(parent.activity, parent.allPermissions, z.c(parent.activity, parent.allPermissions), parent.callback);
    }
}
