package com.ralreno.oncon.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;

import androidx.core.content.FileProvider;

import com.ryg.dynamicload.internal.DLIntent;
import com.ryg.dynamicload.internal.DLPluginManager;
import com.ryg.dynamicload.internal.DLPluginPackage;
import com.ralreno.camera.CameraIMActivity;
import com.ralreno.core.util.AppUtils;
import com.ralreno.core.util.Constants;
import com.ralreno.core.util.DateUtils;
import com.ralreno.core.util.DeviceUtils;
import com.ralreno.core.util.FileUtils;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.PathUtils;
import com.ralreno.core.util.PluginRegistry;
import com.ralreno.core.util.StringUtils;
import com.ralreno.core.util.ZipUtil;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.MoreAppDetailActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.activity.fc.selectimage.FriendCicleSelectImageActivity;
import com.ralreno.oncon.activity.fc.selectimage.ImageSelectorManager;
import com.ralreno.oncon.activity.friendcircle.CircleBlog;
import com.ralreno.oncon.activity.friendcircle.FriendCircleNotifier;
import com.ralreno.oncon.activity.transfer.TransferPersonActivity;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.data.MsgNotifier;
import com.ralreno.oncon.app.im.ui.FileSelectActivity;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;
import com.ralreno.oncon.app.im.util.ImageCache;
import com.ralreno.oncon.app.luckypacket.LuckyPacketGroupActivity;
import com.ralreno.oncon.app.luckypacket.LuckyPacketManager;
import com.ralreno.oncon.app.luckypacket.LuckyPacketPersonActivity;
import com.ralreno.oncon.app.sip.ui.AudioCallView;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.MylVideoShareData;
import com.ralreno.oncon.data.PersonAppCategoryData;
import com.ralreno.oncon.data.PersonAppCommonlyData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.data.PersonAppGroupData;
import com.ralreno.oncon.data.PersonAppNotiData;
import com.ralreno.oncon.update.VersionInfo;
import com.ralreno.oncon.weex.WeexBaseFragment;
import com.ralreno.oncon.weex.WeexSDK;
import com.ralreno.oncon.widget.ActionPopup;
import com.ralreno.oncon.widget.WebViewUI;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiResult;
import unnamed.AppDataStore;
import unnamed.AppDownloader;
import unnamed.AppNotiListener;
import unnamed.AppUpdateTimeStore;
import unnamed.AppWorkHelper;
import unnamed.ContactApi;
import unnamed.DownloadListener;
import unnamed.LiveRoomManager;
import unnamed.LiveRoomParam;
import unnamed.MemberHelper;
import unnamed.NetworkUtil;
import unnamed.OrganizationRequest;
import unnamed.PermissionCallback;
import unnamed.PersonAppDatabase;
import unnamed.ProgressDialogTask;
import unnamed.ResultCallback;
import unnamed.ThirdApp;
import unnamed.ThirdAppFactory;
import unnamed.UserSession;
import unnamed.ZipArchive;

/**
 * 
 * @描述: 应用管理相关
 * 
 */
@SuppressLint("ResourceAsColor")
public class AppController extends BaseController {
    private static final String TAG = "AppController";

    /**
     * Per-user install-status store, built on the first getAppUpdater call with the username
     * current at that moment; nothing in this class rebuilds it afterwards.
     */
    private AppDataStore appUpdater;

    private LuckyPacketManager luckyPacketHelper;

    public AppController(Context context) {
        super(context);
    }

    /**
     * Nothing is prepared up front: the database is created on demand by getAppDatabase.
     */
    @Override
    public void initDatabase() {

    }

    /**
     * Double-checked creation under the static LOCK, so threads racing on the first call end up
     * sharing one store.
     */
    public AppDataStore getAppUpdater() {
        if (appUpdater == null) {
            synchronized (LOCK) {
                if (appUpdater == null) {
                    appUpdater = new AppDataStore(UserSession.getInstance().getUsername());
                }
            }
        }
        return appUpdater;
    }

    // 构造本地存储路径
    public static String getLocalPackagePath(PersonAppData app) {
        // Yields "" unless the install URL has a scheme and at least one path segment after the
        // host. These guards are the same as in hasPathInUrl, so getLocalPackagePath is non-empty
        // exactly when hasPathInUrl is true.
        if (TextUtils.isEmpty(app.app_install_url)) {
            return "";
        }
        int index = app.app_install_url.indexOf("://");
        if (index == -1) {
            return "";
        }
        if (app.app_install_url.endsWith("://")) {
            return "";
        }
        if (app.app_install_url.endsWith("/")) {
            return "";
        }
        String localFileName = app.app_install_url.substring(index
                + "://".length());
        index = localFileName.lastIndexOf("/");
        if (index == -1) {
            return "";
        }
        localFileName = localFileName.substring(index + "/".length());
        return rootDir + localFileName;
    }


    /**
     * Everything after the last '/'. With no slash, lastIndexOf gives -1 and the whole path comes
     * back: "a/b/c.zip" gives "c.zip" and "c.zip" stays "c.zip".
     */
    final String getFileName(String path) {
        int lastSlash = path.lastIndexOf("/");
        String fileName = path.substring(lastSlash + 1);
        return fileName;
    }

    /**
     * Cuts at the last dot, so "pkg.v2.zip" gives "pkg.v2". A string without a dot, or an empty
     * string, is returned unchanged, and null stays null.
     */
    public static String stripExtension(String str) {
        if (str == null)
            return null;
        if (str.length() > 0) {
            int pos = str.lastIndexOf('.');
            if (pos > -1 && pos < str.length()) {
                return str.substring(0, pos);
            }
        }
        return str;
    }

    private static final String NATIVE_SCHEME = "native://";
    private static final String PLUGIN_SCHEME = "plugin://";

    /**
     * Runs prepare() on a fresh instance of the video channel controller, built through its
     * Context constructor made accessible by reflection. The timestamp in
     * Constants.prepareVideoChannelTime is written before the call, so even a prepare that throws
     * blocks another attempt for 5 × 60 × 1000 = 300000 ms.
     */
    public static void prepareVideoChannel(Context context) {
        if (Constants.My_Has_Myyule_Videochannel) {
            if (System.currentTimeMillis() - Constants.prepareVideoChannelTime >= 5 * 60 * 1000L) {
                // 5min内只prepare一次
                Constants.prepareVideoChannelTime = System.currentTimeMillis();

                Log.debug( "prepareMyyuleVideoChannel");
                try {
                    // The class is looked up by name at runtime. If it is absent, the resulting
                    // exception is caught with every other Throwable and only logged.
                    Class<?> clazz = Class
                            .forName("com.ralreno.oncon.app.myyule.videochannel.VideoChannelController");
                    Constructor<?> cst = clazz.getDeclaredConstructor(Context.class);
                    cst.setAccessible(true);
                    Method method = clazz.getMethod("prepare");
                    Object obj = cst.newInstance(context);
                    method.invoke(obj);
                } catch (Throwable e) {
                    Log.printException( e);
                }
            } else {
                Log.debug( "Constants.My_Has_Myyule_Videochannel last prepareTime:" + Constants.prepareVideoChannelTime);
            }
        } else {
            Log.debug( "Constants.My_Has_Myyule_Videochannel is false");
        }
    }

    /**
     * Calls the static init(Context, String, String) with the application instance, the session's
     * mobile number and its session token. When either value is empty nothing is called, so the
     * channel stays uninitialised until both exist.
     */
    public static void initVideoChannel() {
        if (Constants.My_Has_Myyule_Videochannel) {
            try {
                String phone = UserSession.getInstance().getMobile();
                String key = UserSession.getInstance().getSessionToken();
                if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(key)) {
                    Log.debug( "initMyyuleVideoChannel start");
                    Class<?> clazz = Class.forName("com.ralreno.oncon.app.myyule.videochannel.VideoChannelController");
                    Method method = clazz.getMethod("init", Context.class, String.class, String.class);
                    method.invoke(null, MyApplication.getInstance(), phone, key);
                    Log.debug( "initMyyuleVideoChannel call init success:" + phone);
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (Throwable e) {
                Log.printException( e);
            }
        } else {
            Log.debug( "Constants.My_Has_Myyule_Videochannel is false");
        }
    }

    /**
     * Invokes the static initUniApp(Context) on the class named below, passing the application
     * instance; reflection failures are printed or logged and never rethrown.
     */
    public static void initUniMp() {
        try {
            Class<?> clazz = Class.forName("com.ralreno.oncon.app.zlwallet.UniMPController");
            Method method = clazz.getMethod("initUniApp", Context.class);
            method.invoke(null, MyApplication.getInstance());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            Log.printException( e);
        }
    }

    /**
     * Same reflective pattern as prepareVideoChannel but without the five-minute throttle: every
     * call builds a new controller instance and invokes openVideoChannel().
     */
    public static void openVideoChannel(Context context) {
        if (Constants.My_Has_Myyule_Videochannel) {
            Log.debug( "openMyyuleVideoChannel");
            try {
                Class<?> clazz = Class.forName("com.ralreno.oncon.app.myyule.videochannel.VideoChannelController");
                Constructor<?> cst = clazz.getDeclaredConstructor(Context.class);
                cst.setAccessible(true);
                Method method = clazz.getMethod("openVideoChannel");
                Object obj = cst.newInstance(context);
                method.invoke(obj);
            } catch (Throwable e) {
                Log.printException( e);
            }
        } else {
            Log.debug( "Constants.My_Has_Myyule_Videochannel is false");
        }
    }

    /**
     * Builds a new controller through its Context constructor and passes data to
     * openMylVidShare(MylVideoShareData). The next three methods follow the same steps with a
     * different target method name.
     */
    public static void openVideoShare(Context context, MylVideoShareData data) {
        if (Constants.My_Has_Myyule_Videochannel) {
            Log.debug( "openMylVidShare");
            try {
                Class<?> clazz = Class.forName("com.ralreno.oncon.app.myyule.videochannel.VideoChannelController");
                Constructor<?> cst = clazz.getDeclaredConstructor(Context.class);
                cst.setAccessible(true);
                Method method = clazz.getMethod("openMylVidShare", MylVideoShareData.class);
                Object obj = cst.newInstance(context);
                method.invoke(obj, data);
            } catch (Throwable e) {
                Log.printException( e);
            }
        } else {
            Log.debug( "Constants.My_Has_Myyule_Videochannel is false");
        }
    }

    /**
     * Same steps as openVideoShare, invoking openMylVidPersonalSpace with the given data.
     */
    public static void openVideoPersonalSpace(Context context, MylVideoShareData data) {
        if (Constants.My_Has_Myyule_Videochannel) {
            Log.debug( "openMylVidShare");
            try {
                Class<?> clazz = Class.forName("com.ralreno.oncon.app.myyule.videochannel.VideoChannelController");
                Constructor<?> cst = clazz.getDeclaredConstructor(Context.class);
                cst.setAccessible(true);
                Method method = clazz.getMethod("openMylVidPersonalSpace", MylVideoShareData.class);
                Object obj = cst.newInstance(context);
                method.invoke(obj, data);
            } catch (Throwable e) {
                Log.printException( e);
            }
        } else {
            Log.debug( "Constants.My_Has_Myyule_Videochannel is false");
        }
    }

    /**
     * Same steps, invoking mylVidDeleteMyRes with the given data.
     */
    public static void deleteMylVidRes(Context context, MylVideoShareData data) {
        if (Constants.My_Has_Myyule_Videochannel) {
            Log.debug( "mylVidDeleteMyRes");
            try {
                Class<?> clazz = Class.forName("com.ralreno.oncon.app.myyule.videochannel.VideoChannelController");
                Constructor<?> cst = clazz.getDeclaredConstructor(Context.class);
                cst.setAccessible(true);
                Method method = clazz.getMethod("mylVidDeleteMyRes", MylVideoShareData.class);
                Object obj = cst.newInstance(context);
                method.invoke(obj, data);
            } catch (Throwable e) {
                Log.printException( e);
            }
        } else {
            Log.debug( "Constants.My_Has_Myyule_Videochannel is false");
        }
    }

    /**
     * Same steps, invoking mylVidShareItemClick with the given data.
     */
    public static void clickVideoShareItem(Context context, MylVideoShareData data) {
        if (Constants.My_Has_Myyule_Videochannel) {
            Log.debug( "mylVidShareItemClick");
            try {
                Class<?> clazz = Class.forName("com.ralreno.oncon.app.myyule.videochannel.VideoChannelController");
                Constructor<?> cst = clazz.getDeclaredConstructor(Context.class);
                cst.setAccessible(true);
                Method method = clazz.getMethod("mylVidShareItemClick", MylVideoShareData.class);
                Object obj = cst.newInstance(context);
                method.invoke(obj, data);
            } catch (Throwable e) {
                Log.printException( e);
            }
        } else {
            Log.debug( "Constants.My_Has_Myyule_Videochannel is false");
        }
    }

    /**
     * clear is static on the target class, so no instance or Context is needed.
     */
    public static void clearVideoChannel() {
        if (Constants.My_Has_Myyule_Videochannel) {
            try {
                Log.debug( "clearMyyuleVideoChannel start");
                Class<?> clazz = Class.forName("com.ralreno.oncon.app.myyule.videochannel.VideoChannelController");
                Method method = clazz.getMethod("clear");
                method.invoke(null);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (Throwable e) {
                Log.printException( e);
            }
        } else {
            Log.debug( "Constants.My_Has_Myyule_Videochannel is false");
        }
    }

    /**
     * Calls the static exitApps() on the class named below; all failures are printed or logged.
     */
    public static void exitUniMp() {
        try {
            Class<?> clazz = Class.forName("com.ralreno.oncon.app.zlwallet.UniMPController");
            Method method = clazz.getMethod("exitApps");
            method.invoke(null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            Log.printException( e);
        }
    }

    /**
     * Builds the wallet controller through its Context constructor, made accessible first, then
     * calls its no-argument openWallet().
     */
    public static void openWallet(Context context) {
        try {
            Class<?> clazz = Class.forName("com.ralreno.oncon.app.zlwallet.ZLWalletController");
            Constructor<?> cst = clazz.getDeclaredConstructor(Context.class);
            cst.setAccessible(true);
            Method method = clazz.getMethod("openWallet");
            Object obj = cst.newInstance(context);
            method.invoke(obj);
        } catch (Throwable e) {
            Log.printException( e);
        }
    }

    /**
     * Overload that forwards type and both callbacks unchanged to openWallet(String,
     * ResultCallback, ResultCallback). Which callback fires, and when, is decided by the target
     * class.
     */
    public static void openWalletWithCallbacks(Context context, String type, ResultCallback successCallback, ResultCallback failCallback) {
        try {
            Class<?> clazz = Class.forName("com.ralreno.oncon.app.zlwallet.ZLWalletController");
            Constructor<?> cst = clazz.getDeclaredConstructor(Context.class);
            cst.setAccessible(true);
            Method method = clazz.getMethod("openWallet", String.class, ResultCallback.class, ResultCallback.class);
            Object obj = cst.newInstance(context);
            method.invoke(obj, type, successCallback, failCallback);
        } catch (Throwable e) {
            Log.printException( e);
        }
    }

    /**
     * Starts AppDataSync only when the app id, minus any query part, equals one of the workbench
     * configuration URLs collected by getCommonlyUsedKeys.
     */
    public static void handleSpecialApp(final String appId) {
        if (AppController.isSpecialApp(appId)) {
            AppDataSync.startSync();
        }
    }


    /**
     * The listener list is copied before iterating, so a listener that registers or unregisters
     * during onAppsChanged cannot disturb the loop. The empty catch keeps one failing listener
     * from stopping the rest.
     */
    public void notifyListenersRefresh() {
        List ls = MyApplication.getInstance().getListeners("LISTENER_APP_NOTI");
        if (ls != null && ls.size() > 0) {
            List toNotifyListeners = new ArrayList();
            toNotifyListeners.addAll(ls);
            for (int i = 0; i < toNotifyListeners.size(); i++) {
                try {
                    ((AppNotiListener) toNotifyListeners.get(i)).onAppsChanged();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Records the open time in the database first, so listeners notified afterwards see the
     * updated value. The same snapshot-and-ignore-errors loop as notifyListenersRefresh then calls
     * onAppOpened.
     */
    public void onAppOpened(String appId) {
        getAppDatabase().updateOpenTime(appId);
        // 回调
        List ls = MyApplication.getInstance().getListeners("LISTENER_APP_NOTI");
        if (ls != null && ls.size() > 0) {
            List toNotifyListeners = new ArrayList();
            toNotifyListeners.addAll(ls);
            for (int i = 0; i < toNotifyListeners.size(); i++) {
                try {
                    ((AppNotiListener) toNotifyListeners.get(i)).onAppOpened(appId);
                } catch (Exception e) {
                }
            }
        }
        // Any system notification shown by MsgNotifier is cancelled once an app has been opened.
        MsgNotifier.getInstance().cancelSystemNotification();
    }

    /**
     * 只读取包内 配置文件，不进行校验
     *
     * @param rootPath 根路径
     * @param appBean  信息
     * @return
     */
    public static PackageInfo readWebProfile(String rootPath, PersonAppData appBean) {
        // Builds a minimal PackageInfo whose packageName is the app id and whose versionName is
        // the "version" entry of webprofile.json, so {"version":"1.0.3"} gives "1.0.3". A missing
        // file returns null, and bad JSON or a missing key is logged and also returns null.
        String file = rootPath + "/webprofile.json"; // 获取webprofile.json文件路径
        if (!FileUtils.exists(file)) {
            return null;
        }
        try {
            JSONObject o = new JSONObject(new String(FileUtils.readBytes(file)));
            PackageInfo packageInfo = new PackageInfo();
            packageInfo.packageName = appBean.app_id;
            packageInfo.versionName = o.getString("version");
            return packageInfo;

        } catch (Exception e) {
            Log.printException(e);
        }
        return null;
    }

    /**
     * 解压包，并返回留存在本地经过校验，最新状态的PackageInfo
     *
     * @param appBean
     * @return
     */
    public static PackageInfo unpackAndVerify(PersonAppData appBean) {
        if (TextUtils.isEmpty(appBean.app_install_url)) {
            return null;
        }
        //获取 压缩包的绝对路径
        String localPackagePath = getLocalPackagePath(appBean);
        if (TextUtils.isEmpty(localPackagePath)) {
            return null;
        }
        //获取压缩包去掉后缀后的目录
        String root = localPackagePath.substring(0, localPackagePath.length() - 4);
        PackageInfo packageInfo = readWebProfile(root, appBean);
        // The unpacked copy is reused unless isVersionNewer(local version, listed app_version)
        // returns true. When no profile can be read, the code always falls through to
        // re-extraction.
        if (packageInfo != null && !VersionInfo.isVersionNewer(packageInfo.versionName, appBean.app_version)) {
            return packageInfo;
        }

        // The previous folder is removed before extracting, so files that a newer archive no
        // longer contains do not survive the update.
        FileUtils.deleteDir(new File(root));
        try {
            if (new File(localPackagePath).exists()) {
                ZipArchive zipFile = new ZipArchive(localPackagePath);

                long t1 = System.currentTimeMillis();
                // The archive is validated before unzipping; an invalid one is deleted, so a later
                // open no longer finds it on disk.
                if (zipFile.isValidZipFile()) {
                    long t2 = System.currentTimeMillis();
                    boolean unzipped = ZipUtil.unzip(localPackagePath, rootDir);
                    long t3 = System.currentTimeMillis();
                    long t4;
                    if (unzipped) {
                        packageInfo = readWebProfile(root, appBean);
                        t4 = System.currentTimeMillis();
                    } else {
                        // A t4 of zero marks a failed unzip, and the timing log below then leaves
                        // out the profile-read time.
                        t4 = 0L;
                    }
                    Log.debug( "压缩包:" + localPackagePath + "校验耗时:" + (t2 - t1) + ";解压耗时:" + (t3 - t2) + (t4 > 0L ? ";读取profile耗时:" + (t4 - t3) : ""));
                } else {
                    zipFile.getFile().delete();
                    Log.debug( "压缩包:" + localPackagePath + "非有效压缩包，已删除");
                }
            }
        } catch (Exception e) {
            Log.printException( e);
        }

        // After a successful unzip this is the freshly read profile. Otherwise it is whatever
        // readWebProfile returned before the folder was deleted, or null.
        return packageInfo;
    }

    /**
     * Deletes the package at the given path
     */
    public void clearPackageCache(PersonAppData appData) {

        // Only the archive file is deleted. An unpacked folder next to it stays, and
        // unpackAndVerify reads that folder's profile before looking at the archive.
        FileUtils.deleteFile(getLocalPackagePath(appData));
    }

    /**
     * Removes the app from the enterprise app table, then persists install_status "2".
     * updateButtonState later treats that value as installable again.
     */
    public void deleteApp(PersonAppData app) {
        getAppDatabase().deleteEnterApp(app.enter_code, app.app_id);

        app.install_status = "2";
        // Uses a new store for the current username rather than the instance cached by
        // getAppUpdater.
        AppDataStore appUpdater = new AppDataStore(UserSession.getInstance().getUsername());
        appUpdater.updateInstallStatus(app);

        // Local files are removed only for web and weex apps that have a downloadable archive:
        // both the unpacked folder (archive path minus four characters) and the archive. Native
        // and plugin files are left alone.
        if (("web".equals(app.app_type) || "weex".equals(app.app_type))
                && hasPathInUrl(app)) {
            // 删除本地文件
            String localFile = getLocalPackagePath(app);
            String root = localFile.substring(0, localFile.length() - 4);
            if (FileUtils.exists(root)) {
                FileUtils.deleteDir(new File(root));
            }
            if (FileUtils.exists(localFile)) {
                new File(localFile).delete();
            }
        }
    }

    public void deleteAppById(String appId) {
        getAppDatabase().deleteAppById(appId);
    }

    public WeexBaseFragment weexFragment;

    public HashMap<String, CircleBlog> getAppNotiMap() {
        return getAppDatabase().queryAppNotiBlogs();
    }

    public HashMap<String, CircleBlog> getAppMap() {
        return getAppDatabase().queryAppBlogs();
    }

    /**
     * Saves the post under blog.id, whereas saveBlog below passes the same database call
     * blog.postId as the key.
     */
    public void saveAppInfo(CircleBlog blog) {
        getAppDatabase().saveBlog(blog.id, blog);
    }

    /** Saves a friend-circle notice post, keyed by its post id. */
    public void saveBlog(CircleBlog blog) {
        getAppDatabase().saveBlog(blog.postId, blog);
    }

    /**
     * The query part of appId is stripped before comparing it with the configuration values, so
     * "url?x=1" matches a configured "url".
     */
    public static boolean isSpecialApp(String appId) {
        Set<String> keySet = getCommonlyUsedKeys();
        Log.debugInt(keySet.size());
        return keySet.contains(stripQuery(appId));
    }

    /**
     * Collects eight workbench configuration URLs, each with its query removed; equal values
     * collapse into one entry because the result is a set.
     */
    private static Set<String> getCommonlyUsedKeys() {
        Set<String> keySet = new HashSet<String>();

        ConfigController configController = ConfigController.getInstance(MyApplication.getInstance());
        keySet.add(stripQuery(configController.getValue("app_workbench_commonly_used_my")));
        keySet.add(stripQuery(configController.getValue("app_workbench_commonly_used_enter")));
        keySet.add(stripQuery(configController.getValue("app_workbench_group_one")));

        keySet.add(stripQuery(configController.getValue("app_workbench_commonly_used_my_add")));
        keySet.add(stripQuery(configController.getValue("app_workbench_commonly_used_enter_add")));
        keySet.add(stripQuery(configController.getValue("app_workbench_group_one_add")));

        keySet.add(stripQuery(configController.getValue("app_workbench_group")));
        keySet.add(stripQuery(configController.getValue("app_appstore")));
        return keySet;
    }

    // 去掉 url 中 ? 之后的查询部分
    private static String stripQuery(String url) {
        int p = url.indexOf("?");
        if (p > -1) {
            return url.substring(0, p);
        }
        return url;
    }

    /**
     * Stores the relation between the two app ids, then calls onAppLinked on a snapshot of the
     * LISTENER_APP_NOTI listeners, ignoring exceptions from any single listener.
     */
    public void updateAppAndNotify(final String target_app_id, final String update_app_id) {
        getAppDatabase().updateAppRelation(target_app_id, update_app_id);
        List ls = MyApplication.getInstance().getListeners("LISTENER_APP_NOTI");
        if (ls != null && ls.size() > 0) {
            List toNotifyListeners = new ArrayList();
            toNotifyListeners.addAll(ls);
            for (int i = 0; i < toNotifyListeners.size(); i++) {
                try {
                    ((AppNotiListener) toNotifyListeners.get(i)).onAppLinked(target_app_id, update_app_id);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Opens an app known to the local database through openApp, with a WeexDownloadListener for
     * the download case. The member record is looked up by the current enterprise code and mobile
     * number and may be null.
     */
    public void openAppWithUrl(Activity activity, WeexBaseFragment weexFragment, String appId, String openUrl) {
        PersonAppData personAppData = findAppById(appId);
        MemberData memberData = new MemberHelper(UserSession.getInstance().getUsername()).findByEnterCodeAndMobile(MyApplication.getInstance().settings.getEnterCode(), UserSession.getInstance().getMobile());
        if (personAppData != null) {
            if (!TextUtils.isEmpty(openUrl)) {
                // A non-empty openUrl is written onto the record as open_url, which
                // loadWebInFragment prefers over app_load_url.
                personAppData.open_url = openUrl;
            }
            openApp(personAppData, memberData, new WeexDownloadListener(this, personAppData, activity, memberData, weexFragment), weexFragment);
        } else {
            try {
                // When the app is not in the database yet, a DelayedInstallTask carrying the same
                // arguments runs on a new Timer thread after 2000 ms.
                DelayedInstallTask myTimerTask = new DelayedInstallTask(this, activity, weexFragment, appId, openUrl);
                final Timer timer = new Timer();
                timer.schedule(myTimerTask, 2000);
            } catch (Exception ex) {
                Log.error("", ex.getMessage());
            }
        }
    }

    /**
     * Without a resolved package the app is downloaded through the caller's listener, with
     * clearItem false. Otherwise the local copy is loaded into the fragment right away.
     */
    public void openApp(PersonAppData app, MemberData memberData, DownloadListener listener, WeexBaseFragment weexFragment) {
        PackageInfo packageInfo = getInstalledPackage(app); // 如果包名不存在就获取不到
        if (packageInfo == null) {
            downloadApp(app, listener, false);
        } else {
            loadWebInFragment(app, memberData, true, weexFragment);
            if (isReadyToLaunch(app, packageInfo)) {
                // After the local copy is shown, isReadyToLaunch decides whether a second download
                // starts with a BackgroundDownloadListener and clearItem true. The check time is
                // stamped so that shouldCheckUpdate waits a full day from now.
                downloadApp(app, new BackgroundDownloadListener(this, app), true);
                AppUpdateTimeStore.getInstance(mContext.getApplicationContext()).setLastCheckTime(
                        app, System.currentTimeMillis());
            }
        }

    }

    /**
     * Removes one app on the server off the main thread, shows a cancellable progress dialog
     * meanwhile, and reports the ApiResult through a toast and the optional callback.
     */
    class RemoveAppTask extends AsyncTask<String, Integer, ApiResult> {
        PersonAppData app;
        ResultCallback callback;

        RemoveAppTask(PersonAppData app, ResultCallback callback) {
            this.app = app;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            // Cancelling the dialog calls cancel(true). Under AsyncTask rules onCancelled then
            // runs instead of onPostExecute, so neither the toast nor the callback happens.
            showProgressDialog(mContext, R.string.wait, true,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            RemoveAppTask.this.cancel(true);
                        }
                    });
        }

        @Override
        protected ApiResult doInBackground(String... paramss) {
            ApiResult result = new ApiResult();
            try {
                ContactApi api = new ContactApi(mContext);
                // Apps shown in the two commonly-used categories are removed from that list by
                // base_app_id, with "1" for the personal list and "2" for the enterprise list.
                // These are the same tags that buildCommonlyMyCategory and
                // buildCommonlyEnterCategory query.
                if (app.categoryId.equals("CategoryId_commonly_my")
                        || app.categoryId.equals("CategoryId_commonly_enter")) {
                    result = api.removeCommonlyApp(
                            MyApplication.getInstance().settings.getEnterCode(),
                            UserSession.getInstance().getSessionToken(),
                            app.base_app_id,
                            app.categoryId.equals("CategoryId_commonly_my") ? "1" : "2");
                } else {
                    result = api.removeApp(
                            MyApplication.getInstance().settings.getEnterCode(),
                            MyApplication.getInstance().settings.getEnterCode(),
                            UserSession.getInstance().getMobile(), app.app_id);
                }

                // Local data is deleted only after the server reports success, and deleteApp runs
                // here on the worker thread.
                if (result.isSuccess()) {
                    deleteApp(app); // 删除缓存的应用
                }
            } catch (Exception e) {
                Log.printException( e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(ApiResult result) {
            hideProgressDialog();
            // Runs on the main thread after the work, so the dialog is dismissed before the result
            // toast and the callback.
            toastResult(mContext.getString(R.string.app_center_remove_app), result);
            if (callback != null) {
                callback.onResult(result);
            }
        }
    }

    /**
     * AsyncTask.execute has to be called from the main thread, so removeApp has the same
     * requirement.
     */
    public void removeApp(PersonAppData app, ResultCallback callback) {
        new RemoveAppTask(app, callback).execute(new String[0]);
    }

    public void resetAppData() {
        getAppDatabase().clear();
    }

    /**
     * Category indexes 0 and 1 are reserved for the personal and enterprise commonly-used groups
     * built by buildCommonlyMyCategory and buildCommonlyEnterCategory. Any other index takes the
     * group template with groupCode set to the category id.
     */
    public String getCategoryTitle(PersonAppCategoryData category) {
        if (category == null) {
            return "";
        }

        String title = "";
        ConfigController configController = ConfigController.getInstance(MyApplication.getInstance());
        if (category.idx == 0) {
            title = configController.getValue("app_workbench_commonly_used_my");
        } else if (category.idx == 1) {
            title = configController.getValue("app_workbench_commonly_used_enter");
        } else {
            Map<String, String> keyValues = new HashMap<>();
            keyValues.put("groupCode", category.categoryId);
            // replaceParams receives a single pair, groupCode = categoryId, with "" as the third
            // argument.
            title = configController.replaceParams(configController.getValue("app_workbench_group_one"), keyValues, "");
        }

        return title;
    }

    /**
     * Same index rule as getCategoryTitle, reading the "_add" configuration values; the group
     * template is returned without parameter replacement.
     */
    public String getAddTitle(PersonAppCategoryData category) {
        if (category == null) {
            return "";
        }

        String title = "";
        ConfigController configController = ConfigController.getInstance(MyApplication.getInstance());
        if (category.idx == 0) {
            title = configController.getValue("app_workbench_commonly_used_my_add");
        } else if (category.idx == 1) {
            title = configController.getValue("app_workbench_commonly_used_enter_add");
        } else {
            title = configController.getValue("app_workbench_group_one_add");
        }

        return title;
    }

    public String getWorkbenchGroupUrl() {
        return ConfigController.getInstance(MyApplication.getInstance()).getValue("app_workbench_group");
    }

    /**
     * Friend-circle listeners are told only when clearBadge reports that at least one entry
     * changed.
     */
    public void clearFriendCircleBadge(String entercode) {
        if (getAppDatabase().clearBadge(entercode) > 0) {
            FriendCircleNotifier.notifyChanged();
        }
    }

    public AppWorkHelper workHelper;

    /**
     * Created on first use without the lock; downloadApp also calls this from its worker thread.
     */
    public AppDownloader getDownloader() {
        if (downloader == null) {
            downloader = new AppDownloader(mContext);
        }
        return downloader;
    }

    private AppDownloader downloader;

    public AppWorkHelper getWorkHelper() {
        if (workHelper == null) {
            workHelper = new AppWorkHelper(mContext);
        }
        return workHelper;
    }

    private String dataDir;

    /**
     * The data directory is resolved once per process into the static defaultDataDir under LOCK,
     * then cached per instance in dataDir. getLogoBitmap builds cached logo paths from it.
     */
    public String getDataDir() {
        if (TextUtils.isEmpty(dataDir)) {
            if (TextUtils.isEmpty(defaultDataDir)) {
                synchronized (LOCK) {
                    if (TextUtils.isEmpty(defaultDataDir)) {
                        defaultDataDir = PathUtils.getDataDir();
                    }
                }
            }
            dataDir = defaultDataDir;
        }
        return dataDir;
    }

    public boolean handlePluginClick(PersonAppData app, final String parameter) {
        if (app == null || !"plugin".equalsIgnoreCase(app.app_type) || TextUtils.isEmpty(app.app_load_url)) {
            return false;
        }

        if ("plugin://default_image".equalsIgnoreCase(app.app_load_url)
                || "yx_appid0729154701".equalsIgnoreCase(app.app_id)) {
            // 选择照片
            ImageSelectorManager.reset();
            // Selection state in ImageSelectorManager is static, so it is cleared before opening
            // the picker to stop an earlier selection from leaking in.
            ImageSelectorManager.selectedImages.clear();
            ImageSelectorManager.currentDir = "";
            Intent intent = new Intent(mContext, FriendCicleSelectImageActivity.class);
            intent.putExtra("channel", "im");
            intent.putExtra("showCamera", false);
            intent.putExtra("canSelectImageAndVideo", true);
            // When StringUtils.isRestrictedId(parameter) is true, the picker is limited to a
            // single selection and hides videos.
            if (StringUtils.isRestrictedId(parameter)) {
                intent.putExtra("need_select", 1);
                intent.putExtra("showVideo", false);
            }
            ((Activity) mContext).startActivityForResult(intent, 20010);

        } else if ("plugin://default_video".equalsIgnoreCase(app.app_load_url)
                || "yx_appid0729154702".equalsIgnoreCase(app.app_id)) {
            // Camera and microphone permissions are both requested before the capture screen
            // opens; a denial does nothing.
            DeviceUtils.requestPermissions(new PermissionCallback() {
                @Override
                public void onPermissionGranted(String[] permissions) {
                    //选择视频
                    Intent intent = new Intent(mContext, CameraIMActivity.class);
                    if (StringUtils.isRestrictedId(parameter)) {
                        intent.putExtra("type", 0x101);
                    }
                    ((Activity) mContext).startActivityForResult(intent, 20102);
                }

                @Override
                public void onDenied(String[] permissions) {
                }
            }, "android.permission.CAMERA", "android.permission.RECORD_AUDIO");

        } else if ("plugin://default_location".equalsIgnoreCase(app.app_load_url)
                || "yx_appid0729154704".equalsIgnoreCase(app.app_id)) {

            // The location picker opens only after fine-location permission is granted; the result
            // comes back under request code 10086.
            DeviceUtils.requestPermissionFromApp(new PermissionCallback() {
                @Override
                public void onPermissionGranted(String[] permissions) {
                    //选择定位
                    Intent intent = AppUtil.getLocationInfoIntent(mContext);
                    ((Activity) mContext).startActivityForResult(intent, 10086);
                }

                @Override
                public void onDenied(String[] permissions) {
                }
            }, "android.permission.ACCESS_FINE_LOCATION");

        } else if ("plugin://default_video_conf".equalsIgnoreCase(app.app_load_url)
                || "yx_appid0729154703".equalsIgnoreCase(app.app_id)) {
            getSipView().startConfForGroup(parameter, true, parameter, "");
        } else if ("plugin://default_file".equalsIgnoreCase(app.app_load_url)
                || "yx_appid0729154705".equalsIgnoreCase(app.app_id)) {
            //选择文件功能
            if (StringUtils.isRestrictedId(parameter)) {
                // Restricted ids skip the popup and open the single-selection file picker
                // directly.
                startFilePicker(false);
                return true;
            } else if (getFilePopup() == null || getFilePopup().isShowing()) {
                // With no popup, or with one already showing, the click still counts as handled,
                // so the popup is never shown twice.
                return true;
            }
            getFilePopup().showAtLocation(
                    (View) ((Activity) mContext)
                            .findViewById(android.R.id.content),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else if ("plugin://sip".equalsIgnoreCase(app.app_load_url)
                || "yx_appid2019031216444715002".equalsIgnoreCase(app.app_id)) {
            getSipView().startConfForGroup(parameter, false, parameter, "");
        } else if ("plugin://newtopic".equalsIgnoreCase(app.app_load_url)
                || "yx_appid2019031109554495802".equalsIgnoreCase(app.app_id)) {
            //打开朋友圈
            String mspaceUrl = ImData.getInstance().getGroup(parameter).mspaceUrl;
            if (StringUtils.isEmpty(mspaceUrl)) {
                toastToMessage(R.string.cicle_space_open_fail);
                return true;
            }
            Intent intent = new Intent(mContext, WebViewActivity.class);
            intent.putExtra("title", mContext.getString(R.string.cicle_space));
            if (mspaceUrl.indexOf("?") > 0) {
                intent.putExtra("url", mspaceUrl + "&sId=newtopic");
            } else {
                intent.putExtra("url", mspaceUrl + "?sId=newtopic");
            }
            mContext.startActivity(intent);
        } else if ("plugin://coupon".equalsIgnoreCase(app.app_load_url)
                || "yx_appid2019031110062739702".equalsIgnoreCase(app.app_id)) {
            //发手气红包
            if (ImData.getInstance().getGroup(parameter) != null) {
                // 群聊发
                Intent intent = new Intent(mContext, LuckyPacketGroupActivity.class);
                // The screen depends on whether parameter names a known group: the group packet
                // screen uses request code 20020, and the one-to-one screen uses 20030.
                intent.putExtra("data", parameter);
                ((Activity) mContext).startActivityForResult(intent,
                        20020);
            } else {
                // 单聊发
                Intent intent = new Intent(mContext, LuckyPacketPersonActivity.class);
                intent.putExtra("data", parameter);
                ((Activity) mContext).startActivityForResult(intent,
                        20030);
            }

        } else if ("plugin://transfer".equalsIgnoreCase(app.app_load_url)
                || "yx_appid2019031110070144502".equalsIgnoreCase(app.app_id)) {
            // 发转账，仅单聊
            if (ImData.getInstance().getGroup(parameter) == null) {
                // Transfers start only for a one-to-one chat. For a group nothing opens, yet the
                // method still returns true.
                Intent intent = new Intent(mContext, TransferPersonActivity.class);
                intent.putExtra("data", parameter);
                ((Activity) mContext).startActivityForResult(intent,
                        20030);
            }
        } else if ("yx_appid2019103014071166202".equalsIgnoreCase(app.app_id)) {
            //打开视频直播
            LiveRoomParam param = new LiveRoomParam();
            // The chat id is the only field filled in the LiveRoomParam before LiveRoomManager
            // opens the room.
            param.chatId = parameter;
            LiveRoomManager.getInstance().openLiveRoom(mContext, param);
        } else if ("plugin://default_talk_pic".equalsIgnoreCase(app.app_load_url)) {
            // 语音图片: the chat takes the photo (1001) on to SpeakImageActivity, whose picture with its recording it sends
            ImageCache.takePhoto((Activity) mContext, 1001);
        } else if ("plugin://default_secret_chat".equalsIgnoreCase(app.app_load_url)) {
            // The secret chat list is started first and the current Activity is finished
            // afterwards, so the new screen replaces it.
            Intent intent = new Intent(mContext, IMMessageListActivity.class);
            intent.putExtra("data", parameter);
            intent.putExtra("IsSecretChat", true);// 是否私密会话
            mContext.startActivity(intent);
            if (mContext instanceof Activity) {
                ((Activity) mContext).finish();
            }
        } else {
            // Unmatched plugin shortcuts are reported as unhandled, and openAppFromList then opens
            // the app by its type.
            return false;
        }

        return true;
    }

    private AudioCallView sipView;

    /**
     * Created on first use and kept for the life of this controller, so every conference start
     * uses the same AudioCallView.
     */
    private AudioCallView getSipView() {
        if (sipView == null) {
            sipView = new AudioCallView(mContext);
        }
        return sipView;
    }

    @Override
    public void onDestroy() {
    }

    private ActionPopup filePopup;

    /**
     * Built once under LOCK with two entries: one lists files below the log directory and the
     * other opens the device file picker in multi-select mode. Both dismiss the popup after
     * acting, and both need mContext to be an Activity.
     */
    public ActionPopup getFilePopup() {
        if (filePopup == null) {
            synchronized (LOCK) {
                if (filePopup == null) {
                    filePopup = new ActionPopup((Activity) mContext);
                    filePopup.addItem(
                            R.string.app_im_file_select_applog,
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    try {
                                        Intent intent = new Intent(
                                                mContext, FileSelectActivity.class);
                                        // FileSelectActivity is rooted at the log directory
                                        // through the "sRoot" extra, and its result arrives under
                                        // request code 10021.
                                        intent.putExtra(
                                                "sRoot",
                                                PathUtils.getLogDir());
                                        ((Activity) mContext)
                                                .startActivityForResult(
                                                        intent,
                                                        10021);
                                    } catch (Throwable e) {
                                        Log.printException( e);
                                        // A failure to start the screen is shown to the user as
                                        // its exception message as well as being logged.
                                        toastToMessage(e.getMessage());
                                    }

                                    filePopup.dismiss();
                                }
                            }, false);
                    filePopup.addItem(
                            R.string.app_im_file_select_phone_storage,
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // The phone-storage entry always allows picking several files.
                                    pickLocalFiles();
                                    filePopup.dismiss();
                                }

                            }, false);
                }
            }
        }
        return filePopup;
    }

    private void pickLocalFiles() {
        startFilePicker(true);
    }

    private void startFilePicker(final boolean multipleChooseMode) {
        // Android 10 (Q) and later use the system document picker, which needs no storage
        // permission and gets read access to each returned Uri. Earlier versions use the in-app
        // FileSelectActivity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //高版本文件夹的选择
            try {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // Suggests the primary shared-storage root as the folder the picker opens in.
                intent.putExtra("android.provider.extra.INITIAL_URI", Uri.parse("content://com.android.externalstorage.documents/document/primary"));
                if (multipleChooseMode) {
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                }
                intent.setType("*/*");
                //有读权限即可
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                ((Activity) mContext).startActivityForResult(intent, 10020);
            } catch (Throwable e) {
                Log.printException( e);
                toastToMessage(e.getMessage());
            }
        } else {
            //低版本权限校验
            DeviceUtils.requestPermissionFromApp(
                    new PermissionCallback() {
                        // Pre-Q path: it needs READ_EXTERNAL_STORAGE and ignores
                        // multipleChooseMode. It shares request code 10020 with the document
                        // picker, so one result handler covers both.
                        @Override
                        public void onPermissionGranted(String[] permissions) {
                            ((Activity) mContext).startActivityForResult(
                                    new Intent(mContext,
                                            FileSelectActivity.class),
                                    10020);
                        }

                        @Override
                        public void onDenied(String[] permissions) {

                        }
                    }
            ,  "android.permission.READ_EXTERNAL_STORAGE"
            );
        }
    }


    /***
     * 判断应用是否已经下载，已下载 返回true，未下载 返回false
     *
     * @param app
     * @return
     */
    public boolean isPackageDownloaded(PersonAppData app) {
        // Counts as downloaded when the unpacked folder (archive path minus four characters)
        // exists. Otherwise, if the archive is present, the result of unzipping it into rootDir is
        // used; an exception during unzip leaves the result false.
        String localPackagePath = getLocalPackagePath(app);
        String lpDir = localPackagePath.substring(0, localPackagePath.length()
                - 4);

        boolean downloadWebFileSuccess = FileUtils.exists(lpDir);
        if (!downloadWebFileSuccess) {
            if (FileUtils.exists(localPackagePath)) {
                try {
                    downloadWebFileSuccess = ZipUtil
                            .unzip(localPackagePath,
                                    rootDir);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return downloadWebFileSuccess;
    }

    /**
     * True only when all of these hold: install_status is not "0", a web or plugin app has an
     * archive path, a PackageInfo was resolved, and isVersionNewer(resolved version, listed
     * app_version) returns true. openApp and checkAndOpenApp use it after opening to start a
     * background download.
     */
    public boolean isReadyToLaunch(PersonAppData app, PackageInfo current) {
        return !"0".equals(app.install_status)
                && (!"web".equals(app.app_type) || hasPathInUrl(app))
                && (!"plugin".equals(app.app_type) || hasPathInUrl(app))
                && current != null
                && VersionInfo.isVersionNewer(current.versionName, app.app_version);
    }

    /***
     * 根据时间间隔，判断应用是否需要升级
     *
     * @param app
     * @return
     */
    public boolean shouldCheckUpdate(PersonAppData app) {
        // A stored time of 0 means the app was never checked, and otherwise 86400000 ms, or 24 ×
        // 60 × 60 × 1000 (one day), must have passed. Example: a check stamped 23 hours ago
        // returns false.
        long lastCheckTime = AppUpdateTimeStore.getInstance(mContext.getApplicationContext()).getLastCheckTime(app);
        if (lastCheckTime == 0) {
            return true;
        }
        if (System.currentTimeMillis() - lastCheckTime >= 86400000L) {
            return true;
        }
        return false;
    }

    // 需要升级返回true，不需要返回false
    public boolean needsUpgrade(PersonAppData app, List<PackageInfo> packages) {
        // Plugin apps and apps with install_status "0" never need an upgrade here, and neither do
        // web or weex apps without an archive path. Other types depend on the resolved package and
        // the version comparison.
        if ("0".equals(app.install_status)
                || ("web".equals(app.app_type) && !hasPathInUrl(app))
                || "plugin".equals(app.app_type)
                || ("weex".equals(app.app_type) && !hasPathInUrl(app))) {
            return false;
        }
        // For web and weex apps this goes through unpackAndVerify, so asking whether an upgrade is
        // needed may delete and re-extract the unpacked folder.
        PackageInfo current = resolveInstalledPackage(app, packages);
        if (current != null
                && VersionInfo.isVersionNewer(current.versionName, app.app_version)) {
            return true;
        }
        return false;
    }

    /**
     * Like getInstalledPackage, but native apps are matched against the caller's package list
     * instead of querying the PackageManager again. This lets a caller reuse one list for many
     * apps.
     */
    public PackageInfo resolveInstalledPackage(PersonAppData app, List<PackageInfo> packages) {
        if ("plugin".equals(app.app_type)) {
            String localPath = getLocalPackagePath(app);
            if (FileUtils.exists(localPath)) {
                // A non-null DLPluginPackage supplies the PackageInfo; a missing archive or a null
                // package gives null.
                DLPluginPackage plugin = DLPluginManager.getInstance(mContext).m(localPath);

                if (null != plugin) {
                    return plugin.packageInfo;
                }
            }
            return null;

        } else if ("native".equals(app.app_type)) {
            // Native apps match on app_packagename; a null list gives null.
            if (packages != null) {
                for (PackageInfo p : packages) {
                    if (p.packageName.equals(app.app_packagename)) {
                        return p;
                    }
                }
            }
            return null;
        } else if (!"web".equals(app.app_type)
                && !"weex".equals(app.app_type)) {
            return null;
        }
        // Web and weex apps are resolved from their unpacked bundle, and any other type returns
        // null above.
        return unpackAndVerify(app);
    }

    /**
     * When native apps are not supported, the list is always empty, so native apps resolve to null
     * and go down the download path.
     */
    public List<PackageInfo> getInstalledPackages() {
        if (Constants.supportNativeApp) {
            return mContext.getPackageManager().getInstalledPackages(
                    PackageManager.GET_PERMISSIONS);
        }
        return new ArrayList<PackageInfo>();
    }

    /**
     * The extension is taken after the last dot and lower-cased, so "Report.PDF" gives "pdf". A
     * name without a dot uses the whole name as its extension.
     */
    public String getMimeType(File file) {
        String name = file.getName();
        String ext = name.substring(name.lastIndexOf(".") + 1, name.length()).toLowerCase();
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
    }

    /**
     * Linear search on exact package name; the list must not be null.
     */
    public boolean containsPackage(String packageName, List<PackageInfo> packages) {
        for (PackageInfo p : packages) {
            if (p.packageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }


    /**
     * An app known locally opens directly under its app id. Otherwise the server is asked for it:
     * only the first returned record is saved, stamped with the current time, and opened, and an
     * empty or failed answer opens nothing.
     */
    public void openWeexAppAt(final String locationUrl, String appId) {
        PersonAppData appData = findAppById(appId);
        if (appData != null) {
            WeexSDK.getInstance().openWeexActivity(locationUrl, appData.app_id);
        } else {
            OrganizationRequest organ = new OrganizationRequest(mContext, new ProgressDialogTask.OnResultListener() {
                @Override
                public void finish(ApiResult result) {
                    if (result.isSuccess()) {
                        ArrayList<PersonAppData> infos = (ArrayList<PersonAppData>) result.getData();
                        String updTime = DateUtils.formatNow("-", ":");
                        String enterCode = MyApplication.getInstance().settings.getEnterCode();
                        if (infos.size() == 0) {
                            return;
                        }
                        for (PersonAppData info : infos) {
                            info.upd_time = updTime;
                            // The record is saved with its own enter_code and the current
                            // enterprise code before opening, so later findAppById calls find it
                            // locally.
                            getAppDatabase().saveApp(
                                    info.enter_code, enterCode,
                                    info);
                            WeexSDK.getInstance().openWeexActivity(locationUrl, info.app_id);

                            break;
                        }
                    }
                }
            });
            organ.queryApp(appId);

        }
    }


    /**
     * Builds the member record from the session's mobile number and enterprise code, adding name
     * and ids when the member table has an entry, then opens without a WebViewUI.
     */
    public void openAppLoadUrl(final String locationUrl, PersonAppData appData) {
        MemberData author = new MemberData();
        author.mobile = UserSession.getInstance().getMobile();
        author.enter_code = StringUtils.nullToEmpty(MyApplication.getInstance().settings.getEnterCode());
        MemberData newData = new MemberHelper(UserSession.getInstance().getUsername()).findByEnterCodeAndMobile(author.enter_code, author.mobile);
        if (newData != null) {
            author.name = newData.name;
            author.enterid = newData.enterid;
            author.empid = newData.empid;
        }
        if (!TextUtils.isEmpty(locationUrl)) {
            // A non-empty locationUrl overwrites app_load_url on the record passed in.
            appData.app_load_url = locationUrl;
        }
        openAppNoUi(appData, author, null);
    }

    /**
     * Without an app id the URL is opened directly as a weex page, and with neither value the call
     * does nothing.
     */
    public void openWeexOrApp(final String locationUrl, String appId) {
        if (TextUtils.isEmpty(appId)) {
            if (TextUtils.isEmpty(locationUrl)) {
                return;
            }
            WeexSDK.getInstance().openWeexActivity(locationUrl);
            return;
        }
        openWeexAppAt(locationUrl, appId);
    }

    /**
     * Without an app id the URL opens in WebViewActivity. Otherwise the app is found locally or
     * fetched from the server first, following the same first-record rule as openWeexAppAt.
     */
    public void openUrlOrApp(final String locationUrl, String appId) {
        if (TextUtils.isEmpty(appId)) {
            if (TextUtils.isEmpty(locationUrl)) {
                return;
            }
            Intent intent = new Intent(mContext, WebViewActivity.class);
            intent.putExtra("url", locationUrl);
            mContext.startActivity(intent);
            return;
        }
        final PersonAppData appData = findAppById(appId);
        if (appData != null) {
            openAppLoadUrl(locationUrl, appData);
        } else {
            OrganizationRequest organ = new OrganizationRequest(
                    mContext, new ProgressDialogTask.OnResultListener() {

                @Override
                public void finish(ApiResult result) {
                    if (result.isSuccess()) {
                        ArrayList<PersonAppData> infos = (ArrayList<PersonAppData>) result
                                .getData();
                        String updTime = DateUtils.formatNow(
                                "-", ":");
                        String enterCode = MyApplication
                                .getInstance().settings.getEnterCode();
                        if (infos.size() == 0) {
                            return;
                        }
                        for (PersonAppData info : infos) {
                            info.upd_time = updTime;
                            getAppDatabase().saveApp(
                                    info.enter_code, enterCode,
                                    info);
                            openAppLoadUrl(locationUrl, info);
                            break;

                        }

                    }
                }
            });
            organ.queryApp(appId);

        }

    }

    /**
     * With the workbench enabled the store address comes from the "app_appstore" configuration
     * value, and otherwise from Constants.appStoreUrl.
     */
    public String getAppStoreUrl() {
        if (Constants.workbenchEnabled) {
            ConfigController configController = ConfigController.getInstance(MyApplication.getInstance());
            String appStoreUrl = configController.getValue("app_appstore");
            return appStoreUrl;
        } else {
            return Constants.appStoreUrl;
        }
    }


    private PersonAppDatabase appDatabase;

    /**
     * Double-checked creation under LOCK; the database is bound to the username current at the
     * first call.
     */
    public PersonAppDatabase getAppDatabase() {
        if (appDatabase == null) {
            synchronized (LOCK) {
                if (appDatabase == null) {
                    appDatabase = new PersonAppDatabase(UserSession.getInstance().getUsername());
                }
            }
        }
        return appDatabase;
    }

    public void clearAppCache() {
        getAppDatabase().clearCache();
    }

    public ArrayList<PersonAppCategoryData> getCategoriesByType(int type) {

        return getAppDatabase().queryCategories(type);
    }

    public ArrayList<PersonAppCategoryData> getAllCategories() {
        return getAppDatabase().queryAllCategories();
    }

    /** Keeps a broadcast notice's text under its id, for the notice shown later. */
    public void saveNotice(String noticeId, String content) {
        // Written with apply() to the private "app_notice" preferences, so getNoticeTitle sees the
        // new value immediately while the disk write finishes in the background.
        mContext.getSharedPreferences("app_notice", Context.MODE_PRIVATE).edit().putString(noticeId, content).apply();
    }

    /** The saved text of the notice, which the notification shows as its title; "" when unknown. */
    public String getNoticeTitle(String noticeId) {
        return mContext.getSharedPreferences("app_notice", Context.MODE_PRIVATE).getString(noticeId, "");
    }

    public HashMap<String, PersonAppNotiData> getNotiApps() {
        return getAppDatabase().queryAppNotis();
    }

    public CircleBlog getLatestBlog() {
        return getAppDatabase().queryLatestBlog();
    }

    public String getAppsText(String uid, String entercode, int type) {
        return getAppDatabase().queryAppsText(uid, entercode, type);
    }

    /**
     * Static, so getAppUpdater, getAppDatabase, getFilePopup and getDataDir in every instance
     * share one lock.
     */
    private static final Object LOCK = new Object();
    /**
     * The folder that downloadApp downloads into and that ZipUtil.unzip extracts into;
     * getLocalPackagePath appends file names to it directly.
     */
    public static final String rootDir = PathUtils.getAppDir();
    /**
     * Process-wide cache filled by the first getDataDir call.
     */
    public static String defaultDataDir = "";
    public static String defaultPath = "";

    /**
     * Fills each category's list with the apps whose categoryId matches, appending to any list
     * already present. The work is categories × apps comparisons.
     */
    public List<PersonAppCategoryData> loadCategoriesWithApps(String uid,
                                                              String entercode, int type) {
        List<PersonAppCategoryData> categories = getAllCategories();
        List<PersonAppData> apps = getAppDatabase().queryApps(uid,
                entercode, type);
        int i;
        if (Constants.workbenchEnabled) {
            // With the workbench enabled, indexes 0 and 1 belong to the two commonly-used
            // categories, so these categories are numbered from 2. Example: three categories get
            // idx 2, 3 and 4.
            i = 2;
        } else {
            i = 0;
        }
        for (PersonAppCategoryData category : categories) {
            category.idx = i++;
            if (category.list == null) {
                category.list = new ArrayList<PersonAppData>();
            }
            for (PersonAppData app : apps) {
                if (app.categoryId.equals(category.categoryId)) {
                    category.list.add(app);
                }
            }
        }
        return categories;
    }

    /**
     * Same fill as loadCategoriesWithApps, restricted to categories of the given type and without
     * renumbering idx.
     */
    public List<PersonAppCategoryData> loadCategoriesForType(String uid,
                                                             String entercode, int type) {
        List<PersonAppCategoryData> categories = getCategoriesByType(type);
        List<PersonAppData> apps = getAppDatabase().queryApps(uid,
                entercode, type);
        for (PersonAppCategoryData category : categories) {
            if (category.list == null) {
                category.list = new ArrayList<PersonAppData>();
            }
            for (PersonAppData app : apps) {
                if (app.categoryId.equals(category.categoryId)) {
                    category.list.add(app);
                }
            }
        }
        return categories;
    }

    public void updateButton(PersonAppData app, Button button) {
        updateButtonState(app, button, false);
    }


    /**
     * Sets the label by install_status and app type: "0" shows the price or "free", "1" means
     * installed, and "2" is the value deleteApp writes. When flag is true the label changes but
     * the background and text colour are left as they are.
     */
    public void updateButtonState(PersonAppData app, Button button, boolean flag) {
        if (app == null) {
            return;
        }
        String status = app.install_status;
        String type = app.app_type;
        // A listed app that is not installed shows its price, or the free label when no price is
        // set.
        if ("0".equals(status)) {
            if (TextUtils.isEmpty(app.price)) {
                button.setText(R.string.appcenter_more_app_free);
            } else {
                button.setText(app.price);
            }
            button.setEnabled(true);
        } else if ("1".equals(status)) {
            if ("web".equals(type)
                    || "plugin".equals(type)) {
                // Apps without an archive path open online, so only the open label applies.
                if (!hasPathInUrl(app)) {
                    // 只有域名的url
                    button.setText(R.string.moreapp_open);
                } else {
                    // 检查压缩包是否存在
                    String localPackagePath = getLocalPackagePath(app);
                    boolean exists = FileUtils.exists(localPackagePath);
                    if (exists) {
                        // An empty list is enough here: web apps in needsUpgrade never consult it,
                        // and plugin apps return false there before it is read.
                        List<PackageInfo> packages = new ArrayList<PackageInfo>();
                        if (needsUpgrade(app, packages)) {
                            button.setText(R.string.upgrade);
                        } else {
                            button.setText(R.string.moreapp_open);
                        }

                    } else {
                        button.setText(R.string.download);
                    }
                }
                button.setEnabled(true);
            } else if ("native".equals(type)) {
                // Native apps flagged localInstalled always show open, even when a newer version
                // is listed.
                if (app.localInstalled) {
                    button.setText(R.string.moreapp_open);
                } else if (needsUpgrade(app, getInstalledPackages())) {
                    button.setText(R.string.upgrade);
                } else {
                    button.setText(R.string.download);
                }

                button.setEnabled(true);
            }
        } else if ("2".equals(status)) {
            if ("web".equals(type)
                    || "plugin".equals(type)) {
                // A removed app with no archive path, or whose archive is still on disk, is
                // offered for install; a removed app whose archive is gone is offered for
                // download.
                if (!hasPathInUrl(app)) {
                    button.setText(R.string.moreapp_install);
                    if (!flag) {
                        button.setBackgroundResource(R.drawable.moreapp_install_btn);
                        button.setTextColor(Color.WHITE);
                    }
                } else {
                    String lp = getLocalPackagePath(app);
                    boolean exists = FileUtils.exists(lp);
                    if (exists) {
                        button.setText(R.string.moreapp_install);
                        if (!flag) {
                            button.setBackgroundResource(R.drawable.moreapp_install_btn);
                            button.setTextColor(Color.WHITE);
                        }
                    } else {
                        button.setText(R.string.download);
                        if (!flag) {
                            button.setBackgroundResource(R.drawable.moreapp_open_btn);
                        }
                    }
                }
                button.setEnabled(true);
            } else if ("native".equals(type)) {
                if (app.localInstalled) {
                    button.setText(R.string.moreapp_install);
                    if (!flag) {
                        button.setBackgroundResource(R.drawable.moreapp_install_btn);
                        button.setTextColor(Color.WHITE);
                    }
                } else {
                    button.setText(R.string.download);
                    if (!flag) {
                        button.setBackgroundResource(R.drawable.moreapp_open_btn);
                    }
                }
                button.setEnabled(true);
            }
        } else {
            // Any other status, including null, shows an empty but enabled button.
            button.setText("");
            button.setEnabled(true);
        }
    }

    /**
     * The button is always disabled: it shows the price or free label for status "0", the settings
     * label for "1" and "2", and nothing otherwise.
     */
    public void updateInstallButton(PersonAppData app, Button button) {
        if (app == null) {
            return;
        }
        String status = app.install_status;
        button.setEnabled(false);
        if ("0".equals(status)) {
            if (TextUtils.isEmpty(app.price)) {
                button.setText(R.string.appcenter_more_app_free);
            } else {
                button.setText(app.price);
            }
        } else if ("1".equals(status)
                || "2".equals(status)) {
            button.setText(R.string.app_set);
        } else {
            button.setText("");
        }
    }

    /**
     * Builds a display list that mixes apps and PersonAppGroupData headers for the second-level
     * class. With more than one distinct app_class2_code, apps with an empty code stay as single
     * entries and the others are gathered into their group. Example: A(""), B(x), C(x), D(y) gives
     * [A, group x{B,C}, group y{D}].
     */
    public List<Object> groupAppsByClass(String tag, String enterCode, String appClassId) {
        List<Object> result = new ArrayList<Object>();
        Map<String, PersonAppGroupData> cm = new HashMap<String, PersonAppGroupData>(); // 二级分组应用分组信息
        List<PersonAppData> subApps;
        if (StringUtils.isEmpty(appClassId)) {
            // 全部应用
            subApps = getAppDatabase().queryApps(tag,
                    enterCode, 0);
        } else {
            subApps = getAppDatabase().queryAppsByClass(tag,
                    enterCode, appClassId);
        }

        // 检查是否存在二级分类的应用
        for (PersonAppData app : subApps) {
            // One group object per distinct code, taking name and priority from the first app with
            // that code; a null code is a valid map key here.
            if (!cm.containsKey(app.app_class2_code)) {
                PersonAppGroupData g = new PersonAppGroupData();
                g.app_class2_code = app.app_class2_code;
                g.app_class2_name = app.app_class2_name;
                g.app_class2_priority = app.app_class2_priority;
                cm.put(app.app_class2_code, g);
            }
        }
        // With only one distinct code (for example every app in x), grouping adds nothing and the
        // apps are returned flat in query order.
        if (cm.size() > 1) {// 二级分类数多于1个，才显示二级分类
            boolean state = false;
            for (PersonAppData app : subApps) {
                if (StringUtils.isEmpty(app.app_class2_code)) {
                    // 没有二级分类的应用
                    result.add(app);
                } else {
                    for (int i = 0; i < result.size(); i++) {
                        Object obj = result.get(i);
                        if (obj instanceof PersonAppGroupData) {
                            PersonAppGroupData g = (PersonAppGroupData) obj;
                            if (g.app_class2_code
                                    .equals(app.app_class2_code)) {
                                g.subApps.add(app);
                                state = true;
                                break;
                            } else {
                                state = false;
                            }
                        } else {
                            state = false;
                        }
                    }
                    // No group for this code is in the result yet, so the prepared group receives
                    // the app and is appended at the current position, which keeps groups in
                    // first-appearance order.
                    if (!state) {
                        PersonAppGroupData g = cm.get(app.app_class2_code);
                        g.subApps.add(app);
                        result.add(cm.get(app.app_class2_code));
                    }
                }
            }
        } else {
            result.addAll(subApps);
        }

        return result;
    }

    /**
     * Wraps the app's param under "cust_param", for example {"cust_param":"..."}; a JSON error is
     * logged and "{}" is returned.
     */
    public String getCustParamJson(PersonAppData app) {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("cust_param", app.param);
        } catch (JSONException e) {
            Log.w(Constants.LOG_TAG, e.getMessage(), e);
        }
        return jsonData.toString();
    }

    /**
     * Only reads the cached logo and never downloads. The file name is the app id, an underscore
     * and the last URL segment, so app "a1" with ".../logo.png" is read from dataDir +
     * "a1_logo.png". The method returns null when that file is missing.
     */
    public Bitmap getLogoBitmap(PersonAppData appBean) {
        if (TextUtils.isEmpty(appBean.app_logo_url)) {
            return null;
        }
        String[] arr = appBean.app_logo_url.split("/");
        String name = arr[arr.length - 1];
        String path = getDataDir() + appBean.app_id + "_" + name;
        File file = new File(path);
        if (file.exists()) {
            return BitmapFactory.decodeFile(path);
        }

        return null;
    }

    /**
     * Returns "" when the app is not in the local database.
     */
    public String getAppLoadUrl(String app_id) {
        PersonAppData app = getAppDatabase().queryApp(app_id);
        return app != null ? app.app_load_url : "";
    }

    public PersonAppData findAppById(String appId) {
        return getAppDatabase().queryApp(appId);
    }

    /**
     * Same lookup-or-fetch flow as openWeexAppAt, but with an empty location, so the weex page
     * opens at the app's default entry.
     */
    public void openWeexApp(String app_id) {
        PersonAppData appData = findAppById(app_id);
        if (appData != null) {
            WeexSDK.getInstance().openWeexActivity("", appData.app_id);
        } else {
            OrganizationRequest organ = new OrganizationRequest(mContext, new ProgressDialogTask.OnResultListener() {
                @Override
                public void finish(ApiResult result) {
                    if (result.isSuccess()) {
                        ArrayList<PersonAppData> infos = (ArrayList<PersonAppData>) result.getData();
                        String updTime = DateUtils.formatNow("-", ":");
                        String enterCode = MyApplication.getInstance().settings.getEnterCode();
                        if (infos.size() == 0) {
                            return;
                        }
                        for (PersonAppData info : infos) {
                            info.upd_time = updTime;
                            getAppDatabase().saveApp(
                                    info.enter_code, enterCode,
                                    info);
                            WeexSDK.getInstance().openWeexActivity("", info.app_id);

                            break;
                        }
                    }
                }
            });
            organ.queryApp(app_id);
        }
    }

    /**
     * Collects the personal commonly-used list (tag "1") from apps already in categories, matched
     * by base_app_id. Ids that are in no category are skipped, so the list holds only known apps,
     * in the order the database returns them.
     */
    public PersonAppCategoryData buildCommonlyMyCategory(String tag, List<PersonAppCategoryData> categories) {
        List<PersonAppCommonlyData> apps = getAppDatabase().queryCommonlyApps(tag,
                "1");
        PersonAppCategoryData category = new PersonAppCategoryData();
        category.idx = 0;
        category.categoryId = "CategoryId_commonly_my";
        category.categoryName = mContext.getString(R.string.my_commonly_my);
        category.categoryShortName = mContext.getString(R.string.my_commonly_my_short);
        category.memo = mContext.getString(R.string.my_commonly_my_short_memo);
        category.list = new ArrayList<PersonAppData>();
        for (PersonAppCommonlyData app : apps) {
            PersonAppData a = findAppInCategories(app.baseAppId, categories);
            if (a != null) {
                // The app object found is re-tagged in place, so it keeps sitting in its original
                // category list but now carries this category id. RemoveAppTask uses that id to
                // pick the removal call.
                a.categoryId = "CategoryId_commonly_my";
                category.list.add(a);
            }
        }
        return category;
    }

    /**
     * Enterprise counterpart with tag "2" and idx 1. An app that is in both commonly-used lists
     * ends up tagged by whichever builder ran last.
     */
    public PersonAppCategoryData buildCommonlyEnterCategory(String tag, List<PersonAppCategoryData> categories) {
        List<PersonAppCommonlyData> apps = getAppDatabase().queryCommonlyApps(tag,
                "2");
        PersonAppCategoryData category = new PersonAppCategoryData();
        category.idx = 1;
        category.categoryId = "CategoryId_commonly_enter";
        category.categoryName = mContext.getString(R.string.my_commonly_enter);
        category.categoryShortName = mContext.getString(R.string.my_commonly_enter_short);
        category.memo = mContext.getString(R.string.my_commonly_enter_short_memo);
        category.list = new ArrayList<PersonAppData>();
        for (PersonAppCommonlyData app : apps) {
            PersonAppData a = findAppInCategories(app.baseAppId, categories);
            if (a != null) {
                a.categoryId = "CategoryId_commonly_enter";
                category.list.add(a);
            }
        }
        return category;
    }

    /**
     * Matches on base_app_id, not app_id, and returns the first hit in category order; an empty id
     * or a null list gives null.
     */
    public PersonAppData findAppInCategories(String appId, List<PersonAppCategoryData> categories) {
        if (TextUtils.isEmpty(appId) || categories == null) {
            return null;
        }

        for (PersonAppCategoryData category : categories) {
            if (category.list == null) {
                continue;
            }
            for (PersonAppData app : category.list) {
                if (appId.equals(app.base_app_id)) {
                    return app;
                }
            }
        }
        return null;
    }

    /**
     * Does nothing when the app id is unknown locally; there is no server lookup here.
     */
    public void openAppWithUi(Activity activity, WebViewUI webViewUi, String userAppId) {
        PersonAppData appData = findAppById(userAppId);
        MemberData memberData = new MemberHelper(UserSession.getInstance().getUsername()).findByEnterCodeAndMobile(MyApplication.getInstance().settings.getEnterCode(), UserSession.getInstance().getMobile());
        if (appData != null) {
            checkAndOpenApp(appData, memberData, new ActivityDownloadListener(this, appData, activity, memberData, webViewUi), webViewUi);
        }
    }

    /**
     * Same decision as openApp, but the page opens through openWebApp into the given WebViewUI
     * (null for openAppNoUi), and the optional background download uses a
     * TempFileDownloadListener.
     */
    public void checkAndOpenApp(PersonAppData app, MemberData memberData, DownloadListener listener, WebViewUI webViewUi) {
        PackageInfo packageInfo = getInstalledPackage(app); // 如果包名不存在就获取不到
        if (packageInfo == null) {
            Log.v(Constants.LOG_TAG, "下载开始 ---- " + System.currentTimeMillis());

            downloadApp(app, listener, false);
        } else {
            openWebApp(app, memberData, true, webViewUi);
            if (isReadyToLaunch(app, packageInfo)) {
                downloadApp(app, new TempFileDownloadListener(this, app), true);
                AppUpdateTimeStore.getInstance(mContext.getApplicationContext()).setLastCheckTime(app, System.currentTimeMillis());
            }
        }
    }

    /**
     * Unlike openAppWithUi, it reports a missing id or an unknown app with a toast. The member
     * record is assembled field by field, with empty strings when the member table has no match.
     */
    public void openAppInWebView(WebViewUI webViewUi, String userAppId, String locationUrl) {
        if (TextUtils.isEmpty(userAppId)) {
            toastToMessage(R.string.appid_is_null);
            return;
        }
        PersonAppData appData = findAppById(userAppId);
        if (appData == null) {
            toastToMessage(R.string.app_not_exists);
            return;
        }
        if (!TextUtils.isEmpty(locationUrl)) {
            appData.app_load_url = locationUrl;
        }
        String owner = StringUtils.nullToEmpty(MyApplication.getInstance().settings.getEnterCode());
        MemberData newData = new MemberHelper(UserSession.getInstance().getUsername()).findByEnterCodeAndMobile(owner, UserSession.getInstance().getMobile());
        String name = "";
        String enter = "";
        String id = "";
        if (newData != null) {
            name = newData.name;
            enter = newData.enterid;
            id = newData.empid;
        }
        MemberData author = new MemberData();
        author.name = name;
        author.mobile = UserSession.getInstance().getMobile();
        author.enter_code = owner;
        author.empid = id;
        author.enterid = enter;
        checkAndOpenApp(appData, author, new WebViewDownloadListener(this, appData, webViewUi, userAppId, locationUrl), webViewUi);
    }


    /**
     * Resolves what is on disk or on the device for each type. Native apps come from a fresh
     * PackageManager query, and plugins from their local archive. Web and weex apps are resolved
     * through unpackAndVerify, which may extract the archive. Other types give null.
     */
    public PackageInfo getInstalledPackage(PersonAppData app) {
        if (!app.isWeb() && !app.isWeex()) {
            if (app.isNative()) {
                List<PackageInfo> packages = getInstalledPackages();

                for (PackageInfo p : packages) {
                    if (p.packageName.equals(app.app_packagename)) {
                        return p;
                    }
                }
            } else if (app.isPlugin()) {
                String lp = getLocalPackagePath(app);
                if (FileUtils.exists(lp)) {
                    DLPluginManager mPluginManager = DLPluginManager.getInstance(mContext);
                    DLPluginPackage plugin = mPluginManager.m(lp);
                    if (null != plugin) {
                        return plugin.packageInfo;
                    }
                }
            }
            return null;
        }

        return unpackAndVerify(app);
    }

    private void downloadApp(final PersonAppData app, final DownloadListener listener, final boolean clearItem) {
        // The app's isDownloading flag lets only one download per app record start; every failure
        // path resets it so the user can try again.
        if (app.isDownloading.compareAndSet(false, true)) {
            if (!NetworkUtil.isNetworkConnected(mContext)) {
                app.isDownloading.set(false);
                toastToMessage(R.string.no_network);
                return;
            }

            new Thread() {
                @Override
                public void run() {
                    try {
                        Log.info("download:" + app.app_install_url);
                        File myAppFolder = new File(rootDir);
                        if (getDownloader().download(app.app_install_url,
                                myAppFolder, listener, clearItem)) {
                            // When download accepts the request the flag stays set, and the
                            // downloader is marked busy.
                            getDownloader().setDownloading(true);
                        } else {
                            app.isDownloading.set(false);
                        }
                    } catch (Exception e) {
                        app.isDownloading.set(false);
                        if (listener != null) {
                            // Exceptions are reported to the listener with the install URL before
                            // being logged.
                            listener.onError(app.app_install_url, 0, 2);
                        }
                        Log.printException( e);
                    }
                }
            }.start();
        }
    }

    public boolean hasPathInUrl(PersonAppData app) {
        if (TextUtils.isEmpty(app.app_install_url)) {
            return false;
        }
        int index = app.app_install_url.indexOf("://");
        if (index == -1) {
            return false;
        }
        if (app.app_install_url.endsWith("://")) {
            return false;
        }
        if (app.app_install_url.endsWith("/")) {
            return false;
        }
        String localFileName = app.app_install_url.substring(index
                + "://".length());
        index = localFileName.lastIndexOf("/");
        if (index == -1) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Opens with no WebViewUI, so openWebApp falls back to whatever WebUrlController does with a
     * null view.
     */
    public void openAppNoUi(PersonAppData appData, MemberData memberData, DownloadListener downloadListener) {
        checkAndOpenApp(appData, memberData, downloadListener, null);
    }

    /**
     * From Android N the file is shared through the FileProvider authority "<package>.provider"
     * with its content type, and the read-grant flag is what lets the viewer open that Uri. On M
     * exactly, a file Uri and getMimeType are used, and below M the package installer is targeted
     * with the APK MIME type. Failures are only printed.
     */
    public void openFile(File file) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri uriForFile = FileProvider.getUriForFile(mContext,
                        mContext.getApplicationContext().getPackageName() + ".provider", file);
                intent.setDataAndType(uriForFile, mContext.getContentResolver().getType(uriForFile));
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                intent.setDataAndType(Uri.fromFile(file), getMimeType(file));
            } else {
                intent.setClassName("com.android.packageinstaller",
                        "com.android.packageinstaller.PackageInstallerActivity");
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadWebInFragment(PersonAppData app, MemberData memberData, boolean isPackgeDownload, WeexBaseFragment weexFragment) {
        if (!TextUtils.isEmpty(app.app_load_url)) {
            try {
                // open_url, set by openAppWithUrl, takes priority over app_load_url.
                String locationUrl = TextUtils.isEmpty(app.open_url) ? app.app_load_url : app.open_url;
                if (isPackgeDownload) {
                    String lp = getLocalPackagePath(app);
                    String locaFileDir = lp.substring(0, lp.length() - 4) + "/";
                    weexFragment.load("file://" + locaFileDir + locationUrl);
                }
            } catch (Exception e) {
                Log.printException( e);
            }
            // Reported as opened whenever a load URL exists, even if loading threw.
            onAppOpened(app.app_id);
        } else if (app.isSet()) {
            toastToMessage(R.string.app_package_type_info);
        } else {
            toastToMessage(R.string.parameter_error);
        }
    }

    public void openWebApp(PersonAppData app, MemberData memberData, boolean isPackgeDownload, WebViewUI webViewUi) {
        // An empty load URL shows the package-type message for set apps or the missing-URL message
        // otherwise, and the app is not marked opened.
        if (TextUtils.isEmpty(app.app_load_url)) {
            int resId;
            if (app.isSet()) {
                resId = R.string.app_package_type_info;
            } else {
                resId = R.string.app_web_url_not_exists;
            }
            toastToMessage(resId);
            return;
        }

        try {
            String locationUrl = app.app_load_url;
            if (app.isWeex()) {
                String lp = getLocalPackagePath(app);
                String locaFileDir = lp.substring(0, lp.length() - 4) + "/";
                String newLocationUrl = locaFileDir + app.app_load_url;
                WeexSDK.getInstance().openWeexActivity(newLocationUrl);
            } else {
                Log.debug("准备打开网页 ---- ");
                if (isPackgeDownload) {
                    String lp = getLocalPackagePath(app);
                    String locaFileDir = lp.substring(0, lp.length() - 4) + "/";
                    locationUrl = "file://" + locaFileDir + app.app_load_url;
                }

                if (!TextUtils.isEmpty(app.token)) {
                    String childChar = "?";
                    if (locationUrl.contains("?")) {
                        childChar = "&";
                    }
                    locationUrl += childChar + app.tokenName + "="
                            + app.token;
                }

                boolean hideTitle = false;
                // hideTitle comes from the app's param JSON and defaults to false when param is
                // missing or has no such key.
                JSONObject param = app.getParam();
                if (param != null) {
                    hideTitle = param.optBoolean("hideTitle");
                }

                WebUrlController mWebUrlController = new WebUrlController(mContext);
                mWebUrlController.openUrl(app.app_id, locationUrl,
                        app.app_name, true, app.app_transact_key,
                        memberData == null ? "" : memberData.name,
                        StringUtils.nullToEmpty(app.groupId),
                        memberData == null ? "" : memberData.enterid, webViewUi, hideTitle, StringUtils.nullToEmpty(app.chatid), StringUtils.nullToEmpty(app.chattype));
            }
        } catch (Exception e) {
            Log.printException( e);
        }
        // Reached even after an exception in the try block, so a failed open is still recorded as
        // opened.
        onAppOpened(app.app_id);
    }


    public void openAppDefault(PersonAppData app, MemberData memberData) {
        openAppByType(app, memberData, false, null);
    }

    /**
     * Dispatches on app_type. Native apps go through install-or-launch. A web app with an archive
     * goes through the download-and-open flow, and without one it opens as a remote page. Weex
     * apps are checked against Constants.weexEnabled first, and unknown types show an error toast.
     */
    public void openAppByType(PersonAppData app, MemberData memberData, boolean finish_after_launch, DownloadListener listener) {
        if ("native".equals(app.app_type)) {
            if (app.isSet()) {
                toastToMessage(R.string.app_package_type_info);
            } else {
                handleInstallOrLaunch(app, memberData, finish_after_launch);
            }
        } else if ("web".equals(app.app_type)) {
            if (hasPathInUrl(app)) {
                openAppNoUi(app, memberData, listener);
            } else {
                openWebApp(app, memberData, false, null);
            }
        } else if ("plugin".equals(app.app_type)) {
            if (hasPathInUrl(app)) {
                handleInstallOrLaunch(app, memberData, finish_after_launch);
            } else {
                // This one load URL is handed to a ThirdApp built by ThirdAppFactory, attached to
                // mContext as an Activity, rather than launched as a component.
                if ("plugin://ymt_zhlw".equals(app.app_load_url)) {
                    ThirdApp ymtPhoneLogin = ThirdAppFactory.create("ymt_zhlw");
                    ymtPhoneLogin.attach((Activity) mContext);
                    ymtPhoneLogin.open(app, memberData);

                } else {
                    // A plugin without an archive launches with no PackageInfo, so
                    // resolveLaunchTarget uses this app's own package name when the URL gives
                    // none.
                    launchApp(app, null, memberData);
                }
            }
        } else if (app.isWeex()) {
            if (!Constants.weexEnabled) {
                toastToMessageInUIThread(R.string.my_appcenter_weex_not_supported);
                return;
            }
            // A weex app without an archive opens by URL and is recorded as opened here. The
            // packaged case passes the app id and does not call onAppOpened in this method.
            if (!hasPathInUrl(app)) {
                WeexSDK.getInstance().openWeexActivity(app.app_load_url);
                onAppOpened(app.app_id);
            } else {
                WeexSDK.getInstance().openWeexActivity(app.app_load_url, app.app_id);
            }
        } else {
            int resId;
            if (app.isSet()) {
                resId = R.string.app_package_type_info;
            } else {
                resId = R.string.parameter_error;
            }
            toastToMessage(resId);
        }
    }

    private void handleInstallOrLaunch(final PersonAppData app, final MemberData memberData, final boolean finish_after_launch) {
        final PackageInfo packageInfo = getInstalledPackage(app); // 如果包名不存在就获取不到
        // A download is offered only when native apps are supported. With support off and no
        // package, the code goes on to the upgrade check and can launch with a null PackageInfo.
        if (packageInfo == null && Constants.supportNativeApp) {
            // 下载
            showInstallDialog(app, R.string.download_message, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (finish_after_launch) {
                        ((Activity) mContext).finish();
                    }
                }
            }, finish_after_launch);
        } else if (needsUpgrade(app, getInstalledPackages())) {
            // 升级
            showInstallDialog(app, R.string.upgrade_message, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // On the upgrade dialog, the cancel button still launches the installed
                    // version, and the Activity is finished afterwards when asked.
                    launchApp(app, packageInfo, memberData);
                    if (finish_after_launch) {
                        ((Activity) mContext).finish();
                    }
                }
            }, finish_after_launch);
            // The check time is stamped when the upgrade dialog is shown, whatever the user then
            // picks.
            AppUpdateTimeStore.getInstance(mContext.getApplicationContext()).setLastCheckTime(app, System.currentTimeMillis());
        } else {
            // 直接打开
            launchApp(app, packageInfo, memberData);
        }
    }

    /**
     * Confirm marks the record install_status "1" and opens MoreAppDetailActivity with the record
     * serialized under "data"; exceptions there are swallowed. Cancel runs the caller's listener.
     */
    private void showInstallDialog(final PersonAppData app, int message, DialogInterface.OnClickListener onClicked, final boolean finish_after_launch) {
        final AlertDialog.Builder box = new AlertDialog.Builder(mContext);
        box.setTitle(app.app_name);
        box.setMessage(message);
        box.setPositiveButton(R.string.confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        try {
                            app.install_status = "1";
                            Intent intent = new Intent(mContext,
                                    MoreAppDetailActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("data", app);
                            intent.putExtras(bundle);
                            mContext.startActivity(intent);
                            if (finish_after_launch) {
                                ((Activity) mContext).finish();
                            }
                        } catch (Exception e) {
                        }
                    }
                });
        box.setNegativeButton(R.string.cancel, onClicked);
        box.show();
    }

    private void launchApp(PersonAppData app, PackageInfo packageInfo, MemberData memberData) {

        // resolveLaunchTarget returns a ComponentName, a Uri or null, and null means it has
        // already shown the user why.
        Object handle = resolveLaunchTarget(app, packageInfo, memberData);
        if (handle == null) {
            toastToMessage(R.string.appcenter_loadurl_parse_error);
            return;
        }
        if (handle instanceof ComponentName) {
            ComponentName component = (ComponentName) handle;
            Intent intent = null;
            if ("plugin".equals(app.app_type)
                    && hasPathInUrl(app)) {
                // 通过插件方式启动app
                DLPluginManager mPluginManager = DLPluginManager.getInstance(mContext);
                // Plugin archives are started through DLPluginManager with a DLIntent built from
                // the plugin's package name and the resolved class. memberData is read here
                // without a null check, so this branch needs a member record.
                DLIntent dlIntent = new DLIntent(
                        packageInfo.packageName,
                        component.getClassName());
                dlIntent.putExtra("name", memberData.name);
                dlIntent.putExtra(
                        "enter_code",
                        memberData.enter_code);
                dlIntent.putExtra(
                        "enter_id",
                        memberData.enterid);
                dlIntent.putExtra(
                        "mobile",
                        memberData.mobile);
                dlIntent.putExtra(
                        "key",
                        app.app_transact_key);
                // The key "persion_info" is kept as spelled, since receivers look up extras by
                // that exact string.
                String personInfoJson = buildPersonInfoJson(memberData);
                dlIntent.putExtra("persion_info",
                        personInfoJson);
                dlIntent.putExtra("myapp_info",
                        getCustParamJson(app));
                dlIntent.putExtra("appid",
                        app.app_id);
                mPluginManager.s(mContext, dlIntent);
            } else {
                // For ordinary components, member extras are added only when memberData is
                // present; the key, custom parameters and app id are always added, and
                // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it.
                intent = new Intent();
                intent.setComponent(component);
                if (memberData != null) {
                    intent.putExtra("name", memberData.name);
                    intent.putExtra("enter_code",
                            memberData.enter_code);
                    intent.putExtra("enter_id", memberData.enterid);
                    intent.putExtra("mobile", memberData.mobile);
                    String personInfoJson = buildPersonInfoJson(memberData);
                    intent.putExtra("persion_info",
                            personInfoJson);
                }
                intent.putExtra("key", app.app_transact_key);
                intent.putExtra("myapp_info",
                        getCustParamJson(app));
                intent.putExtra("appid", app.app_id);
                app.putCustJsonParamInIntentExtra(intent);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    toastToMessage(R.string.moreapp_app_not_open);
                    Log.w(Constants.LOG_TAG,
                            e.getMessage(), e);
                }
            }
            // Only component launches are recorded as opened, and a failed startActivity is
            // recorded too; the Uri branch below never calls onAppOpened.
            onAppOpened(app.app_id);
        } else if (handle instanceof Uri) {
            Intent intent = new Intent(Intent.ACTION_VIEW, (Uri) handle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                mContext.startActivity(intent);
            } catch (Exception e) {
                toastToMessage(R.string.moreapp_app_not_open);
                Log.w(Constants.LOG_TAG, e.getMessage(),
                        e);
            }
        } else {
            toastToMessage(R.string.appcenter_loadurl_format_not_support);
        }
    }

    /**
     * @param app
     * @param packageInfo
     * @param memberData  获取打开应用的路径地址，
     */
    private Object resolveLaunchTarget(PersonAppData app, PackageInfo packageInfo, MemberData memberData) {
        // With no load URL, the first activity declared in the package is used, which needs a
        // PackageInfo with at least one activity.
        if (TextUtils.isEmpty(app.app_load_url)) {
            if (packageInfo == null) {
                toastToMessage(R.string.parameter_error);
                return null;
            }
            ActivityInfo[] activities = packageInfo.activities;
            if (activities == null || activities.length == 0) {
                toastToMessage(R.string.parameter_error);
                return null;
            }
            return new ComponentName(packageInfo.packageName, activities[0].name);
        }

        // 检查自定义scheme
        String appLoadUrl = app.app_load_url;
        int index = appLoadUrl.indexOf("//");
        String packageName = "";
        String className = "";
        if (index >= 0) {
            if (appLoadUrl.startsWith(NATIVE_SCHEME) || appLoadUrl.startsWith(PLUGIN_SCHEME)) {
                // 内部
                appLoadUrl = app.app_load_url.substring(appLoadUrl.indexOf("//") + 2);

                index = appLoadUrl.indexOf("/");
                if (index >= 0) {
                    className = appLoadUrl.substring(index + 1);
                    packageName = appLoadUrl.substring(0, index);
                } else {
                    className = PluginRegistry.getActivityName(appLoadUrl);
                    if (TextUtils.isEmpty(className)) {
                        toastToMessage(R.string.appcenter_noplugin_activity_error);
                        return null;
                    }
                }
            } else {
                String enter_code = memberData == null ? "" : StringUtils.nullToEmpty(memberData.enter_code);
                String enterid = memberData == null ? "" : StringUtils.nullToEmpty(memberData.enterid);
                // The last argument to buildUrl is memberData.empid; missing member data gives
                // empty strings.
                String name = memberData == null ? "" : StringUtils.nullToEmpty(memberData.empid);
                String url = WebUrlController.buildUrl(appLoadUrl,
                        app.app_transact_key, enter_code,
                        enterid, name);
                return Uri.parse(url);
            }
        } else {
            // Example: "com.x.MainActivity" is taken whole as the class name, after trimming
            // surrounding spaces.
            className = app.app_load_url.trim();
        }

        if (TextUtils.isEmpty(className)) {
            toastToMessage(R.string.parameter_error);
            return null;
        }

        // Package choice: one named in the URL wins, then this app's own package when no
        // PackageInfo exists, and otherwise the resolved package's name.
        if (!TextUtils.isEmpty(packageName)) {
            return new ComponentName(packageName, className);
        } else if (packageInfo == null) {
            return new ComponentName(mContext.getPackageName(), className);
        } else {
            return new ComponentName(packageInfo.packageName, className);
        }
    }


    /**
     * Serialises the member fields plus the session username; JSONObject.put leaves out fields
     * whose value is null.
     */
    private String buildPersonInfoJson(MemberData data) {
        JSONObject json = new JSONObject();
        try {
            json.put("name", data.name);
            json.put("enter_code", data.enter_code);
            json.put("mobile", data.mobile);
            json.put("enter_id", data.enterid);
            json.put("empid", data.empid);
            json.put("username", UserSession.getInstance().getUsername());
        } catch (JSONException e) {
            Log.w(Constants.LOG_TAG, e.getMessage(), e);
        }
        return json.toString();
    }

    public void openAppFromList(PersonAppData userAppBean, final String parameter) {
        // Rapid repeated taps are dropped before anything opens.
        if (AppUtils.isFastDoubleClick()) {
            return;
        }

        // Plugin shortcuts are handled first; only apps they do not handle reach the type-based
        // open with the current member's details.
        boolean handled = handlePluginClick(userAppBean, parameter);
        if (handled) {
            return;
        }

        MemberData authorData = new MemberData();
        authorData.enter_code = MyApplication.getInstance().settings.getEnterCode();
        authorData.mobile = UserSession.getInstance().getMobile();
        MemberData member = new MemberHelper(
                UserSession.getInstance().getUsername()).findByEnterCodeAndMobile(
                authorData.enter_code, authorData.mobile);
        if (member != null) {
            authorData.name = member.name;
            authorData.empid = member.empid;
            authorData.enterid = member.enterid;
        }
        openAppDefault(userAppBean, authorData);
    }

}
