package com.ralreno.oncon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.ralreno.oncon.run.LocalServers;
import com.ralreno.oncon.run.UserRun;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the program on Robolectric as Android does: the app's servers on this machine (LocalServers), the
 * Application (RhtxApplication, from the manifest) created and its onCreate run, then the launcher, or the
 * activity named by -Dstart=CLASS as `am start` would; then the input steps of -Dsteps (UserRun), printing
 * what the screen, its dialogs and toasts show after each.
 * Run: mvn test -Dtest=AppStart [-Dstart=com.ralreno.oncon.activity.LoginActivity] [-Dsteps="tap:登录; wait:5"]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        LocalServers.start(Boolean.getBoolean("fresh"), false);
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("== application " + app.getClass().getName() + " created");
        signPackage(app);
        String name = System.getProperty("start", "");
        if (name.isEmpty()) {
            name = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName();
        }
        UserRun run = UserRun.start(name);
        run.echo = true;
        System.out.print(run.screen());
        run.steps(System.getProperty("steps", ""));
    }

    /** An installed app carries its signing certificate: this one is the local build's, not the official one. */
    public static void signPackage(Application app) throws Exception {
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        try (InputStream in = AppStart.class.getResourceAsStream("/start/local-signing-cert.der")) {
            info.signatures = new Signature[] {new Signature(in.readAllBytes())};
        }
    }

}
