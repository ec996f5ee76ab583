// Stand-in for XXPermissions' request launcher (obfuscated name c): a headless fragment opens the settings pages of special permissions and asks Android for the runtime ones, then the result goes to the interceptor.
package com.hjq.permissions;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class c {
    public static void c(final d interceptor, final Activity activity, final List<String> permissions, final f callback) {
        F.start(activity, permissions, null, new Runnable() {
            public void run() {
                List<String> denied = denied(activity, permissions);
                List<String> granted = new ArrayList<>(permissions);
                granted.removeAll(denied);
                if (denied.isEmpty()) {
                    interceptor.c(activity, permissions, granted, true, callback);
                    return;
                }
                if (!granted.isEmpty()) interceptor.c(activity, permissions, granted, false, callback);
                boolean never = false;
                // A denied special permission sets never here, though XXPermissions does not count
                // a special permission as permanently denied; for a runtime one, no rationale
                // shown after asking counts as never.
                for (String p : denied) never |= special(p) || !activity.shouldShowRequestPermissionRationale(p);
                interceptor.a(activity, permissions, denied, never, callback);
            }
        });
    }

    /**
     * Only these three get settings pages here. XXPermissions treats more permissions as special,
     * such as MANAGE_EXTERNAL_STORAGE and WRITE_SETTINGS. In this stub those go through
     * checkSelfPermission and the runtime request instead.
     */
    static boolean special(String p) {
        return Manifest.permission.SYSTEM_ALERT_WINDOW.equals(p) || Manifest.permission.REQUEST_INSTALL_PACKAGES.equals(p)
                || Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE.equals(p);
    }

    static boolean granted(Context context, String p) {
        if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(p)) return Settings.canDrawOverlays(context);
        if (Manifest.permission.REQUEST_INSTALL_PACKAGES.equals(p))
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.O || context.getPackageManager().canRequestPackageInstalls();
        if (Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE.equals(p))
            return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
        return ContextCompat.checkSelfPermission(context, p) == PackageManager.PERMISSION_GRANTED;
    }

    static List<String> denied(Context context, List<String> permissions) {
        List<String> denied = new ArrayList<>();
        for (String p : permissions) if (!granted(context, p)) denied.add(p);
        return denied;
    }

    /** The page of the one special permission, else the app's details page. */
    static Intent settingsIntent(Context context, List<String> permissions) {
        Uri pkg = Uri.parse("package:" + context.getPackageName());
        String p = permissions.size() == 1 ? permissions.get(0) : "";
        if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(p)) return new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, pkg);
        if (Manifest.permission.REQUEST_INSTALL_PACKAGES.equals(p)) return new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, pkg);
        if (Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE.equals(p)) return new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, pkg);
    }

    /** Opens the given pages one after another, then asks for the runtime permissions still denied, then runs done. */
    public static class F extends Fragment {
        private final LinkedList<Intent> pages = new LinkedList<>();
        private List<String> permissions;
        private Runnable done;
        private boolean asked;

        /** page null: the pages of the special permissions not granted, then the runtime request; else that page alone. */
        static void start(Activity activity, List<String> permissions, Intent page, Runnable done) {
            F fragment = new F();
            fragment.permissions = permissions;
            fragment.done = done;
            if (page != null) {
                fragment.pages.add(page);
                fragment.asked = true;
            } else {
                for (String p : denied(activity, permissions))
                    if (special(p)) fragment.pages.add(settingsIntent(activity, java.util.Collections.singletonList(p)));
            }
            fragment.setRetainInstance(true);
            activity.getFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            next();
        }

        private void next() {
            while (!pages.isEmpty()) {
                try {
                    startActivityForResult(pages.poll(), 1);
                    return;
                } catch (RuntimeException e) {
                    // no such settings page here: go on with the next
                }
            }
            List<String> ask = new ArrayList<>();
            for (String p : denied(getActivity(), permissions)) if (!special(p)) ask.add(p);
            if (!asked && !ask.isEmpty()) {
                asked = true;
                requestPermissions(ask.toArray(new String[0]), 2);
                return;
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            done.run();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) { next(); }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { next(); }
    }
}
