/*
 * Works out which vendor ROM the device runs and reports its version by reading Android system
 * properties. A static initializer runs detectRomType once when the class loads. On API levels
 * above 25 it gathers the vendor keys into a Properties table through fillRomProperties,
 * copyProperty and getSystemProperty; on older levels it loads build.prop from the system root
 * directory instead. An ordered chain of key checks then picks a RomType and, for some ROMs,
 * parses a version name and a major number into that enum constant, which getRomType and
 * getRomDescription read later. The other public helpers query properties, Build fields or
 * reflection targets on each call and do not use the cached result.
 */
package com.ralreno.core.util;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 手机机型、ROM信息查询类
 */
public class RomInfo {
    /**
     * Constants ending in _PROP are system property names read through getSystemProperty. The
     * android- values are compared with the Google client-id property, and the short marker
     * strings are searched for inside other property values.
     */
    private static final String ANDROID_SAMSUNG          = "android-samsung";
    private static final String SONY_IREMOTE_PROTOCOL_PROP  = "ro.sony.irremote.protocol_type";
    private static final String SONY_FOTA_ENCRYPTED_PROP   = "ro.sony.fota.encrypteddata";
    private static final String ANDROID_SONY_ERICSSON    = "android-sonyericsson";
    private static final String LETV_RELEASE_VERSION_PROP   = "ro.letv.release.version";
    private static final String LETV_RELEASE_DATE_PROP      = "ro.letv.release.version_date";
    private static final String LETV_PRODUCT_NAME_PROP      = "ro.product.letv_name";
    private static final String LETV_PRODUCT_MODEL_PROP     = "ro.product.letv_model";
    private static final String GIONEE_ROM_VERSION_PROP     = "ro.gn.gnromvernumber";
    private static final String GIONEE_AMIGO_SUPPORT_PROP   = "ro.gn.amigo.systemui.support";
    private static final String AMIGO_MARKER                = "amigo";
    private static final String ANDROID_GIONEE           = "android-gionee";
    private static final String YULONG_RELEASE_VERSION_PROP = "ro.yulong.version.release";
    private static final String YULONG_VERSION_TAG_PROP     = "ro.yulong.version.tag";
    private static final String ANDROID_COOLPAD            = "android-coolpad";
    private static final String HTC_BUILD_STAGE_PROP        = "htc.build.stage";
    private static final String HTC_BLUETOOTH_SAP_PROP      = "ro.htc.bluetooth.sap";
    private static final String ANDROID_HTC_REV            = "android-htc-rev";
    private static final String LG_SW_VERSION_PROP          = "ro.lge.swversion";
    private static final String LG_SW_VERSION_SHORT_PROP    = "ro.lge.swversion_short";
    private static final String LG_FACTORY_VERSION_PROP     = "ro.lge.factoryversion";
    private static final String LENOVO_DEVICE_PROP          = "ro.lenovo.device";
    private static final String LENOVO_PLATFORM_PROP        = "ro.lenovo.platform";
    private static final String LENOVO_ADB_PROP             = "ro.lenovo.adb";
    private static final String ANDROID_LENOVO             = "android-lenovo";
    private static final String HARMONY_PLATFORM_VERSION_PROP = "hw_sc.build.platform.version";
    private static final String HUAWEI_BUILD_EX_CLASS       = "com.huawei.system.BuildEx";
    private static final String BUILD_DISPLAY_ID_PROP       = "ro.build.display.id";
    private static final String BASE_OS_PROP                = "ro.build.version.base_os";
    private static final String GOOGLE_CLIENT_ID_BASE_PROP  = "ro.com.google.clientidbase";
    private static final String BUILD_INCREMENTAL_PROP      = "ro.build.version.incremental";
    private static final String MIUI_UI_VERSION_NAME_PROP   = "ro.miui.ui.version.name";
    private static final String MIUI_UI_VERSION_CODE_PROP   = "ro.miui.ui.version.code";
    private static final String ANDROID_XIAOMI             = "android-xiaomi";
    private static final String EMUI_VERSION_PROP           = "ro.build.version.emui";
    private static final String HW_EMUI_API_LEVEL_PROP      = "ro.build.hw_emui_api_level";
    private static final String HW_SYSTEM_VERSION_PROP      = "ro.confg.hw_systemversion";
    private static final String FLYME_PUBLISHED_PROP        = "ro.flyme.published";
    private static final String MEIZU_SETUP_WIZARD_PROP     = "ro.meizu.setupwizard.flyme";
    private static final String FLYME_MARKER                = "Flyme";
    private static final String OPPO_THEME_VERSION_PROP     = "ro.oppo.theme.version";
    private static final String OPPO_VERSION_PROP           = "ro.oppo.version";
    private static final String ROM_DIFFERENT_VERSION_PROP  = "ro.rom.different.version";
    private static final String OPPO_MARKER                 = "OPPO";
    private static final String ANDROID_OPPO               = "android-oppo";
    private static final String VIVO_BOARD_VERSION_PROP     = "ro.vivo.board.version";
    private static final String VIVO_OS_NAME_PROP           = "ro.vivo.os.name";
    private static final String VIVO_OS_VERSION_PROP        = "ro.vivo.os.version";
    private static final String VIVO_OS_BUILD_DISPLAY_ID_PROP = "ro.vivo.os.build.display.id";
    private static final String VIVO_ROM_VERSION_PROP       = "ro.vivo.rom.version";
    private static final String ANDROID_VIVO               = "android-vivo";
    private static final String SAMSUNG_MARKER              = "samsung";
    /**
     * Set once by the static initializer and never reassigned. Since RomType is an enum, the
     * version name and API level written during detection live on the shared constant itself, so
     * every caller sees the same values.
     */
    private static final RomType detectedRomType;

    static {
        // Runs at class load, so the first use of any member pays for the property reads or the
        // build.prop parse. An IOException there leaves the result as Other rather than failing
        // the load.
        detectedRomType = detectRomType();
    }

    /**
     * Never returns null: a missing or empty property, or a failed reflective read, gives the
     * empty string.
     */
    public static String getEmuiVersion() {
        String version = getSystemProperty(EMUI_VERSION_PROP, "");
        if (!TextUtils.isEmpty(version)) {
            // Removes every occurrence of the prefix, so EmotionUI_10.1.0 becomes 10.1.0; a value
            // without the prefix is returned unchanged.
            version = version.replace("EmotionUI_", "");
        } else {
            version = "";
        }

        return version;
    }

    /**
     * Returns the raw property value, or the empty string when it is missing or cannot be read;
     * unlike detectRomType it keeps any trailing text.
     */
    public static String getHarmonyVersion() {
        return getSystemProperty(HARMONY_PLATFORM_VERSION_PROP, "");
    }

    /**
     * Returns the cached detection result. Its version name may be null and its API level -1 when
     * detection picked the ROM but parsed no version.
     */
    public static RomType getRomType() {
        return detectedRomType;
    }

    /**
     * Builds text of the form DisplayName: followed by semicolon-terminated fields, where the
     * fields chosen depend on Build.MANUFACTURER and not on the detected type. For example, a
     * Huawei device detected as EMUI, with isHarmonyOs true, a Harmony property of 2.0.0 and an
     * EMUI property of EmotionUI_10.1.0, yields EMUI:Harmony 2.0.0;EmotionUI_10.1.0;
     */
    public static String getRomDescription() {
        StringBuffer rom = new StringBuffer();
        RomType type = getRomType();
        rom.append(RomType.toDisplayName(type));
        rom.append(":");
        // Manufacturer comparisons ignore case, so Xiaomi and XIAOMI both take this branch.
        // Missing properties append as empty fields, which keeps the count of semicolons fixed at
        // three.
        if (Build.MANUFACTURER.equalsIgnoreCase("xiaomi")) {
            rom.append(getSystemProperty(BUILD_INCREMENTAL_PROP, ""));
            rom.append(";");
            rom.append(getSystemProperty(MIUI_UI_VERSION_NAME_PROP, ""));
            rom.append(";");
            rom.append(getSystemProperty(MIUI_UI_VERSION_CODE_PROP, ""));
            rom.append(";");
        } else if (Build.MANUFACTURER.equalsIgnoreCase("huawei")) {
            // The Harmony and EMUI parts are independent checks, so a device may add both, one, or
            // neither, leaving just the type name and colon.
            if (isHarmonyOs()) {
                rom.append("Harmony ");
                rom.append(getHarmonyVersion());
                rom.append(";");
            }
            if (isEmuiRom()) {
                // Appends the raw value including any EmotionUI_ prefix, unlike getEmuiVersion.
                rom.append(getSystemProperty(EMUI_VERSION_PROP, ""));
                rom.append(";");
            }
        } else if (Build.MANUFACTURER.equalsIgnoreCase("honor")) {
            // Honor devices get no version details appended
        } else if (Build.MANUFACTURER.equalsIgnoreCase("vivo")) {
            // Vivo always gets five fields in this fixed order, each empty when its property is
            // absent.
            rom.append(getSystemProperty(VIVO_OS_NAME_PROP, ""));
            rom.append(";");
            rom.append(getSystemProperty(VIVO_OS_VERSION_PROP, ""));
            rom.append(";");
            rom.append(getSystemProperty(VIVO_OS_BUILD_DISPLAY_ID_PROP, ""));
            rom.append(";");
            rom.append(getSystemProperty(VIVO_BOARD_VERSION_PROP, ""));
            rom.append(";");
            rom.append(getSystemProperty(VIVO_ROM_VERSION_PROP, ""));
            rom.append(";");
        } else if (Build.MANUFACTURER.equalsIgnoreCase("oppo")) {
            rom.append(getSystemProperty(OPPO_THEME_VERSION_PROP, ""));
            rom.append(";");
            rom.append(getSystemProperty(OPPO_VERSION_PROP, ""));
            rom.append(";");
            rom.append(getSystemProperty(ROM_DIFFERENT_VERSION_PROP, ""));
            rom.append(";");
        } else {
            // Uses the version parsed during detection. StringBuffer appends the text null when
            // none was set, as for types whose branch sets no version, such as Sony or Lenovo, or
            // when parsing failed.
            rom.append(type.getVersionName());
            rom.append(";");
        }
        return rom.toString();
    }

    /**
     * Reads a property through the hidden android.os.SystemProperties.get(String, String) by
     * reflection. The class object is passed as the receiver, which reflection ignores for a
     * static method. Any exception, including the class or method being unavailable, yields
     * defaultValue.
     */
    public static String getSystemProperty(String key, String defaultValue) {
        try {
            Class<?> spClz = Class.forName("android.os.SystemProperties");
            Method method = spClz.getMethod("get", String.class, String.class);
            return (String) method.invoke(spClz, key, defaultValue);
        } catch (Exception e) {
        }
        return defaultValue;
    }

    /**
     * Walks an else-if chain in fixed order and picks at most one type, so the first matching
     * vendor wins: a table holding both MIUI and EMUI keys is reported as MIUI. Branches that
     * parse a version store it on the chosen enum constant with setVersionName and setApiLevel.
     */
    private static RomType detectRomType() {

        RomType result = RomType.Other;

        FileInputStream is = null;
        try {
            Properties properties = new Properties();
            // Above N_MR1 (API 25) the properties are fetched one by one, so only non-empty values
            // appear as keys. On older levels build.prop is loaded through Properties.load, where
            // a key listed with an empty value still counts as present.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                fillRomProperties(properties);
            } else {
                // A missing or unreadable file throws FileNotFoundException, which the IOException
                // handler below turns into the Other result.
                File romPropFile = new File(Environment.getRootDirectory(), "build.prop");
                is = new FileInputStream(romPropFile);
                properties.load(is);
            }

            if (properties.containsKey(MIUI_UI_VERSION_NAME_PROP) ||
                    properties.containsKey(MIUI_UI_VERSION_CODE_PROP)) {
                result = RomType.MIUI;
                if (properties.containsKey(MIUI_UI_VERSION_NAME_PROP)) {
                    String miuiVersionName = properties.getProperty(MIUI_UI_VERSION_NAME_PROP);
                    // Only a V followed by digits is accepted: V12 splits on the letter into an
                    // empty string and 12, giving API level 12. A value such as V12.5 is rejected
                    // and leaves the level at -1.
                    if (!TextUtils.isEmpty(miuiVersionName) && miuiVersionName.matches("[Vv]\\d+")) {
                        try {
                            result.setApiLevel(
                                    Integer.parseInt(miuiVersionName.split("[Vv]")[1]));
                        } catch (Exception e) {
                            // A number too large for int, such as V99999999999, fails parsing here
                            // and leaves the API level unchanged.
                            e.printStackTrace();
                        }
                    }
                }
                if (properties.containsKey(BUILD_INCREMENTAL_PROP)) {
                    String buildIncremental =
                            properties.getProperty(BUILD_INCREMENTAL_PROP);
                    if (!TextUtils.isEmpty(buildIncremental) &&
                            buildIncremental.matches("[\\d.]+")) {
                        result.setVersionName(buildIncremental);
                    }
                }
            } else if (properties.containsKey(EMUI_VERSION_PROP) ||
                    properties.containsKey(HW_EMUI_API_LEVEL_PROP) ||
                    properties.containsKey(HW_SYSTEM_VERSION_PROP)) {
                result = RomType.EMUI;
                if (properties.containsKey(EMUI_VERSION_PROP)) {
                    String emuiVersionName = properties.getProperty(EMUI_VERSION_PROP);
                    // EmotionUI_10.1.0 gives the version name 10.1.0 and API level 10, the part
                    // before the first dot. Because find searches anywhere in the value, longer
                    // text containing the prefix also matches.
                    Matcher matcher = Pattern.compile("EmotionUI_([\\d.]+)")
                            .matcher(emuiVersionName);
                    if (!TextUtils.isEmpty(emuiVersionName) && matcher.find()) {
                        try {
                            String versionName = matcher.group(1);
                            result.setVersionName(versionName);
                            // The version name is stored before the integer parse, so if parsing
                            // fails the name is kept and only the API level stays -1; the branches
                            // below follow the same order.
                            result.setApiLevel(
                                    Integer.parseInt(versionName.split("\\.")[0]));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (properties.containsKey(MEIZU_SETUP_WIZARD_PROP) ||
                    properties.containsKey(FLYME_PUBLISHED_PROP)) {
                result = RomType.Flyme;
                if (properties.containsKey(BUILD_DISPLAY_ID_PROP)) {
                    String displayId = properties.getProperty(BUILD_DISPLAY_ID_PROP);
                    Matcher matcher = Pattern.compile("Flyme[^\\d]*([\\d.]+)[^\\d]*")
                            .matcher(displayId);
                    if (!TextUtils.isEmpty(displayId) && matcher.find()) {
                        try {
                            String versionName = matcher.group(1);
                            result.setVersionName(versionName);
                            result.setApiLevel(
                                    Integer.parseInt(versionName.split("\\.")[0]));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (properties.containsKey(OPPO_THEME_VERSION_PROP) ||
                    properties.containsKey(OPPO_VERSION_PROP) ||
                    properties.containsKey(ROM_DIFFERENT_VERSION_PROP)) {
                result = RomType.ColorOS;
                if (properties.containsKey(ROM_DIFFERENT_VERSION_PROP)) {
                    String differentVersion = properties.getProperty(ROM_DIFFERENT_VERSION_PROP);
                    // The number must follow ColorOS directly, so ColorOS11.1 gives 11.1 and level
                    // 11, while ColorOS 11.1 with a space does not match and leaves the version
                    // unset.
                    Matcher matcher = Pattern.compile("ColorOS([\\d.]+)")
                            .matcher(differentVersion);
                    if (!TextUtils.isEmpty(differentVersion) && matcher.find()) {
                        try {
                            String versionName = matcher.group(1);
                            result.setVersionName(versionName);
                            result.setApiLevel(
                                    Integer.parseInt(versionName.split("\\.")[0]));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (properties.containsKey(VIVO_OS_NAME_PROP) ||
                    properties.containsKey(VIVO_OS_VERSION_PROP) ||
                    properties.containsKey(VIVO_OS_BUILD_DISPLAY_ID_PROP)) {
                result = RomType.FuntouchOS;
                if (properties.containsKey(VIVO_OS_VERSION_PROP)) {
                    String vivoVersionName = properties.getProperty(VIVO_OS_VERSION_PROP);
                    if (!TextUtils.isEmpty(vivoVersionName) &&
                            vivoVersionName.matches("[\\d.]+")) {
                        try {
                            result.setVersionName(vivoVersionName);
                            result.setApiLevel(
                                    Integer.parseInt(vivoVersionName.split("\\.")[0]));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (properties.containsKey(HUAWEI_BUILD_EX_CLASS) ||
                    properties.containsKey(HARMONY_PLATFORM_VERSION_PROP)) {
                // The HUAWEI_BUILD_EX_CLASS key is put into the table only by copyProperty on the
                // newer-API path, when isHarmonyOs returns true. EMUI keys are tested earlier, so
                // a device that also has them is reported as EMUI.
                result = RomType.HarmonyOS;
                if (properties.containsKey(HARMONY_PLATFORM_VERSION_PROP)) {
                    String harmonyVersion = properties.getProperty(HARMONY_PLATFORM_VERSION_PROP);
                    // Takes the first run of digits and dots anywhere in the value, so 2.0.0 gives
                    // level 2; the trailing non-digit part does not affect the group.
                    Matcher matcher = Pattern.compile("([\\d.]+)[^\\d]*")
                            .matcher(harmonyVersion);
                    if (!TextUtils.isEmpty(harmonyVersion) && matcher.find()) {
                        try {
                            String versionName = matcher.group(1);
                            result.setVersionName(versionName);
                            result.setApiLevel(
                                    Integer.parseInt(versionName.split("\\.")[0]));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (properties.containsKey(LETV_RELEASE_VERSION_PROP) ||
                    properties.containsKey(LETV_PRODUCT_NAME_PROP)       ||
                    properties.containsKey(LETV_PRODUCT_MODEL_PROP)) {
                result = RomType.EUI;
                if (properties.containsKey(LETV_RELEASE_VERSION_PROP)) {
                    String letvVersionName = properties.getProperty(LETV_RELEASE_VERSION_PROP);
                    // 5.9.023S gives version 5.9.023 and level 5, because the letter ends the run
                    // of digits.
                    Matcher matcher = Pattern.compile("([\\d.]+)[^\\d]*")
                            .matcher(letvVersionName);
                    if (!TextUtils.isEmpty(letvVersionName) && matcher.find()) {
                        try {
                            String versionName = matcher.group(1);
                            result.setVersionName(versionName);
                            result.setApiLevel(
                                    Integer.parseInt(versionName.split("\\.")[0]));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }  else if (properties.containsKey(GIONEE_ROM_VERSION_PROP) ||
                    properties.containsKey(GIONEE_AMIGO_SUPPORT_PROP)) {
                result = RomType.AmigoOS;
                if (properties.containsKey(BUILD_DISPLAY_ID_PROP)) {
                    String displayId = properties.getProperty(BUILD_DISPLAY_ID_PROP);
                    // Case-sensitive: amigo3.5.1 gives 3.5.1 and level 3, while an uppercase Amigo
                    // does not match.
                    Matcher matcher = Pattern.compile("amigo([\\d.]+)[a-zA-Z]*")
                            .matcher(displayId);
                    if (!TextUtils.isEmpty(displayId) && matcher.find()) {
                        try {
                            String versionName = matcher.group(1);
                            result.setVersionName(versionName);
                            result.setApiLevel(
                                    Integer.parseInt(versionName.split("\\.")[0]));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (properties.containsKey(SONY_IREMOTE_PROTOCOL_PROP) ||
                    properties.containsKey(SONY_FOTA_ENCRYPTED_PROP)) {
                // This branch and the vendor branches after it set only the type, so the version
                // name stays null and the API level -1.
                result = RomType.Sony;
            } else if (properties.containsKey(YULONG_VERSION_TAG_PROP) ||
                    properties.containsKey(YULONG_RELEASE_VERSION_PROP)) {
                result = RomType.YuLong;
            } else if (properties.containsKey(HTC_BUILD_STAGE_PROP) ||
                    properties.containsKey(HTC_BLUETOOTH_SAP_PROP)) {
                result = RomType.Sense;
            } else if (properties.containsKey(LG_SW_VERSION_PROP) ||
                    properties.containsKey(LG_SW_VERSION_SHORT_PROP) ||
                    properties.containsKey(LG_FACTORY_VERSION_PROP)) {
                result = RomType.LG;
            } else if (properties.containsKey(LENOVO_DEVICE_PROP) ||
                    properties.containsKey(LENOVO_PLATFORM_PROP) ||
                    properties.containsKey(LENOVO_ADB_PROP)) {
                result = RomType.Lenovo;
            } else if (properties.containsKey(BUILD_DISPLAY_ID_PROP)) {
                String displayId = properties.getProperty(BUILD_DISPLAY_ID_PROP);
                if (!TextUtils.isEmpty(displayId)) {
                    if (displayId.contains(FLYME_MARKER)) {
                        result = RomType.Flyme;
                    } else if (displayId.contains(AMIGO_MARKER)) {
                        result = RomType.AmigoOS;
                    }
                }
            } else if (properties.containsKey(BASE_OS_PROP)) {
                String baseOS = properties.getProperty(BASE_OS_PROP);
                if (!TextUtils.isEmpty(baseOS)) {
                    if (baseOS.contains(OPPO_MARKER)) {
                        result = RomType.ColorOS;
                    } else if (baseOS.contains(SAMSUNG_MARKER)) {
                        result = RomType.SamSung;
                    }
                }
            } else if (properties.containsKey(GOOGLE_CLIENT_ID_BASE_PROP)) {
                String clientIdBase = properties.getProperty(GOOGLE_CLIENT_ID_BASE_PROP);
                // Exact, case-sensitive comparison against the client-id constants; any other
                // value leaves the result as Other.
                switch (clientIdBase) {
                    case ANDROID_XIAOMI:
                        result = RomType.MIUI;
                        break;
                    case ANDROID_OPPO:
                        result = RomType.ColorOS;
                        break;
                    case ANDROID_VIVO:
                        result = RomType.FuntouchOS;
                        break;
                    case ANDROID_SAMSUNG:
                        result = RomType.SamSung;
                        break;
                    case ANDROID_SONY_ERICSSON:
                        result = RomType.Sony;
                        break;
                    case ANDROID_COOLPAD:
                        result = RomType.YuLong;
                        break;
                    case ANDROID_HTC_REV:
                        result = RomType.Sense;
                        break;
                    case ANDROID_LENOVO:
                        result = RomType.Lenovo;
                        break;
                    case ANDROID_GIONEE:
                        result = RomType.AmigoOS;
                        break;
                    default:
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream exists only on the build.prop path, so on newer API levels nothing is
            // closed.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Copies each listed key from the system properties into the table. The order of calls does
     * not change the outcome, because each key is handled independently, and a key whose value is
     * empty is left out entirely.
     */
    private static void fillRomProperties(Properties properties) {
        copyProperty(MIUI_UI_VERSION_NAME_PROP, properties);
        copyProperty(MIUI_UI_VERSION_CODE_PROP, properties);
        copyProperty(BUILD_INCREMENTAL_PROP, properties);
        copyProperty(EMUI_VERSION_PROP, properties);
        copyProperty(HW_EMUI_API_LEVEL_PROP, properties);
        copyProperty(HW_SYSTEM_VERSION_PROP, properties);
        copyProperty(MEIZU_SETUP_WIZARD_PROP, properties);
        copyProperty(FLYME_PUBLISHED_PROP, properties);
        copyProperty(BUILD_DISPLAY_ID_PROP, properties);
        copyProperty(OPPO_THEME_VERSION_PROP, properties);
        copyProperty(OPPO_VERSION_PROP, properties);
        copyProperty(ROM_DIFFERENT_VERSION_PROP, properties);
        copyProperty(VIVO_OS_NAME_PROP, properties);
        copyProperty(VIVO_OS_VERSION_PROP, properties);
        copyProperty(VIVO_OS_BUILD_DISPLAY_ID_PROP, properties);
        copyProperty(LETV_RELEASE_VERSION_PROP, properties);
        copyProperty(LETV_PRODUCT_NAME_PROP, properties);
        copyProperty(LETV_PRODUCT_MODEL_PROP, properties);
        copyProperty(GIONEE_ROM_VERSION_PROP, properties);
        copyProperty(GIONEE_AMIGO_SUPPORT_PROP, properties);
        copyProperty(SONY_IREMOTE_PROTOCOL_PROP, properties);
        copyProperty(SONY_FOTA_ENCRYPTED_PROP, properties);
        copyProperty(YULONG_RELEASE_VERSION_PROP, properties);
        copyProperty(YULONG_VERSION_TAG_PROP, properties);
        copyProperty(HTC_BUILD_STAGE_PROP, properties);
        copyProperty(HTC_BLUETOOTH_SAP_PROP, properties);
        copyProperty(LG_SW_VERSION_PROP, properties);
        copyProperty(LG_SW_VERSION_SHORT_PROP, properties);
        copyProperty(LG_FACTORY_VERSION_PROP, properties);
        copyProperty(LENOVO_DEVICE_PROP, properties);
        copyProperty(LENOVO_PLATFORM_PROP, properties);
        copyProperty(LENOVO_ADB_PROP, properties);
        copyProperty(FLYME_MARKER, properties);
        copyProperty(AMIGO_MARKER, properties);
        copyProperty(BASE_OS_PROP, properties);
        copyProperty(OPPO_MARKER, properties);
        copyProperty(SAMSUNG_MARKER, properties);
        copyProperty(GOOGLE_CLIENT_ID_BASE_PROP, properties);
        copyProperty(ANDROID_XIAOMI, properties);
        copyProperty(ANDROID_OPPO, properties);
        copyProperty(ANDROID_VIVO, properties);
        copyProperty(ANDROID_SAMSUNG, properties);
        copyProperty(ANDROID_SONY_ERICSSON, properties);
        copyProperty(ANDROID_COOLPAD, properties);
        copyProperty(ANDROID_HTC_REV, properties);
        copyProperty(ANDROID_LENOVO, properties);
        copyProperty(ANDROID_GIONEE, properties);
        copyProperty(HARMONY_PLATFORM_VERSION_PROP, properties);
        // Handled specially by copyProperty: stored as Harmony when the reflective brand check
        // succeeds, rather than read as a system property.
        copyProperty(HUAWEI_BUILD_EX_CLASS, properties);
    }

    /**
     * Retrieve a static int value from a class
     *
     * @param clzName          full path of class name
     * @param fieldName        name of field
     * @param defaultValue     default value
     * @return retrieve value or default value
     */
    public static int getStaticInt(String clzName, String fieldName, int defaultValue) {
        try {
            Class<?> staticClass = Class.forName(clzName);
            // getField finds only public fields, and the object passed to get is ignored for a
            // static field. A missing class or field, an instance field, or a value not boxed as
            // Integer throws and falls through to defaultValue.
            return (Integer) staticClass.getField(fieldName).get(staticClass);
        } catch (Exception e) {
            // Exceptions are printed, while errors such as a failing class initializer are caught
            // silently by the Throwable clause.
            e.printStackTrace();
        } catch (Throwable throwable) {

        }

        return defaultValue;
    }

    /**
     * Reads the live property on each call rather than the cached type. It is true only when the
     * value starts with EmotionUI_, so a property in another format returns false even though
     * detectRomType picks EMUI from the key's presence alone.
     */
    public static boolean isEmuiRom() {
        String emuiVersionName = getSystemProperty(EMUI_VERSION_PROP, "");
        return !TextUtils.isEmpty(emuiVersionName) && emuiVersionName.startsWith("EmotionUI_");
    }

    /**
     * True for any non-empty OS name, without checking its content.
     */
    public static boolean isVivoOs() {
        String vivoOsName = getSystemProperty(VIVO_OS_NAME_PROP, "");
        return !TextUtils.isEmpty(vivoOsName);
    }

    /**
     * Calls the static getOsBrand through reflection and compares the result with Harmony,
     * ignoring case. A missing class or method, a null brand, or any error yields false.
     */
    public static boolean isHarmonyOs() {
        boolean is = false;
        try {
            Class<?> buildExClass = Class.forName(HUAWEI_BUILD_EX_CLASS);
            Method method = buildExClass.getMethod("getOsBrand");
            String brand = method.invoke(buildExClass).toString();
            is = "Harmony".equalsIgnoreCase(brand);
        } catch (Throwable ex) {
        }
        return is;
    }

    /**
     * True on Honor devices, matched ignoring case, at API level 29 (Q) or any later level.
     */
    public static boolean isHonorAndroid10() {
        return Build.MANUFACTURER.equalsIgnoreCase("HONOR") &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * Parses the whole value as a float: 12.0 or 12 gives true and 11.1 gives false. A value with
     * more than one dot, such as 12.0.1, throws, is passed to Log.logThrowable, and yields false.
     */
    public static boolean isVivoOsAtLeast12() {
        boolean is = false;
        String osVersion = getSystemProperty(VIVO_OS_VERSION_PROP, "");
        if (!TextUtils.isEmpty(osVersion)) {
            try {
                is = Float.parseFloat(osVersion) >= 12;
            } catch (Throwable th) {
                Log.logThrowable(th);
            }
        }

        return is;
    }

    /**
     * Each constant carries mutable version fields written during detection. Because enum
     * constants are singletons, those values are shared by every reference to the type.
     */
    public enum RomType {
        MIUI,
        Flyme,
        EMUI,
        ColorOS,
        FuntouchOS,
        SmartisanOS,
        EUI,
        Sense,
        AmigoOS,
        _360OS,
        NubiaUI,
        H2OS,
        YunOS,
        YuLong,
        HarmonyOS,
        SamSung,
        Sony,
        Lenovo,
        LG,
        Google,
        Other;

        /**
         * Maps each constant to text identical to its name. A null argument throws
         * NullPointerException from the switch, and a constant added without a case would return
         * null.
         */
        public static String toDisplayName(RomType romType) {
            String name = null;
            switch (romType) {
                case _360OS:
                    name = "_360OS";
                    break;
                case AmigoOS:
                    name = "AmigoOS";
                    break;
                case ColorOS:
                    name = "ColorOS";
                    break;
                case EMUI:
                    name = "EMUI";
                    break;
                case EUI:
                    name = "EUI";
                    break;
                case Flyme:
                    name = "Flyme";
                    break;
                case FuntouchOS:
                    name = "FuntouchOS";
                    break;
                case H2OS:
                    name = "H2OS";
                    break;
                case MIUI:
                    name = "MIUI";
                    break;
                case NubiaUI:
                    name = "NubiaUI";
                    break;
                case Sense:
                    name = "Sense";
                    break;
                case SmartisanOS:
                    name = "SmartisanOS";
                    break;
                case YunOS:
                    name = "YunOS";
                    break;
                case YuLong:
                    name = "YuLong";
                    break;
                case Other:
                    name = "Other";
                    break;
                case HarmonyOS:
                    name = "HarmonyOS";
                    break;
                case SamSung:
                    name = "SamSung";
                    break;
                case Sony:
                    name = "Sony";
                    break;
                case Lenovo:
                    name = "Lenovo";
                    break;
                case LG:
                    name = "LG";
                    break;
                case Google:
                    name = "Google";
                    break;
            }

            return name;
        }

        /**
         * -1 means no major version was parsed.
         */
        private int apiLevel = -1;
        /**
         * Null until a detection branch parses a version; getRomDescription appends it directly.
         */
        private String romVersion;

        public int getApiLevel() {
            return apiLevel;
        }

        public String getVersionName() {
            return romVersion;
        }

        /**
         * Package-private, so only code in this package, such as detectRomType, can change the
         * shared values.
         */
        void setApiLevel(int apiLevel) {
            this.apiLevel = apiLevel;
        }

        void setVersionName(String romVersion) {
            this.romVersion = romVersion;
        }
    }

    /**
     * Stores a key only when its value is non-empty, so on this path containsKey in detectRomType
     * means present and non-empty. The HUAWEI_BUILD_EX_CLASS key is not a property name: its value
     * is the fixed Harmony marker when isHarmonyOs returns true, which is what makes the HarmonyOS
     * branch reachable.
     */
    private static void copyProperty(String key, Properties properties) {
        String value = "";
        if (HUAWEI_BUILD_EX_CLASS.equals(key)) {
            if (isHarmonyOs()) {
                value = "Harmony";
            }
        } else {
            value = getSystemProperty(key, "");
        }
        if (!TextUtils.isEmpty(value)) {
            properties.put(key, value);
        }
    }
}
