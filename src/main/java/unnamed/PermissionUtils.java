package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Readable names of runtime permissions, for the dialogs that ask the user to grant them.
 */
public final class PermissionUtils {

    /** The platform's label of each permission, each label once; unknown permissions are left out. */
    public static List<String> getPermissionNames(Context context, List<String> permissions) {
        List<String> names = new ArrayList<String>();
        PackageManager pm = context.getPackageManager();
        for (String permission : permissions) {
            try {
                String name = String.valueOf(pm.getPermissionInfo(permission, 0).loadLabel(pm));
                if (!names.contains(name)) {
                    names.add(name);
                }
            } catch (PackageManager.NameNotFoundException e) {
                // not a permission of this platform
            }
        }
        return names;
    }

    /** "a、b、c" */
    public static String listToString(List<String> names) {
        StringBuilder sb = new StringBuilder();
        for (String name : names) {
            if (sb.length() > 0) {
                sb.append('、');
            }
            sb.append(name);
        }
        return sb.toString();
    }
}
