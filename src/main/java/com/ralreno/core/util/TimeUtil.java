package com.ralreno.core.util;

/**
 * The date texts of DateUtils under the name the contact stores use.
 */
public class TimeUtil extends DateUtils {

    /**
     * A "yyyy-MM-dd HH:mm:ss" time as epoch milliseconds text; other text (already milliseconds)
     * as it is.
     */
    public static String parseTime(String time) {
        Long millis = StringUtils.isEmpty(time) ? null : parseDateTimeToMillis(time);
        return millis == null ? StringUtils.nullToEmpty(time) : String.valueOf(millis);
    }
}
