// Stand-in for XXPermissions' interceptor (obfuscated name d): b launches the request, c reports granted ones, a denied ones.
package com.hjq.permissions;

import android.app.Activity;

import java.util.List;

public interface d {
    void a(Activity activity, List<String> allPermissions, List<String> deniedPermissions, boolean never, f callback);

    void b(Activity activity, List<String> allPermissions, f callback);

    void c(Activity activity, List<String> allPermissions, List<String> grantedPermissions, boolean all, f callback);
}
