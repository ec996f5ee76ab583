package com.ralreno.oncon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the program on Robolectric as Android does: the Application (RhtxApplication, from the manifest)
 * is created and its onCreate run, then the launcher, or the activity named by -Dstart=CLASS as
 * `am start` would, and prints what the screen and any dialog show.
 * Run: mvn test -Dtest=AppStart [-Dstart=com.ralreno.oncon.activity.LoginActivity]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("== application " + app.getClass().getName() + " created");
        signPackage(app);
        String name = System.getProperty("start", "");
        if (name.isEmpty()) {
            name = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName();
        }
        Activity activity = show(app, name);
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            System.out.println("-> started " + next.getComponent());
        }
    }

    /** An installed app carries its signing certificate: this one is the local build's, not the official one. */
    public static void signPackage(Application app) throws Exception {
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        try (InputStream in = AppStart.class.getResourceAsStream("/start/local-signing-cert.der")) {
            info.signatures = new Signature[] {new Signature(in.readAllBytes())};
        }
    }

    /** Starts the named activity, runs its looper until idle and prints its screen and dialog. */
    @SuppressWarnings("unchecked")
    static Activity show(Application app, String className) throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName(app, className));
        Activity activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(className), intent)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== screen " + className);
        print(activity.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView(), "  ");
        }
        return activity;
    }

    static void print(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().toString();
            if (view instanceof EditText) {
                System.out.println(indent + "[field] " + (shown.isEmpty() ? text.getHint() : shown));
            } else if (!shown.isEmpty()) {
                System.out.println(indent + (view.isClickable() ? "[" + shown + "]" : shown));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
