/*
 * Gathers static helpers that read device state (screen size, network, MAC and IP addresses,
 * locale, power, camera and microphone availability, SIM data), open system or vendor settings
 * screens, and request runtime permissions. The class has no fields, so no state is shared between
 * calls. Several methods fall back to MyApplication.getInstance() for a context, or to the app's
 * current activity from its activity stack. Permission requests go through RTPermission and report
 * to a PermissionCallback, and actions such as scanning, sending SMS or opening the capture screen
 * start from that callback. Many methods catch Throwable and return a sentinel such as -1, an
 * empty string, null or a fixed MAC string instead of throwing.
 */
package com.ralreno.core.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.location.LocationManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.lwkandroid.rtpermission.RTPermission;
import com.lwkandroid.rtpermission.listener.OnPermissionResultListener;
import com.lwkandroid.rtpermission.utils.RTUtils;
import com.ralreno.analytics.AnalyticsAgent;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.AppLocaleUtils;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.barcode.core.CaptureActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.OpenUDID.a;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.PermissionCallback;

public class DeviceUtils {
    /**
     * Looks up this app's own PackageInfo with flags 0 and returns its versionName.
     * getAppVersionSafe makes the same lookup but returns an empty string when the package can't
     * be found.
     */
    public static String getVersionName(Context context) {
        PackageInfo pinfo = null;
        PackageManager pm = context.getPackageManager();
        try {
            pinfo = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return pinfo.versionName;
    }

    public static boolean hasWifiStatePermission(Context context) {
        if (context == null) {
            return false;
        }
        // checkCallingOrSelfPermission also counts the caller's grant while a binder call is being
        // handled, not just this process's own grant; a null context returns false before this
        // point.
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * From Android R the size is the bounds of the activity's current window metrics; below R it
     * is the default display's metrics. The two branches read different platform sources, so
     * callers should not assume identical numbers across API levels.
     */
    public static Size getScreenSize(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            WindowMetrics windowMetrics = activity.getWindowManager().getCurrentWindowMetrics();
            return new Size(windowMetrics.getBounds().width(),windowMetrics.getBounds().height());
        } else {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            return new Size(displayMetrics.widthPixels,displayMetrics.heightPixels);
        }
    }

    /**
     * Resolves an Activity first because the measuring overload needs a WindowManager from a real
     * activity window. Both "no activity available" and any thrown error give Size(-1, -1), so
     * callers must check for negative dimensions.
     */
    public static Size getScreenSize(Context context) {
        try {
            Activity activity;
            if (context instanceof Activity) {
                activity = (Activity) context;
            } else {
                // For a non-Activity context such as the application, the app's own activity stack
                // supplies whichever activity it records as current; this may be null when no
                // activity is alive.
                activity = MyApplication.getInstance().activityStack.getCurrentActivity();
            }
            if (activity != null) {
                return getScreenSize(activity);
            } else {
                return new Size(-1,-1);
            }
        } catch (Throwable e) {
            Log.error(e);
            return new Size(-1,-1);
        }
    }

    /**
     * Uses the same API-level split as getScreenSize(Activity) but keeps only the width, and logs
     * the value at debug level before returning it.
     */
    public static int getScreenWidth(Activity activity) {
        int width = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            WindowMetrics windowMetrics = activity.getWindowManager().getCurrentWindowMetrics();
            width = windowMetrics.getBounds().width();
        } else {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            width = displayMetrics.widthPixels;
        }
        Log.debug("=========="+width);

        return width;
    }

    /**
     * Mirrors getScreenSize(Context): when no activity can be resolved, or resolving or measuring
     * throws, the result is -1 rather than 0, so a width of 0 never signals failure here.
     */
    public static int getScreenWidth(Context context) {
        try {
            Activity activity;
            if (context instanceof Activity) {
                activity = (Activity) context;
            } else {
                activity = MyApplication.getInstance().activityStack.getCurrentActivity();
            }
            if (activity != null) {
                return getScreenWidth(activity);
            } else {
                return -1;
            }
        } catch (Throwable e) {
            Log.error(e);
            return -1;
        }
    }

    public static String getWifiMacAddress(Context context) {
        // 读取网络接口名为wlan0的MAC地址，取不到时返回02:00:00:00:00:00
        String macAddress = "02:00:00:00:00:00";
        try {
            // Collections.list copies the enumeration into a list before looping; any exception
            // from the interface query is caught below and leaves the default MAC string.
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : interfaces) {
                // The interface name is matched case-insensitively, and the first match ends the
                // method whether or not it has a hardware address.
                if (nif.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        return macAddress;
                    } else {
                        StringBuilder res1 = new StringBuilder();
                        for (byte b : macBytes) {
                            // %02X prints each byte as two uppercase hex digits and treats
                            // negative bytes as unsigned, so 10 becomes 0A and -1 becomes FF; six
                            // bytes give six pairs, each followed by a colon.
                            res1.append(String.format("%02X:", b));
                        }
                        // Removes the trailing colon, so "0A:FF:" becomes "0A:FF"; the length
                        // check skips this when the address has zero bytes and the builder is
                        // empty.
                        if (res1.length() > 0) {
                            res1.deleteCharAt(res1.length() - 1);
                        }
                        macAddress = res1.toString();
                        return macAddress;
                    }
                }
            }
        } catch (Throwable e) {
            Log.error(e);
        }
        return macAddress;
    }

    public static void openMarket(Context context, String id) {
        try {
            // The market scheme opens the store listing for the given package id. When no app
            // handles this URI, startActivity throws and the catch only logs, so the caller gets
            // no signal that nothing opened.
            Uri uri = Uri.parse("market://details?id=" + id);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context such as the
            // application or a service.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    /**
     * Returns the first line printed for one system property, or null when starting the process or
     * reading from it throws an IOException. openPermissionSettings compares the result with fixed
     * version strings.
     */
    private static String getMiuiVersion() {
        String line;
        BufferedReader input = null;
        try {
            Process p = Runtime.getRuntime().exec("getprop " + "ro.miui.ui.version.name");
            // Reads with a 1024-character buffer; readLine returns null when the process prints
            // nothing, and that null is what the method then returns.
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return line;
    }

    /**
     * Opens an auto-start management screen picked from Build.MANUFACTURER. Each known vendor name
     * maps to an explicit component or action, and any other maker gets the standard app-details
     * screen. If starting the chosen intent throws, the general system Settings screen opens
     * instead.
     */
    public static void openAutoStartSettings(Context context) {
        Intent intent = new Intent();
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            final int sdkInt = android.os.Build.VERSION.SDK_INT;
            Log.v("sample_dev", "******************当前手机型号为：" + DeviceUtils.getManufacturer());
            ComponentName componentName = null;
            // Each branch calls getManufacturer again and compares it case-insensitively with a
            // fixed name. The first match wins, and a maker that matches none of the names falls
            // to the final else.
            if (DeviceUtils.getManufacturer().equalsIgnoreCase("Xiaomi")) {
                componentName = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
            } else if (DeviceUtils.getManufacturer().equalsIgnoreCase("Letv")) {
                // This branch sets an action instead of a component, leaving componentName null,
                // so setComponent(null) below keeps the intent resolving by that action.
                intent.setAction("com.letv.android.permissionautoboot");
            } else if (DeviceUtils.getManufacturer().equalsIgnoreCase("samsung")) {//三星
                componentName = new ComponentName("com.samsung.android.sm_cn", "com.samsung.android.sm.ui.ram.AutoRunActivity");
            } else if (DeviceUtils.getManufacturer().equalsIgnoreCase("HUAWEI")) {//华为
                // The API checks run from newest to oldest, so a device on API 28 or later takes
                // the first component even though it also meets the O and M conditions. Below
                // LOLLIPOP no component is set in this branch.
                if (sdkInt >= Build.VERSION_CODES.P) {
                    componentName = ComponentName.unflattenFromString("com.huawei.systemmanager/.startupmgr.ui.StartupNormalAppListActivity");
                } else if (sdkInt >= Build.VERSION_CODES.O) {
                    componentName = ComponentName.unflattenFromString("com.huawei.systemmanager/.appcontrol.activity.StartupAppControlActivity");
                } else if (sdkInt >= Build.VERSION_CODES.M) {
                    componentName = ComponentName.unflattenFromString("com.huawei.systemmanager/.startupmgr.ui.StartupNormalAppListActivity");
                } else if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
                    componentName = ComponentName.unflattenFromString("com.huawei.systemmanager/com.huawei.permissionmanager.ui.MainActivity");
                }
            } else if (DeviceUtils.getManufacturer().equalsIgnoreCase("vivo")) {//vivo
                componentName = ComponentName.unflattenFromString("com.iqoo.secure/.safeguard.PurviewTabActivity");
            } else if (DeviceUtils.getManufacturer().equalsIgnoreCase("Meizu")) {//魅族
                componentName = ComponentName.unflattenFromString("com.meizu.safe/.permission.PermissionMainActivity");
            } else if (DeviceUtils.getManufacturer().equalsIgnoreCase("OPPO")) {//OPPO
                componentName = ComponentName.unflattenFromString("com.oppo.safe/.permission.startup.StartupAppListActivity");
            } else if (DeviceUtils.getManufacturer().equalsIgnoreCase("ulong")) {//酷派
                componentName = new ComponentName("com.yulong.android.coolsafe", ".ui.activity.autorun.AutoRunListActivity");
            } else {//其他手机
                // For unrecognised makers, GINGERBREAD and later open the standard app-details
                // screen for this package; the FROYO branch builds the older explicit Settings
                // intent with the package name passed as an extra.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                    intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
                }
            }
            // Setting a null component clears any explicit target, which is needed for the
            // branches that only set an action or data. A non-null component takes priority over
            // the action when the intent is resolved.
            intent.setComponent(componentName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.error(e);
            // Fallback path: after logging the failure, opens the general system Settings screen
            // with a fresh intent that carries none of the earlier flags or data.
            intent = new Intent(Settings.ACTION_SETTINGS);
            context.startActivity(intent);
        }

    }

    public static void openAppSettings(Context context, String pkg) {
        // The intent from buildAppDetailsIntent already carries FLAG_ACTIVITY_NEW_TASK, so any
        // Context works here; there is no try block, so an unresolvable intent throws to the
        // caller.
        context.startActivity(buildAppDetailsIntent(pkg));
    }

    public static void openPermissionManager(Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("android.intent.extra.PACKAGE_NAME", context.getPackageName());
        // Targets the package installer's permission screen by explicit component, passing this
        // app's package name as an extra. There is no try block, so a device without that
        // component throws ActivityNotFoundException to the caller.
        intent.setComponent(new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.permission.ui.ManagePermissionsActivity"));
        context.startActivity(intent);
    }

    public static void openLocationSettings(Context context) {
        // ACTION_LOCATION_SOURCE_SETTINGS opens the system location settings; NEW_TASK allows
        // starting from a non-Activity context.
        Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(myIntent);
    }

    /**
     * Builds an intent for the ROM-specific permission screen of this app and returns whether it
     * could be opened. The result is false when the ROM type is not handled (the default case) or
     * when starting the activity throws; in both situations the general Settings screen opens
     * instead.
     */
    public static boolean openPermissionSettings(Context context) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        boolean success = true;
        String packageName = context.getPackageName();
        // RomInfo.getRomType decides which switch case applies; every case except default leaves
        // success at true.
        RomInfo.RomType romType = RomInfo.getRomType();
        switch (romType) {
            case MIUI:
                // Each version string selects a different permission editor activity, and any
                // other value, including null when the property can't be read, falls back to the
                // standard app-details intent.
                String miuiVersion = getMiuiVersion();
                if ("V6".equals(miuiVersion) || "V7".equals(miuiVersion)) {
                    intent.setAction("miui.intent.action.APP_PERM_EDITOR");
                    intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                    intent.putExtra("extra_pkgname", packageName);
                } else if ("V8".equals(miuiVersion) || "V9".equals(miuiVersion)) {
                    intent.setAction("miui.intent.action.APP_PERM_EDITOR");
                    intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                    intent.putExtra("extra_pkgname", packageName);
                } else {
                    // Replaces the intent entirely, so the NEW_TASK flag set at the top comes from
                    // buildAppDetailsIntent rather than from the first intent.
                    intent = buildAppDetailsIntent(packageName);
                }
                break;
            case Flyme:
                intent.setAction("com.meizu.safe.security.SHOW_APPSEC");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("packageName", packageName);
                break;
            case EMUI:
                intent.putExtra("packageName", packageName);
                intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity"));
                break;
            case ColorOS:
                intent.putExtra("packageName", packageName);
                intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.PermissionManagerActivity"));
                break;
            case LG:
                intent.setAction(Intent.ACTION_MAIN);
                intent.putExtra("packageName", packageName);
                intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$AccessLockSummaryActivity"));
                break;
            case EUI:
                intent.putExtra("packageName", packageName);
                intent.setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.PermissionAndApps"));
                break;
            case Sony:
                intent.putExtra("packageName", packageName);
                intent.setComponent(new ComponentName("com.sonymobile.cta", "com.sonymobile.cta.SomcCTAMainActivity"));
                break;
            case SmartisanOS:
            // These two ROM types share one handler that opens the app-details screen through
            // openAppSettings.
            case SamSung:
                openAppSettings(context, packageName);
                break;
            default:
                // Unhandled ROM types get the general Settings action and the method reports
                // false, so callers can tell the user to look for the permission screen by hand.
                intent.setAction(Settings.ACTION_SETTINGS);
                success = false;
                Log.warn(Constants.PERMISSION_LOG_TAG, "没有适配该机型, 跳转普通设置界面");
                break;
        }

        // If the ROM-specific activity is missing, the exception is caught and the general
        // Settings screen opens, again with NEW_TASK, and success becomes false.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            context.startActivity(new Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            Log.warn(Constants.PERMISSION_LOG_TAG, "无法跳转权限界面, 开始跳转普通设置界面");
            success = false;
        }
        return success;
    }

    @TargetApi(14)
    public static boolean hasNavigationBar(Context mContext) {
        Resources rs = mContext.getResources();
        // getIdentifier returns 0 when the framework has no such boolean resource, which selects
        // the hardware-key fallback below.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id != 0) {
            boolean hasNav = rs.getBoolean(id);
            // check override flag
            String sNavBarOverride = getQemuMainKeys();
            // A property value of "1" forces the result to false and "0" forces it to true; any
            // other value, including null, keeps the framework resource value.
            if ("1".equals(sNavBarOverride)) {
                hasNav = false;
            } else if ("0".equals(sNavBarOverride)) {
                hasNav = true;
            }
            return hasNav;
        } else { // fallback
            // Without the framework resource, a device that has a permanent menu key is assumed to
            // have no on-screen navigation bar.
            return !ViewConfiguration.get(mContext).hasPermanentMenuKey();
        }
    }

    /**
     * Reads one system property through reflection on android.os.SystemProperties, returning null
     * below KITKAT or when any step of the reflective call throws.
     */
    private static String getQemuMainKeys() {
        String value = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getDeclaredMethod("get", String.class);
                get.setAccessible(true);
                // get is a static method, so Method.invoke ignores the receiver argument; passing
                // the Class object here works the same as passing null.
                value = (String) get.invoke(c, "qemu.hw.mainkeys");
            } catch (Throwable e) {
            }
        }
        return value;
    }

    public static boolean hasPermission(Context context, String permission) {
        // Delegates to the permission library's check; the same check decides the early return in
        // requestPermission and requestPermissionFromApp.
        return RTUtils.hasPermission(context,permission);
    }

    public static boolean isArm64() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Substring matching accepts any listed ABI whose name contains arm64, such as
            // arm64-v8a. Below LOLLIPOP the loop is skipped and the result is false.
            for (String supportedAbi : android.os.Build.SUPPORTED_ABIS) {
                if (supportedAbi.contains("arm64")) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isExternalStorageMounted() {
        // Read-only media counts as not mounted, so true means the external storage can be both
        // read and written.
        String state = android.os.Environment.getExternalStorageState();
        if (android.os.Environment.MEDIA_MOUNTED.equals(state)) {
            return true; // 可读可写
        } else if (android.os.Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return false; // 只可读
        }
        return false; // 不可读可写
    }

    public static boolean isHonor() {
        return Build.MANUFACTURER.equalsIgnoreCase("honor");
    }

    public static boolean isHuawei() {
        return Build.MANUFACTURER.equalsIgnoreCase("huawei");
    }



    public static boolean isIgnoringBatteryOptimizations(Context context) {
        // Below M there are no battery optimizations to ignore, so the method returns true there.
        // On M or later a missing PowerManager leaves the result false.
        boolean isIgnoring = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                isIgnoring = powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
            }
        } else {
            isIgnoring = true;
        }

        return isIgnoring;
    }

    public static boolean isEnterKey(int actionId, KeyEvent event) {
        // The IME action is checked first, so event may be null only when actionId is
        // IME_ACTION_SEARCH; any other actionId dereferences event.
        return (actionId == EditorInfo.IME_ACTION_SEARCH) || (event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
    }

    /**
     * 当前屏幕状态是横屏还是竖屏
     *
     * @param context
     * @return boolean true 横屏,false竖屏
     */
    public static boolean isLandscape(Context context) {
        // The result comes from display rotation alone, not from width and height. A rotation
        // outside the four listed constants leaves the initial false.
        boolean islandscape = false;
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        switch (rotation) {
            /**竖屏*/
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                islandscape = false;
                break;
            /**横屏*/
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                islandscape = true;
                break;
        }
        return islandscape;
    }

    public static boolean isInMultiWindowMode(Context context) {
        // Non-Activity contexts and API levels below N always report false.
        if (context instanceof Activity) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return ((Activity) context).isInMultiWindowMode();
            }
        }
        return false;
    }

    /**
     * Instance method, not static like the rest, so it needs a DeviceUtils object. It scans every
     * installed application and returns true at the first whose package holds
     * RECEIVE_BOOT_COMPLETED. Any error during the scan is logged and the result is false.
     */
    public boolean hasBootCompletedPermission(Context context) {//判断是否有已安装应用具有开机启动权限
        try {
            PackageManager pm = context.getPackageManager();
            List<ApplicationInfo> apps = pm.getInstalledApplications(0);
            for (ApplicationInfo appInfo : apps) {
                // PackageManager.checkPermission is asked about each listed app's package name,
                // not about this app.
                int result = pm.checkPermission("android.permission.RECEIVE_BOOT_COMPLETED", appInfo.packageName);
                if (result == PackageManager.PERMISSION_GRANTED) {
                    return true;
                }
            }
        } catch (Throwable e) {
            Log.error(e);
        }
        return false;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static boolean isLargeScreen(Context context) {
        // Masking screenLayout keeps only the size bits, so both LARGE and XLARGE satisfy >= LARGE
        // while SMALL and NORMAL do not.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void startActivity(Context context, Class cls) {
        // Passes no extras. Since bringTaskToFrontAndStart starts the activity only after finding
        // this app's task, nothing opens when no such task is found.
        bringTaskToFrontAndStart(context, cls, null);

    }

    public static void dialPhone(Context context, String phone) {

        // ACTION_DIAL only fills in the number in the dialer, so CALL_PHONE is not needed. No
        // NEW_TASK flag is added, so a non-Activity context can make startActivity throw.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        context.startActivity(intent);
    }

    /**
     * 发送email
     *
     * @param email 收件地址
     */
    public static void sendEmail(Context context, String email) {
        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email; as in
        // dialPhone, no NEW_TASK flag is added.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:" + email));
        context.startActivity(intent);
    }

    /**
     * Moves this app's existing task to the front and starts cls in it with the optional extras.
     * Errors, including a missing activity or a refused task query, are logged and swallowed.
     */
    public static void bringTaskToFrontAndStart(Context context, Class cls, Bundle bundle) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Asks for at most 20 running tasks. The loop stops at the first task whose base
            // activity belongs to this package, so later matching tasks are ignored.
            List<ActivityManager.RunningTaskInfo> lists = activityManager.getRunningTasks(20);
            for (ActivityManager.RunningTaskInfo info : lists) {
                if (info.baseActivity.getPackageName().equals(context.getPackageName())) {
                    StringBuffer p = new StringBuffer();
                    // Builds a log line from the task id and the top activity's package name; it
                    // is written at debug level after the activity has been started.
                    p.append("timerTask").append(" pid:").append(info.id).append(" processName:")
                            .append(info.topActivity.getPackageName()).append(" getPackageName:")
                            .append(context.getPackageName());
                    // MOVE_TASK_WITH_HOME also brings the home screen behind the task, so backing
                    // out of it returns home.
                    activityManager.moveTaskToFront(info.id, ActivityManager.MOVE_TASK_WITH_HOME);
                    Intent intentTop = new Intent(context, cls);
                    if (bundle != null) {
                        intentTop.putExtras(bundle);
                    }
                    // setFlags replaces any earlier flags. NEW_TASK is required because the
                    // context may not be an Activity, and EXCLUDE_FROM_RECENTS keeps the task out
                    // of the recent-apps list.
                    intentTop.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intentTop);
                    Log.debug(p.toString());
                    break;
                }
            }
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    public static boolean canDrawOverlays(Context context) {
        // Defaults to true, so devices where neither helper reports support are treated as
        // allowed. OverlayUtils is checked first and PopupUtils is used only when OverlayUtils is
        // not supported.
        boolean result = true;
        if (OverlayUtils.isSupported()) {
            result = OverlayUtils.checkOverlayPermission(context);
        } else if (PopupUtils.isSupported()) {
            result = PopupUtils.checkOverlayPermission(context);
        }
        return result;
    }

    public static boolean canShowPopupWindow(Context context) {
        // Uses the same precedence and default as canDrawOverlays but asks each helper for its
        // pop-up permission instead of the overlay permission.
        boolean result = true;
        if (OverlayUtils.isSupported()) {
            result = OverlayUtils.checkPopupPermission(context);
        } else if (PopupUtils.isSupported()) {
            result = PopupUtils.checkPopupPermission(context);
        }
        return result;
    }

    public static boolean isChineseLocale(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // Below N the language comes from the resource configuration's locale; from N on it is
            // the first element of the locale string split by AppLocaleUtils.
            String lan = context.getResources().getConfiguration().locale.getLanguage();
            // Matches a language that starts or ends with zh, so plain "zh" is accepted by both
            // tests.
            return lan.endsWith("zh") || lan.startsWith("zh");
        } else {
            String lan = AppLocaleUtils.splitLocale(AppLocaleUtils.getLocale(context))[0];
            return lan.endsWith("zh") || lan.startsWith("zh");
        }
    }

    public static boolean isScreenOn(Context context){
        // Uses PowerManager.isScreenOn, which reports whether the device is interactive; a missing
        // service would throw here because there is no null check.
        return ((PowerManager)context.getSystemService(Context.POWER_SERVICE)).isScreenOn();
    }

    public static boolean isGpsEnabled(Context context) {
        // A null LocationManager reports the provider as disabled instead of throwing.
        LocationManager LM = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (LM == null) {
            return false;
        }
        return LM.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isNetworkLocationEnabled(Context context) {
        // Same check as isGpsEnabled, but for the network location provider.
        LocationManager LM = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (LM == null) {
            return false;
        }
        return LM.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static float measureTextWidth(TextView textView) {
        String str = textView.getText().toString();
        // A fresh Paint copies only the view's text size and typeface, so letter spacing and other
        // view styling are not part of the measurement; the color has no effect on width.
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(textView.getTextSize());
        paint.setTypeface(textView.getTypeface());
        float width = paint.measureText(str);
        return width;

    }

    /**
     * Returns strings rather than booleans: "0" when an active network exists and is available,
     * "1" otherwise. isWifiConnected uses the same convention.
     */
    public static String getActiveNetworkState(Context context) {
        String netState = "1";
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo active = cm.getActiveNetworkInfo();
            if (active != null && active.isAvailable()) {
                netState = "0";
            }
        }
        return netState;
    }

    public static void createNoMediaFiles(Context context) {
        try {
            // Each path is built by appending .nomedia straight to a directory string, so the
            // marker lands inside that directory only when the string ends with a separator.
            String path = (isExternalStorageMounted() ? PathUtils.getExternalRootDir() : PathUtils.getInternalRootDir())
                    + ".nomedia";
            File checkDir = new File(path);
            // The parent directories are created first so that createNewFile in the later blocks
            // does not fail for a missing directory.
            File checkOutFile = checkDir.getParentFile();
            if (!checkOutFile.exists()) {
                checkOutFile.mkdirs();
            }
            // The root-level marker is removed if present, while the image, video and audio
            // directories below get one created if absent. Any exception ends the sequence and is
            // silently ignored, so later directories may be left without a marker.
            if (checkDir.exists()) {
                checkDir.delete();
            }
            path = PathUtils.getImageDir() + ".nomedia";
            checkDir = new File(path);
            checkOutFile = checkDir.getParentFile();
            if (!checkOutFile.exists()) {
                checkOutFile.mkdirs();
            }
            if (!checkDir.exists()) {
                checkDir.createNewFile();
            }
            path = PathUtils.getVideoDir() + ".nomedia";
            checkDir = new File(path);
            checkOutFile = checkDir.getParentFile();
            if (!checkOutFile.exists()) {
                checkOutFile.mkdirs();
            }
            if (!checkDir.exists()) {
                checkDir.createNewFile();
            }
            path = PathUtils.getAudioDir() + ".nomedia";
            checkDir = new File(path);
            checkOutFile = checkDir.getParentFile();
            if (!checkOutFile.exists()) {
                checkOutFile.mkdirs();
            }
            if (!checkDir.exists()) {
                checkDir.createNewFile();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 检查WiFi连接状态
     *
     * @return "0" WiFi已连接, "1" 未连接
     */
    public static String isWifiConnected(Context mContext) {
        // Uses the application context to avoid holding an Activity. Each network's type name is
        // compared exactly with "WIFI", and the first connected match returns "0".
        ConnectivityManager connMgr = (ConnectivityManager) mContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connMgr != null) {
            NetworkInfo[] networkInfos = connMgr.getAllNetworkInfo();
            if (networkInfos != null) {
                for (int i = 0; i < networkInfos.length; i++) {
                    if (networkInfos[i].getTypeName().equals("WIFI")) {
                        if (networkInfos[i].isConnected()) {
                            return "0";
                        }
                    }
                }
            }
        }
        return "1";
    }



    /**
     * 设置光标在文本的末尾
     *
     * @param editText
     */
    public static void moveCursorToEnd(EditText editText) {
        editText.setSelection(editText.getText().length());
    }

    /**
     * Records one reflective TelephonyManager getter that collectSimInfos will call once for each
     * SIM slot: its name, whether the slot overload takes an int or a long, and the no-arg
     * version's return type.
     */
    static class GetterInfo {
        public String name;
        public int argType; // 0 == int arg; 1 == long arg
        public Class<?> returnType;

        public GetterInfo(String n, int at, Class<?> rt) {
            name = n;
            argType = at;
            returnType = rt;
        }
    }

    /**
     * Reflects over the concrete TelephonyManager class, keeps getters that have a no-arg form and
     * exactly one per-slot overload, calls each for slots 0 to 9, and returns one JSON object per
     * slot that holds a SIM. Entries are keyed by getter name without get; absent or unknown SIM
     * states are skipped and repeated subscriber ids are dropped.
     */
    public static JSONArray collectSimInfos(Context context) throws Exception {

        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        @SuppressWarnings("rawtypes")
        Class telephonyManagerClass = telephonyManager.getClass();
        List<GetterInfo> validGetters = new ArrayList<GetterInfo>();

        // get a list of all the valid property getter methods defined by this
        // Telephony Manager concrete class
        Map<String, Integer> tempMap = new HashMap<String, Integer>();
        // getDeclaredMethods returns only methods declared by the runtime class itself, not
        // inherited ones, and includes non-public methods, which is why setAccessible is used
        // later.
        final Method[] methods = telephonyManagerClass.getDeclaredMethods();
        for (final Method mthd : methods) {
            final String mthdName = mthd.getName();
            // Overloads share one name, so the map ensures each getter name is examined once even
            // though getDeclaredMethods lists every overload.
            if (!mthdName.startsWith("get") || tempMap.get(mthdName) != null) {
                continue; // only interested in getters and don't want duplicate
                // methods
            }
            tempMap.put(mthdName, 0);
            // check whether a no-arg version and a one-parameter (int or long)
            // version of this method exist
            Method noArgMthd = null;
            Method intArgMthd = null;
            Method longArgMthd = null;
            try {
                noArgMthd = telephonyManagerClass.getDeclaredMethod(mthdName);
            } catch (final Exception ex) {
            } // ignore
            try {
                intArgMthd = telephonyManagerClass.getDeclaredMethod(mthdName, int.class);
            } catch (final Exception ex) {
            } // ignore
            try {
                longArgMthd = telephonyManagerClass.getDeclaredMethod(mthdName, long.class);
            } catch (final Exception ex) {
            } // ignore

            // Skips the name unless a no-arg form exists and exactly one of the int or long forms
            // exists; a getter with both int and long overloads is dropped.
            if (noArgMthd == null || intArgMthd == null && longArgMthd == null || intArgMthd != null && longArgMthd != null) {
                continue; // we only like getters with a no-arg version plus
                // exactly one of the int / long versions
            }

            // check the return types
            Class<?> intArgRet = null;
            Class<?> longArgRet = null;
            final Class<?> noArgRet = noArgMthd.getReturnType();
            if (intArgMthd != null) {
                intArgRet = intArgMthd.getReturnType();
            }
            if (longArgMthd != null) {
                longArgRet = longArgMthd.getReturnType();
            }
            boolean keeper = false;
            // The per-slot form must return the same type as the no-arg form. For example, an int
            // getSimState() plus an int getSimState(int) is kept with argType 0, while mismatched
            // return types are not.
            if (intArgMthd == null && noArgRet != null && noArgRet == longArgRet) {
                keeper = true;
            } else if (intArgMthd != null && longArgMthd == null && noArgRet != null && noArgRet == intArgRet) {
                keeper = true;
            }
            if (keeper) {
                validGetters.add(new GetterInfo(mthdName, intArgMthd != null ? 0 : 1, noArgRet));
            }


        }
        tempMap.clear();

        JSONArray sims = new JSONArray();

        // Slots 0 to 9 are probed, ten in all; a getter that throws for a slot is left out of that
        // slot's object instead of aborting the loop.
        for (int i = 0; i < 10; i++) {
            JSONObject sim = new JSONObject();
            for (GetterInfo validGetter : validGetters) {
                Method getterMethod;
                Object getterParam;
                if (validGetter.argType == 0) {
                    // The Method is looked up again for each slot. A NoSuchMethodException here is
                    // not caught and leaves the method through its throws Exception clause.
                    getterMethod = telephonyManagerClass.getDeclaredMethod(validGetter.name, int.class);
                    getterParam = i;
                } else {
                    getterMethod = telephonyManagerClass.getDeclaredMethod(validGetter.name, long.class);
                    // Reflection needs an argument of the declared type, so a boxed Long is passed
                    // for long overloads and an autoboxed Integer for int ones.
                    getterParam = new Long(i);
                }
                if (!getterMethod.isAccessible()) {
                    getterMethod.setAccessible(true);
                }

                String key = validGetter.name.substring(3); // from
                // 'getSubscriberId'
                // to
                // 'SubscriberId'
                Object value;
                try {
                    value = getterMethod.invoke(telephonyManager, getterParam);
                } catch (final Exception e) {
                    continue;
                }
                // On Android, JSONObject.put with a null value removes the key, so getters that
                // return null leave no entry.
                sim.put(key, value);
            }

            // optInt returns 0 for a missing key, which equals SIM_STATE_UNKNOWN, so a slot
            // without a SimState entry is skipped as well.
            if (sim.optInt("SimState") == TelephonyManager.SIM_STATE_ABSENT
                    || sim.optInt("SimState") == TelephonyManager.SIM_STATE_UNKNOWN) {
                continue;
            }
            // 去重
            String subscriberId = sim.optString("SubscriberId");
            // optString returns an empty string, not null, for a missing key, so slots without a
            // subscriber id always go to the else branch and are added. A slot whose id matches an
            // earlier kept slot is dropped; for example, if slots 0 and 5 report the same id, only
            // slot 0's object stays.
            if (subscriberId != null && subscriberId.length() != 0) {
                boolean hasTheSubscriberId = false;
                for (int si = 0, s = sims.length(); si < s; si++) {
                    if (subscriberId.equals(sims.optJSONObject(si).optString("SubscriberId"))) {
                        hasTheSubscriberId = true;
                        break;
                    }
                }

                if (!hasTheSubscriberId) {
                    sims.put(sim);
                }
            } else {
                sims.put(sim);
            }
        }

        return sims;
    }


    public static String getLocalIpv4Address() {
        try {
            // Walks every interface and address in enumeration order and returns the first address
            // that is IPv4 and not loopback. The result is null when none exists or when listing
            // interfaces throws.
            for (Enumeration<NetworkInterface> listIterator = NetworkInterface.getNetworkInterfaces(); listIterator
                    .hasMoreElements(); ) {
                NetworkInterface netInterface = listIterator.nextElement();
                for (Enumeration<InetAddress> addressIterator = netInterface.getInetAddresses(); addressIterator
                        .hasMoreElements(); ) {
                    InetAddress inetAddress = addressIterator.nextElement();
                    if ((!inetAddress.isLoopbackAddress()) && (inetAddress instanceof Inet4Address)) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            Log.error(e);
            return (null);
        }
        return (null);

    }



    public static void requestIgnoreBatteryOptimizations(Context context) {
        // Below M nothing happens. On M and later the system dialog is opened only when this
        // package is not yet exempt, and any failure while checking or starting is printed and
        // swallowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                boolean hasIgnored = powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
                if (hasIgnored) {
                    //已经加入白名单
                } else {
                    Intent intent = new Intent();
                    String packageName = context.getPackageName();
                    boolean isIgnoring = powerManager.isIgnoringBatteryOptimizations(packageName);
                    if (!isIgnoring) {
                        intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                        // The data must be a package: URI naming this app; the system dialog for
                        // ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS also needs the matching
                        // permission declared in the manifest.
                        intent.setData(Uri.parse("package:" + packageName));
                        context.startActivity(intent);
                    } else {
                        //已经加入白名单
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Formats the given interface's hardware address in the same colon-separated uppercase hex
     * form as getWifiMacAddress, returning the same default string when the address is null or
     * reading it throws.
     */
    public static String formatMacAddress(NetworkInterface intf) {
        String macAddress = "02:00:00:00:00:00";
        try {
            byte[] macBytes = intf.getHardwareAddress();
            if (macBytes == null) {
                Log.debug("macBytes is null");
                return macAddress;
            } else {
                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    res1.append(String.format("%02X:", b));
                }
                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                macAddress = res1.toString();
                return macAddress;
            }
        } catch (Throwable e) {
            Log.error(e);
            return macAddress;
        }
    }

    /**
     * Requests the full startup permission set from the app_permissions string array, using the
     * application context.
     */
    public static void requestAppPermissions() {
        requestStartupPermissions();
    }

    public static Intent buildAppDetailsIntent(String pkg) {
        // Builds the standard app-details settings intent for any package name with NEW_TASK
        // already set; openAppSettings and openPermissionSettings reuse it.
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.parse("package:" + pkg)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public static void startCaptureAfterCameraPermission(final Context context, final Intent intent){
        //扫码统计
        AnalyticsAgent.onEvent(MyApplication.getInstance(), AnalyticsEvent.SCAN_QRCODE, null, null);
        requestPermissionFromApp(new PermissionCallback() {
            @Override
            public void onPermissionGranted(String[] permissionName) {
                // Redirects the caller's intent to CaptureActivity, keeping any extras the caller
                // put on it. If the permission is already held this runs synchronously inside
                // requestPermissionFromApp; denial starts nothing.
                intent.setClass(context, CaptureActivity.class);
                context.startActivity(intent);
            }

            @Override
            public void onDenied(String[] permissionName) {

            }
        }, Manifest.permission.CAMERA);
    }

    public static void openCaptureScan(Context context) {
        // A null context returns silently; otherwise the capture screen is started with an empty
        // intent.
        if (context == null) {
            return;
        }
        startCaptureAfterCameraPermission(context, new Intent());
    }

    /**
     * Same lookup as getVersionName, but a missing package is logged and the result is an empty
     * string.
     */
    public static String getAppVersionSafe(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.error(e);
        }
        return "";
    }

    /**
     * Acquires a partial wake lock tagged with the app name and no timeout, so it stays held until
     * releaseWakeLock is called with the returned object. The result is null when creating or
     * acquiring fails.
     */
    public static PowerManager.WakeLock acquireWakeLock(Context context) {
        PowerManager.WakeLock lock = null;
        try {
            PowerManager powerMan = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            lock = powerMan.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, context.getString(R.string.app_name));
            lock.acquire();
        } catch (Throwable e) {
            Log.error(e);
        }

        return lock;
    }

    @SuppressLint("MissingPermission")
    public static String getBluetoothName(Context context) {
        String bluetoothName = "";
        try {
            // When the adapter reports no name, the secure setting is read instead.
            // getDefaultAdapter returns null on devices without Bluetooth, and the resulting
            // exception is caught, leaving the empty string.
            bluetoothName = BluetoothAdapter.getDefaultAdapter().getName();
            if (bluetoothName == null) {
                bluetoothName = Settings.Secure.getString(context.getContentResolver(), "bluetooth_name");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bluetoothName;
    }

    public static void releaseWakeLock(PowerManager.WakeLock wakeLock) {
        // Any Throwable is logged and swallowed, including the one raised when a null lock from a
        // failed acquireWakeLock is passed in.
        try {
            wakeLock.release();
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    /**
     * Reads system properties by reflection using the two-argument get with an empty default,
     * preferring the marketing name and falling back to the model when the first is empty.
     * Reflection failures leave an empty string.
     */
    public static String getDeviceMarketName() {
        String marketName = "";
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method method = systemProperties.getDeclaredMethod("get", String.class, String.class);
            marketName = (String) method.invoke(systemProperties, "ro.product.marketname", "");
            if (TextUtils.isEmpty(marketName)) {
                marketName = (String) method.invoke(systemProperties, "ro.product.model", "");
            }
        } catch (InvocationTargetException | NoSuchMethodException | IllegalAccessException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        return marketName;
    }

    public static void requestPermission(Context context, PermissionCallback callback, String permission) {
        // When the permission is already held, the callback fires synchronously with a one-element
        // array and no request is made.
        if (RTUtils.hasPermission(context, permission)) {
            if (callback != null) {
                callback.onPermissionGranted(new String[]{permission});
            }
            return;
        }
        new RTPermission.Builder()
                .permissions(permission)
                .start(context, new OnPermissionResultListener() {
                    @Override
                    public void onAllGranted(String[] names) {
                        if (callback != null) {
                            callback.onPermissionGranted(names);
                        }
                    }

                    @Override
                    public void onDeined(String[] invalidPermissionList) {
                        // The denial callback is forwarded only when the list is non-null and
                        // non-empty, so an empty denial produces no callback at all.
                        if (invalidPermissionList != null && invalidPermissionList.length != 0) {
                            StringBuffer messageBufffer = new StringBuffer();
                            int index = 1;
                            for (String per : invalidPermissionList) {
                                if (Manifest.permission.CAMERA.equals(per)) {
                                    messageBufffer.append(index + "." + context.getString(R.string.permission_camera) + "\n");
                                } else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(per)) {
                                    messageBufffer.append(index + "." + context.getString(R.string.permission_location) + "\n");
                                } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(per)) {
                                    messageBufffer.append(index + "." + context.getString(R.string.rationale_sdcard) + "\n");
                                } else if (Manifest.permission.READ_PHONE_STATE.equals(per)) {
                                    messageBufffer.append(index + "." + context.getString(R.string.rationale_phone) + "\n");
                                } else if (Manifest.permission.RECORD_AUDIO.equals(per)) {
                                    messageBufffer.append(index + "." + context.getString(R.string.permission_audio) + "\n");
                                } else if (Manifest.permission.CALL_PHONE.equals(per)) {
                                    messageBufffer.append(index + "." + context.getString(R.string.permission_phone) + "\n");
                                }
                                index++;
                            }
                            if (callback != null) {
                                callback.onDenied(invalidPermissionList);
                            }
                        }
                    }
                });
    }

    /**
     * Starts a request for every permission in the app_permissions resource array from the
     * application context; neither result handler notifies anyone.
     */
    private static void requestStartupPermissions() {
        new RTPermission.Builder()
                .permissions(MyApplication.getInstance().getResources().getStringArray(R.array.app_permissions))
                .start(MyApplication.getInstance(), new OnPermissionResultListener() {
                    @Override
                    public void onAllGranted(String[] names) {
                    }

                    @Override
                    public void onDeined(String[] invalidPermissionList) {
                        if (invalidPermissionList != null && invalidPermissionList.length == 0) {
                        }
                    }
                });
    }

    public static void requestSystemAlertWindow(Context context,final PermissionCallback callback) {
        com.hjq.permissions.z.a0(context)
                .q(Manifest.permission.SYSTEM_ALERT_WINDOW)
                .s(new com.hjq.permissions.f() {
                    @Override
                    public void a(List<String> fail, boolean quick) {
                        // A null or empty list is turned into a null array, so onDenied can
                        // receive null; otherwise the list is copied into an array of matching
                        // size.
                        String[] invalidPermissionList = fail == null || fail.size() == 0 ? null : new String[fail.size()];
                        if (invalidPermissionList != null) {
                            fail.toArray(invalidPermissionList);
                        }
                        if (callback != null) {
                            callback.onDenied(invalidPermissionList);
                        }
                    }

                    @Override
                    public void b(List<String> success, boolean all) {
                        // Uses the same conversion as the other handler, so onPermissionGranted
                        // can receive null when the list is null or empty.
                        String[] names = success == null || success.size() == 0 ? null : new String[success.size()];
                        if (names != null) {
                            success.toArray(names);
                        }
                        if (callback != null) {
                            callback.onPermissionGranted(names);
                        }
                    }
                });
    }

    public static void requestOverlayPermission(Context context,PermissionCallback callback) {
        // When OverlayUtils is supported, its own request runs and the callback is never invoked
        // on that path; otherwise the request goes through requestSystemAlertWindow, which reports
        // to the callback.
        if (OverlayUtils.isSupported()) {
            OverlayUtils.requestOverlayPermission(context);
        } else {
            requestSystemAlertWindow(context,callback);
        }
    }

    /**
     * Same flow as requestPermission, including the synchronous callback when the permission is
     * already held, but both the check and the request use the application instance instead of a
     * caller context.
     */
    public static void requestPermissionFromApp(PermissionCallback callback, String permission) {
        if (RTUtils.hasPermission(MyApplication.getInstance(), permission)) {
            if (callback != null) {
                callback.onPermissionGranted(new String[]{permission});
            }
            return;
        }
        new RTPermission.Builder()
                .permissions(permission)
                .start(MyApplication.getInstance(), new OnPermissionResultListener() {
                    @Override
                    public void onAllGranted(String[] names) {
                        if (callback != null) {
                            callback.onPermissionGranted(names);
                        }
                    }

                    @Override
                    public void onDeined(String[] invalidPermissionList) {
                        if (invalidPermissionList != null && invalidPermissionList.length != 0) {
                            StringBuffer messageBufffer = new StringBuffer();
                            int index = 1;
                            for (String per : invalidPermissionList) {
                                if (Manifest.permission.CAMERA.equals(per)) {
                                    messageBufffer.append(index + "." + MyApplication.getInstance().getString(R.string.permission_camera) + "\n");
                                } else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(per)) {
                                    messageBufffer.append(index + "." + MyApplication.getInstance().getString(R.string.permission_location) + "\n");
                                } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(per)) {
                                    messageBufffer.append(index + "." + MyApplication.getInstance().getString(R.string.rationale_sdcard) + "\n");
                                } else if (Manifest.permission.READ_PHONE_STATE.equals(per)) {
                                    messageBufffer.append(index + "." + MyApplication.getInstance().getString(R.string.rationale_phone) + "\n");
                                } else if (Manifest.permission.RECORD_AUDIO.equals(per)) {
                                    messageBufffer.append(index + "." + MyApplication.getInstance().getString(R.string.permission_audio) + "\n");
                                } else if (Manifest.permission.CALL_PHONE.equals(per)) {
                                    messageBufffer.append(index + "." + MyApplication.getInstance().getString(R.string.permission_phone) + "\n");
                                }
                                index++;
                            }
                            if (callback != null) {
                                callback.onDenied(invalidPermissionList);
                            }
                        }
                    }
                });
    }

    public static Size getDisplaySize(Activity activity) {
        // Unlike getScreenSize, this always reads the default display's metrics regardless of API
        // level.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return new Size(displayMetrics.widthPixels,displayMetrics.heightPixels);
    }

    /**
     * Unlike the single-permission helpers, this does not check existing grants first, so the
     * callback always comes from the permission library's result.
     */
    public static void requestPermissions(PermissionCallback callback, String... permissions) {

        new RTPermission.Builder()
                .permissions(permissions)
                .start(MyApplication.getInstance(), new OnPermissionResultListener() {
                    @Override
                    public void onAllGranted(String[] names) {
                        if (callback != null) {
                            callback.onPermissionGranted(names);
                        }
                    }

                    @Override
                    public void onDeined(String[] invalidPermissionList) {
                        if (invalidPermissionList != null && invalidPermissionList.length != 0) {
                            StringBuffer messageBufffer = new StringBuffer();
                            int index = 1;
                            for (String per : invalidPermissionList) {
                                if (Manifest.permission.CAMERA.equals(per)) {
                                    messageBufffer.append(index + "." + MyApplication.getInstance().getString(R.string.permission_camera) + "\n");
                                } else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(per)) {
                                    messageBufffer.append(index + "." + MyApplication.getInstance().getString(R.string.permission_location) + "\n");
                                } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(per)) {
                                    messageBufffer.append(index + "." + MyApplication.getInstance().getString(R.string.rationale_sdcard) + "\n");
                                } else if (Manifest.permission.READ_PHONE_STATE.equals(per)) {
                                    messageBufffer.append(index + "." + MyApplication.getInstance().getString(R.string.rationale_phone) + "\n");
                                } else if (Manifest.permission.RECORD_AUDIO.equals(per)) {
                                    messageBufffer.append(index + "." + MyApplication.getInstance().getString(R.string.permission_audio) + "\n");
                                } else if (Manifest.permission.CALL_PHONE.equals(per)) {
                                    messageBufffer.append(index + "." + MyApplication.getInstance().getString(R.string.permission_phone) + "\n");
                                }
                                index++;
                            }
                            if (callback != null) {
                                callback.onDenied(invalidPermissionList);
                            }
                        }
                    }
                });
    }

    public static int getStatusBarHeight(Context ctx) {
        // Returns -1, not 0, when the framework has no status_bar_height dimension, so callers can
        // tell a missing resource from a zero height.
        int statusBarHeight = -1;
        int resourceId = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = ctx.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    public static int getNavigationBarHeight(Context ctx) {
        int navigationBarHeight = 0;
        // Returns 0 both when hasNavigationBar is false and when the framework lacks the
        // navigation_bar_height dimension.
        if(hasNavigationBar(ctx)){
            Resources rs = ctx.getResources();
            int id = rs.getIdentifier("navigation_bar_height", "dimen", "android");
            if (id > 0) {
                navigationBarHeight = rs.getDimensionPixelSize(id);
            }
        }


        return navigationBarHeight;
    }

    public static void sendSms(Context context, String mobile) {
        // The SMS composer opens only after SEND_SMS is granted; on denial nothing happens and the
        // caller is not told.
        requestPermissionFromApp(new PermissionCallback() {
            @Override
            public void onPermissionGranted(String[] permissionName) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + mobile));
                context.startActivity(intent);
            }

            @Override
            public void onDenied(String[] permissionName) {

            }
        }, Manifest.permission.SEND_SMS);
    }

    public static void sendSmsWithBody(Context context, String mobile, final String body) {
        requestPermissionFromApp(new PermissionCallback() {
            @Override
            public void onPermissionGranted(String[] permissionName) {
                // Same as sendSms, but adds the message text under the sms_body extra so the
                // composer opens with it filled in.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + mobile));
                intent.putExtra("sms_body", body);
                context.startActivity(intent);
            }

            @Override
            public void onDenied(String[] permissionName) {

            }
        }, Manifest.permission.SEND_SMS);

    }

    @SuppressLint("MissingPermission")
    public static String getEmptyId(Context context) {
        // Ignores its context and always returns an empty string; getImei returns this value.
        return "";
    }

    public static String getLocaleTag(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // Builds the tag from the resource configuration's primary locale, passing language and
        // country separately to AppLocaleUtils.buildLocaleTag.
        return AppLocaleUtils.buildLocaleTag(locale.getLanguage(),locale.getCountry());
    }

    /**
     * Reports whether a camera can be opened and configured now: zero cameras give false, and any
     * error while opening or setting parameters also gives false. The camera is released in
     * finally on every path.
     */
    public static boolean validateCameraAvailability() {
        Boolean mayTakePhoto = true;

        Camera c = null;
        try {
            int num = Camera.getNumberOfCameras();
            Log.info("DeviceUtils.validateCameraAvailability:cameraNum=" + num);
            if (num == 0) {
                return false;
            }
            // Opens the highest camera index, num - 1; with two cameras that is index 1. Reading
            // the parameters and writing them back unchanged checks that the device accepts
            // configuration.
            c = Camera.open(num - 1);
            Camera.Parameters params = c.getParameters();
            c.setParameters(params);
        } catch (Throwable e) {
            Log.error(e);
            mayTakePhoto = false;
        } finally {
            if (c != null) {
                try {
                    c.release();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        return mayTakePhoto;
    }

    public static String getUniqueDeviceId() {
        // Passes the value from a.b() through StringUtils.encode; getDeviceIdentifier and
        // getDeviceUUID both rely on this result.
        String deviceId = StringUtils.encode(a.b());
        return deviceId;
    }

    public static boolean validateMicrophoneAvailability() {
        // Without RECORD_AUDIO the method returns false before creating any recorder.
        if (ContextCompat.checkSelfPermission(MyApplication.getInstance(), Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        Boolean available = true;
        // Opens a 44100 Hz mono recorder with a 44100-byte buffer. A recorder that is not STOPPED
        // before start, or not RECORDING after start, marks the microphone unavailable, for
        // example when another app holds it.
        AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_DEFAULT, 44100);
        try {
            if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED) {
                available = false;

            }
            // An exception from startRecording is not caught here; the finally block still
            // releases the recorder, and the exception reaches the caller.
            recorder.startRecording();
            if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                recorder.stop();
                available = false;

            }
            recorder.stop();
        } finally {
            recorder.release();
        }
        return available;
    }

    /**
     * 取得设备唯一标识码
     *
     * @return
     */
    public static String getDeviceIdentifier() {
        String deviceIdentifier = "";
        try {
            // The identifier starts empty, so this first test always passes and getUniqueDeviceId
            // is always consulted.
            if (TextUtils.isEmpty(deviceIdentifier) || deviceIdentifier.toLowerCase().indexOf("unknown") != -1) {
                deviceIdentifier = getUniqueDeviceId();
            }

            // Falls back to the OAID stored in the application settings when the first value is
            // empty, contains a run of eight zeros, or contains unknown in any letter case.
            if (TextUtils.isEmpty(deviceIdentifier) || deviceIdentifier.indexOf("00000000") != -1 || deviceIdentifier.toLowerCase().indexOf("unknown") != -1) {
                deviceIdentifier = MyApplication.getInstance().settings.getOaid();
            }
        } catch (Exception e) {
            Log.error(e);
        }
        return deviceIdentifier;
    }

    /**
     * N及以上通过FileProvider（authority为包名 + ".provider"）获取文件Uri
     *
     * @param context
     * @param file
     * @return
     */
    public static Uri getFileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String authority = context.getApplicationContext().getPackageName() + ".provider";
            // FileProvider.getUriForFile throws IllegalArgumentException unless a provider with
            // this exact authority is declared in the manifest and its paths cover the file.
            return FileProvider.getUriForFile(context, authority, file);
        } else {
            return Uri.fromFile(file);
        }
    }

    public static Uri getPathUri(Context context, String path) {
        // Wraps the path in a File and applies the same API-level rule as getFileUri.
        File file = new File(path);
        return getFileUri(context, file);
    }

    /**
     * One-line aliases that forward to the longer-named methods above, so both names give the same
     * result.
     */
    public static String getDeviceId() { return getDeviceIdentifier(); }
    public static String getDeviceUUID() { return getUniqueDeviceId(); }
    /**
     * Always returns an empty string, because getEmptyId returns an empty string whatever context
     * it gets.
     */
    public static String getImei() { return getEmptyId(MyApplication.getInstance()); }
    public static String getDeviceName() { return getDeviceMarketName(); }
    public static String getMacAddress(NetworkInterface intf) { return formatMacAddress(intf); }
    public static boolean isChinese(Context context) { return isChineseLocale(context); }
    public static void openScanner(Context context) { openCaptureScan(context); }
    public static void requestSinglePermission(PermissionCallback callback, String permission) { requestPermissionFromApp(callback, permission); }

    /** Devices whose vendor adds its own pop-up and overlay controls (MIUI, vivo). */
    public static boolean isSpecialDevice() {
        return OverlayUtils.isSupported() || PopupUtils.isSupported();
    }

    public static String getAppName(Context context) {
        // loadLabel returns a CharSequence, possibly a localized resource label, and
        // String.valueOf converts it to a plain String.
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }
}
