/*
 * Fixed release build constants for the skin package. Being compile-time constants, their values
 * are inlined into any code that reads them.
 */
package com.ralreno.yixinshouyin_skin;

public final class SkinBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ralreno.yixinshouyin_skin";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "";
  public static final int VERSION_CODE = -1;
}
