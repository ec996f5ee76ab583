package com.ralreno.analytics;

import android.content.Context;

/**
 * The analytics settings and session state: the master switch, the upload switch, the account,
 * pages and upload intervals. restore reads the stored intervals back after a start.
 */
public class AnalyticsSettings {
    public static final String TAG = "Analytics";

    /** Master switch: nothing is recorded while it is off. */
    public static boolean enabled = true;
    /** Upload switch: records are queued and sent only while it is on. */
    public static boolean uploadEnabled = true;
    /** The server that takes the uploaded records. */
    public static String uploadUrl = "";
    public static String buildDate = "";

    public static String startTime;
    public static String currentPage;
    public static String previousPage;
    public static String channel;
    public static String account;
    public static String accountName;

    public static long uploadInterval1;
    public static long uploadInterval2;
    public static long uploadInterval3;
    public static long uploadInterval4;
    public static long uploadInterval5;
    /** How long records are kept before they are dropped unsent, in ms; 0 keeps them. */
    public static long retentionTime;

    public static void restore(Context context) {
        UploadPrefs prefs = new UploadPrefs(context);
        uploadInterval1 = prefs.getUploadIntervalTime1();
        uploadInterval2 = prefs.getUploadIntervalTime2();
        uploadInterval3 = prefs.getUploadIntervalTime3();
        uploadInterval4 = prefs.getUploadIntervalTime4();
        uploadInterval5 = prefs.getUploadIntervalTime5();
        retentionTime = prefs.getRetentionTime();
    }
}
