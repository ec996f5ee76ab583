package com.ralreno.oncon.update;

/**
 * Version comparisons of dotted version names ("5.3.6").
 */
public class VersionUtil {

    /** The version is the base version or a later one. */
    public static boolean isNewVersion(String version, String base) {
        return version != null && (version.equals(base) || VersionInfo.isVersionNewer(base, version));
    }
}
