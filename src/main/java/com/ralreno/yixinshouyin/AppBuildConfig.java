/*
 * Fixed build constants for the app. At start-up RhtxApplication copies VERSION_NAME, REVISION and
 * BUILD_TIME into settings, turning REVISION into text, so 8 becomes "8".
 */
package com.ralreno.yixinshouyin;

public final class AppBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ralreno.yixinshouyin";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ralreno";
  public static final String VERSION_NAME = "1.0.7";
  public static final int VERSION_CODE = 54;
  public static final int REVISION = 8;
  public static final String BUILD_TIME = " 2025-07-18 11:30";
}
