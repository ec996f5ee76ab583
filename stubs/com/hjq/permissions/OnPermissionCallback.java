// Stand-in for XXPermissions' result callback under its plain name; the same callback as f.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback extends f {
    void onGranted(List<String> permissions, boolean all);

    default void onDenied(List<String> permissions, boolean never) {}

    default void a(List<String> denied, boolean never) { onDenied(denied, never); }

    default void b(List<String> granted, boolean all) { onGranted(granted, all); }
}
