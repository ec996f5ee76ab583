// Stand-in for XXPermissions under its obfuscated name z: a0 = with, q = permission, s = request, c = denied ones, A = open the settings page.
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;

import java.util.List;

public class z extends XXPermissions {
    z(Context context) { super(context); }

    public static z a0(Context context) { return new z(context); }

    public z q(String... permission) {
        permission(permission);
        return this;
    }

    public void s(f callback) { request(callback); }

    public static List<String> c(Context context, List<String> permissions) { return c.denied(context, permissions); }

    /** Opens the settings page for the permissions; on return calls a() if all are granted, else b(). */
    public static void A(final Activity activity, final List<String> permissions, final g callback) {
        c.F.start(activity, permissions, c.settingsIntent(activity, permissions), new Runnable() {
            public void run() {
                if (callback == null) return;
                if (c.denied(activity, permissions).isEmpty()) callback.a();
                else callback.b();
            }
        });
    }
}
