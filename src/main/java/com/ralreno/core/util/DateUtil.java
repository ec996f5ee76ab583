package com.ralreno.core.util;

/**
 * The date texts of DateUtils under the names the settings code uses.
 */
public class DateUtil extends DateUtils {

    public static String getDate(String separator) { return getCurrentDate(separator); }
    public static String getDateTime(String dateSeparator, String timeSeparator) { return getCurrentDateTime(dateSeparator, timeSeparator); }
    /** "1" for Sunday to "7" for Saturday. */
    public static String getWeekday() { return getDayOfWeekNumber(); }
}
