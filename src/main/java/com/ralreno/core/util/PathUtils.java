package com.ralreno.core.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The app's folders. init picks the root once: the app's external files folder while external
 * storage is mounted, else its internal files folder. Every folder returned ends with "/", since
 * callers append file names to it.
 */
public class PathUtils {

    private static Context appContext;
    private static String externalRoot;
    private static String internalRoot;

    public static void init(Context context) {
        appContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
        internalRoot = dir(appContext.getFilesDir());
        File ext = null;
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                ext = appContext.getExternalFilesDir(null);
            }
        } catch (Throwable e) {
            ext = null;
        }
        externalRoot = ext == null ? internalRoot : dir(ext);
    }

    private static String dir(File f) {
        String p = f.getAbsolutePath();
        return p.endsWith("/") ? p : p + "/";
    }

    /** The sub folder of the root, made if missing. */
    private static String sub(String name) {
        File f = new File(getRootPath() + name);
        if (!f.exists()) {
            f.mkdirs();
        }
        return dir(f);
    }

    public static String getExternalRootDir() { return externalRoot; }
    public static String getInternalRootDir() { return internalRoot; }
    public static String getRootPath() { return externalRoot; }
    public static String getBaseDir() { return getRootPath(); }
    public static String getBasePath() { return getRootPath(); }
    public static String getAppTag() { return appContext == null ? LogConfig.LOG_TAG : appContext.getPackageName(); }

    public static String getAppDir() { return sub("app"); }
    public static String getDataDir() { return sub("data"); }
    public static String getAppFileDir() { return sub("file"); }
    public static String getFileDir() { return getAppFileDir(); }
    public static String getFileRootDir() { return getAppFileDir(); }
    public static String getDownloadDir() { return sub("download"); }
    public static String getSaveDir() { return sub("save"); }
    public static String getCacheDir() { return sub("cache"); }
    public static String getCachePath() { return getCacheDir(); }
    public static String getImageDir() { return sub("image"); }
    public static String getImagePath() { return getImageDir(); }
    public static String getImageCachePath() { return sub("cache/image"); }
    public static String getAudioDir() { return sub("audio"); }
    public static String getVoiceDir() { return sub("voice"); }
    public static String getVideoDir() { return sub("video"); }
    public static String getTempDir() { return sub("temp"); }
    public static String getZipDir() { return sub("zip"); }
    public static String getLogDir() { return sub("log"); }
    public static String getTbsDir() { return sub("tbs"); }

    /** The cache file for a remote file: named by the MD5 of its URL, so one URL maps to one file. */
    public static File getFileForUrl(String url) {
        return new File(getCacheDir() + StringUtils.encode(url));
    }
}
