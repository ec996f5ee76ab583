package unnamed;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.ralreno.oncon.application.MyApplication;

/**
 * Creates the SDK bridge of a third-party app. Which class bridges which app is named in the
 * application's meta-data under "thirdapp.NAME", since the SDKs are packaged per build.
 */
public final class ThirdAppFactory {

    /** The bridge of the named app, or null when this build packages none for it. */
    public static ThirdApp create(String name) {
        try {
            MyApplication app = MyApplication.getInstance();
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            String className = info.metaData == null ? null : info.metaData.getString("thirdapp." + name);
            return className == null ? null : (ThirdApp) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            com.ralreno.core.util.Log.error(e);
            return null;
        }
    }
}
