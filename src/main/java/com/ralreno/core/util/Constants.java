package com.ralreno.core.util;

/**
 * Constants of the stored settings, and the app switches under the names that some callers use:
 * it extends AppSettings, so Constants.weexEnabled and AppSettings.weexEnabled are one field.
 */
public class Constants extends AppSettings {

    public enum PlayMode { Porder, Loop, Random }

    public static final String PERMISSION_LOG_TAG = "permission";
    public static final String APP_VERSION = LogConfig.APP_VERSION;
    /** Key of the settings that PreferencesManager and UserSession keep encrypted. */
    public static final String CRYPT_KEY = "oncon_pref_crypt";
    /** Stored keys are encoded with the user's name. */
    public static final boolean ENCODE_USER_KEY = true;
    /** An enterprise code that overrides the user's; empty for none. */
    public static final String FIXED_ENTER_CODE = "";

    public static final boolean DEFAULT_AUTO_UPDATE = true;
    public static final boolean DEFAULT_CAN_CHANGE_MOBILE = true;
    public static final boolean DEFAULT_CHECK_UPDATE_AUTO = true;
    public static final boolean DEFAULT_MANAGE_TEAM = false;
    public static final boolean DEFAULT_ROTATE_ABLE = false;
    public static final boolean DEFAULT_SHOW_FIND_PWD = true;
    public static final boolean DEFAULT_SHOW_REG = true;
    public static final int DEFAULT_CONF_SIP_CODEC = 0;

    /** The account has a video channel; AppController prepares it at most every 5 minutes. */
    public static boolean My_Has_Myyule_Videochannel;
    public static long prepareVideoChannelTime;
    public static boolean supportNativeApp;
}
