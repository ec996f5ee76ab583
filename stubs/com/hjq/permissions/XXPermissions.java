// Stand-in for XXPermissions' request builder: checks and asks through Android's permission calls (see c).
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class XXPermissions {
    private static final d DEFAULT = new d() {
        public void a(Activity activity, List<String> all, List<String> denied, boolean never, f callback) {
            if (callback != null) callback.a(denied, never);
        }

        public void b(Activity activity, List<String> all, f callback) { c.c(this, activity, all, callback); }

        public void c(Activity activity, List<String> all, List<String> granted, boolean allGranted, f callback) {
            if (callback != null) callback.b(granted, allGranted);
        }
    };
    private final Context context;
    private final List<String> permissions = new ArrayList<>();
    private d interceptor = DEFAULT;

    XXPermissions(Context context) { this.context = context; }

    public static XXPermissions with(Context context) { return new XXPermissions(context); }

    public XXPermissions permission(String... permission) {
        Collections.addAll(permissions, permission);
        return this;
    }

    public XXPermissions interceptor(d interceptor) {
        this.interceptor = interceptor;
        return this;
    }

    /** Reports at once when all are granted or no Activity can ask; else the interceptor launches the request. */
    public void request(f callback) {
        Context ctx = context;
        while (!(ctx instanceof Activity) && ctx instanceof ContextWrapper) ctx = ((ContextWrapper) ctx).getBaseContext();
        Activity activity = ctx instanceof Activity ? (Activity) ctx : null;
        List<String> denied = c.denied(context, permissions);
        if (denied.isEmpty()) {
            interceptor.c(activity, permissions, permissions, true, callback);
        } else if (activity == null) {
            // With no Activity in the context chain, the callback at once hears that every missing
            // permission is denied, with never false; XXPermissions itself returns without any
            // callback then, or throws in debug mode.
            interceptor.a(null, permissions, denied, false, callback);
        } else {
            interceptor.b(activity, permissions, callback);
        }
    }
}
