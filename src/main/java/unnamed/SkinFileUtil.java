/*
 * Unpacks a skin zip into AppPaths.skinDir, tells whether that directory holds unpacked files, and
 * has every activity on ActivityStackManager's stack rebuilt. Callers unpack first; isSkinApplied
 * turns true once any entry that isn't a .zip exists, and resetSkin is what makes open screens
 * show the new skin.
 */
package unnamed;

import android.app.Activity;

import com.ralreno.core.util.ZipUtil;
import com.ralreno.oncon.application.ActivityStackManager;

import java.io.File;
import java.util.ArrayList;

/**
 * 自定义皮肤包的文件: 解压到皮肤目录, 皮肤变化后让已打开的界面重新载入.
 */
public class SkinFileUtil {

    /** 解压皮肤包到皮肤目录, 成功返回true */
    public static boolean verifyZip(File zip) {
        // A missing file returns false without calling ZipUtil; otherwise the result is whatever
        // unzip reports.
        return zip.exists() && ZipUtil.unzip(zip.getPath(), AppPaths.skinDir);
    }

    /** 皮肤目录中有解压出的皮肤文件 */
    public static boolean isSkinApplied() {
        String[] names = new File(AppPaths.skinDir).list();
        if (names != null) {
            for (String name : names) {
                // A directory holding only .zip files reads as no skin, and so does a missing one,
                // whose list is null.
                if (!name.endsWith(".zip")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** 已打开的界面按新皮肤重建 */
    public static void resetSkin() {
        if (ActivityStackManager.activityStack == null) {
            return;
        }
        // The loop runs over a copy, so the stack can change while the recreate calls wait on
        // their UI threads.
        for (final Activity activity : new ArrayList<Activity>(ActivityStackManager.activityStack)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.recreate();
                }
            });
        }
    }
}
