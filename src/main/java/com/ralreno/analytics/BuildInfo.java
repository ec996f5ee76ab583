/*
 * Fixed build constants for the analytics module: package id, release build type, debug off, and
 * version values.
 */
package com.ralreno.analytics;

public final class BuildInfo {

    /**
     * 构建信息
     */
    public static final String APPLICATION_ID = "com.ralreno.analytics";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String VERSION_NAME = "";
    public static final int VERSION_CODE = -1;
}
