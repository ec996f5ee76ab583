package com.ralreno.core.util;

import com.ralreno.yixinshouyin.AppBuildConfig;

/**
 * Log tags and the version written into logs.
 */
public class LogConfig {
    public static final String LOG_TAG = "oncon";
    public static final String TAG = LOG_TAG;
    public static final String LOC_TAG = "onloc";
    public static final String APP_VERSION = AppBuildConfig.VERSION_NAME;
}
