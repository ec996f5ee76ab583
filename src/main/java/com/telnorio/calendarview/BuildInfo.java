/*
 * Fixed build constants for the calendar view module: package id, release build type, debug off,
 * and version 1.0 with code 1.
 */
package com.telnorio.calendarview;

public final class BuildInfo {

    /**
     * 构建信息
     */
    public static final String APPLICATION_ID = "com.telnorio.calendarview";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String VERSION_NAME = "1.0";
    public static final int VERSION_CODE = 1;
}
