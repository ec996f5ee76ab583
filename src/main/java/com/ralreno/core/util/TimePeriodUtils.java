package com.ralreno.core.util;

import java.util.Calendar;

/**
 * Daily time periods given as "HH:mm" texts.
 */
public class TimePeriodUtils {

    /**
     * The current time lies in the period; a period whose end is before its start runs over
     * midnight ("22:00" to "07:00"). An unreadable time gives false.
     */
    public static boolean isNowInPeriod(String start, String end) {
        int s = minutes(start), e = minutes(end);
        if (s < 0 || e < 0) {
            return false;
        }
        Calendar c = Calendar.getInstance();
        int now = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        return s <= e ? now >= s && now < e : now >= s || now < e;
    }

    private static int minutes(String time) {
        try {
            String[] p = time.trim().split(":");
            return Integer.parseInt(p[0].trim()) * 60 + Integer.parseInt(p[1].trim());
        } catch (Exception ex) {
            return -1;
        }
    }
}
