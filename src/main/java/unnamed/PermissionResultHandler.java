package unnamed;

import android.app.Activity;
import android.os.Build;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.hjq.permissions.c;
import com.hjq.permissions.d;
import com.hjq.permissions.f;
import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.YxToast.ToastWrapper;

import java.util.List;

/**
 * Handles permission outcomes by first passing them to an optional f callback and then telling the
 * user through a toast or an AlertDialog. For quick denials, a shows the settings dialog, except
 * when the only denied permission is media location. For other denials it shows a toast naming the
 * denied permissions, with its own toasts when the only denied permission is background location
 * or background sensors. The dialog's positive button carries a SettingDialogListener that points
 * back to this handler, so the round trip through settings can call showSettingDialog again.
 */
public final class PermissionResultHandler implements d {

    final void showSettingDialog(Activity activity, List<String> allPermissions, List<String> deniedPermissions, final f callback) {
        // 检测 Activity 是否是停止状态
        if (activity == null || activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
            return;
        }

        List<String> permissionNames = PermissionUtils.getPermissionNames(activity, deniedPermissions);
        String message;
        // The generic hint is used when PermissionUtils returns no names for the denied list.
        if (!permissionNames.isEmpty()) {
            message = activity.getString(R.string.common_permission_manual_assign_fail_hint, PermissionUtils.listToString(permissionNames));
        } else {
            message = activity.getString(R.string.common_permission_manual_fail_hint);
        }

        AlertDialog.Builder builder = (new AlertDialog.Builder(activity))
                .setTitle(R.string.common_permission_alert)
                .setMessage(message)
                .setPositiveButton(R.string.common_permission_goto_setting_page, new SettingDialogListener(this, activity, deniedPermissions, callback, allPermissions));

        builder.show();
    }

    @Override
    public void a(Activity activity, List<String> allPermissions, List<String> deniedPermissions, boolean quick, f callback) {
        if (callback != null) {
            // The callback hears about the denial before any UI is shown; a null callback only
            // skips this step.
            callback.a(deniedPermissions, quick);
        }

        if (quick) {
            // Only a list holding exactly this one permission gets the toast; if other permissions
            // are also denied, the dialog still appears.
            if (deniedPermissions.size() == 1 && "android.permission.ACCESS_MEDIA_LOCATION".equals(deniedPermissions.get(0))) {
                ToastWrapper.makeTextFromResource(activity, R.string.common_permission_media_location_hint_fail, Toast.LENGTH_SHORT).show();
            } else {
                showSettingDialog(activity, allPermissions, deniedPermissions, callback);
            }
        } else {
            // A lone background location or background sensors denial gets its own toast and
            // returns before the generic message is built.
            if (deniedPermissions.size() == 1) {
                String permission = deniedPermissions.get(0);
                if ("android.permission.ACCESS_BACKGROUND_LOCATION".equals(permission)) {
                    ToastWrapper.makeTextFromResource(activity, R.string.common_permission_background_location_fail_hint, Toast.LENGTH_SHORT).show();
                    return;
                }

                if ("android.permission.BODY_SENSORS_BACKGROUND".equals(permission)) {
                    ToastWrapper.makeTextFromResource(activity, R.string.common_permission_background_sensors_fail_hint, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            List<String> permissionNames = PermissionUtils.getPermissionNames(activity, deniedPermissions);
            String message;
            if (!permissionNames.isEmpty()) {
                message = activity.getString(R.string.common_permission_fail_assign_hint, PermissionUtils.listToString(permissionNames));
            } else {
                message = activity.getString(R.string.common_permission_fail_hint);
            }
            ToastWrapper.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void c(Activity activity, List<String> allPermissions, List<String> deniedPermissions, boolean quick, f callback) {
        if (callback != null) {
            // c only forwards to callback.b and shows no UI.
            callback.b(deniedPermissions, quick);
        }
    }

    @Override
    public void b(Activity activity, List<String> allDeniedPermissions, f callback) {
        // b hands itself, the Activity, the denied list and the callback to c.c.
        c.c(this, activity, allDeniedPermissions, callback);
    }
}
