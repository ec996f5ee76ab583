/*
 * Formats, parses and compares dates and times with java.text.SimpleDateFormat in the device's
 * default time zone and locale, and adds two duration formatters that do their own arithmetic.
 * Each call builds its own formatter, so no mutable formatter is shared between threads. Patterns
 * with separators are assembled from caller strings, so "-" and ":" give yyyy-MM-dd HH:mm:ss, the
 * form isDateStringBeforeNow parses. isSameDay compares days by running both instants through
 * formatCompactDate. Parsers return null on a parse failure instead of throwing.
 */
package com.ralreno.core.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 日期工具类
 */
public class DateUtils {

    public static boolean isAvailable() {
        return true;
    }

    /**
     * 判断时间串是否在当前之前
     *
     * @param dataTimeString 时间串
     * @return 是为true
     */
    public static boolean isDateStringBeforeNow(String dataTimeString) {
        // Null or empty input returns false before any parsing; the string must follow yyyy-MM-dd
        // HH:mm:ss, and an unparseable one also ends in false through the null check.
        if (TextUtils.isEmpty(dataTimeString)) return false;
        try {
            Date date = DateUtils.parseDateTime(dataTimeString, "-", ":");
            if (date == null) return false;
            Date current = new Date();
            // Date.before is strict, so a time equal to the current instant gives false.
            if (date.before(current)) {
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断时间串是否在当前之前
     *
     * @param timeStamp 时间戳
     * @return 是为true
     */
    public static boolean isTimestampBeforeNow(long timeStamp) {
        try {
            Date date = new Date();
            date.setTime(timeStamp);
            Date current = new Date();
            // The comparison is strict, so a timestamp equal to the current millisecond counts as
            // not before now.
            if (date.before(current)) {
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isExpired(String dataTimeString) {
        return isDateStringBeforeNow(dataTimeString);
    }

    public static boolean isTimeout(long timeStamp) {
        return isTimestampBeforeNow(timeStamp);
    }

    public static boolean isToday(long timeStamp) {
        return isSameDay(timeStamp);
    }

    /**
     * 判断时间戳是否属于当前日
     *
     * @param timeStamp
     */
    public static boolean isSameDay(long timeStamp) {
        // Zero and negative timestamps return false without formatting. Both instants are reduced
        // to yyyyMMdd in the default zone, so 23:59 and 00:00 one minute later fall on different
        // days.
        if (timeStamp > 0) {
            Calendar current = Calendar.getInstance();
            String today = DateUtils.formatCompactDate(current.getTime());
            // The same Calendar is reused: today's string is taken before setTimeInMillis
            // overwrites its time.
            current.setTimeInMillis(timeStamp);
            String stampDay = DateUtils.formatCompactDate(current.getTime());
            if (TextUtils.equals(today, stampDay)) {
                return true;
            }
        }
        return false;
    }

    public static Date now() {
        return Calendar.getInstance().getTime();
    }

    /**
     * 格式化成HH:mm:ss
     *
     * @param seperator1
     * @param seperator2
     */
    public static String getCurrentDateTime(String seperator1, String seperator2) {
        return formatDateTime(seperator1, seperator2, Calendar.getInstance());
    }

    public static String formatNow(String seperator1, String seperator2) {
        return getCurrentDateTime(seperator1, seperator2);
    }

    /**
     * 格式化成HH:mm
     *
     * @param seperator1
     * @param seperator2
     */
    public static String getCurrentDateHourMinute(String seperator1, String seperator2) {
        return formatDateHourMinute(seperator1, seperator2, Calendar.getInstance());

    }

    /**
     * 1 - Sunday, 7 - Saturday
     */
    public static String getDayOfWeekNumber() {
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // The number is returned as text, and getChineseWeekday parses it back to an int for its
        // switch.
        return String.valueOf(cal.get(Calendar.DAY_OF_WEEK));
    }

    /**
     * 格式化 dd
     *
     * @param date
     */
    public static String formatDayOfMonth(Date date) {
        SimpleDateFormat dd = new SimpleDateFormat("dd");
        return dd.format(date);
    }

    public static String getChineseWeekday() {
        String week = "";
        int weekday = Integer.parseInt(getDayOfWeekNumber());
        // Maps the Calendar numbering to Chinese weekday names starting from Sunday; week stays
        // empty if no case matches.
        switch (weekday) {
            case 1:
                week = "星期日";
                break;
            case 2:
                week = "星期一";
                break;
            case 3:
                week = "星期二";
                break;
            case 4:
                week = "星期三";
                break;
            case 5:
                week = "星期四";
                break;
            case 6:
                week = "星期五";
                break;
            case 7:
                week = "星期六";
                break;
        }
        return week;
    }

    /**
     * 格式化成HH:mm:ss
     *
     * @param givenDate
     */
    public static String formatDateTime(String seperator1, String seperator2, Calendar givenDate) {
        // Separators are spliced into the pattern unquoted, so letters in them would be read as
        // pattern fields and an apostrophe would start a literal; "-" and ":" give yyyy-MM-dd
        // HH:mm:ss.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy" + seperator1
                + "MM" + seperator1 + "dd HH" + seperator2 + "mm" + seperator2
                + "ss");
        return sdf.format(givenDate.getTime());
    }

    public static String formatDateTimeWithZone(String seperator1, String seperator2, Calendar givenDate) {
        // The trailing Z appends the default zone's RFC 822 offset, such as +0800.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy" + seperator1
                + "MM" + seperator1 + "dd HH" + seperator2 + "mm" + seperator2
                + "ss Z");
        return sdf.format(givenDate.getTime());
    }

    /**
     * 格式化成HH:mm
     *
     * @param givenDate
     */
    public static String formatDateHourMinute(String seperator1, String seperator2, Calendar givenDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy" + seperator1
                + "MM" + seperator1 + "dd HH" + seperator2 + "mm");
        return sdf.format(givenDate.getTime());
    }

    /**
     * 日期格式为：yyyyMMddHHmmssSSS
     */
    public static String getCurrentTimestampMillis() {
        return formatTimestampMillis(Calendar.getInstance().getTimeInMillis());
    }

    /**
     * 日期格式为：yyyyMMddHHmmssSSS
     */
    public static String formatTimestampMillis(long millis) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        // DateFormat.format accepts a Number and treats it as epoch milliseconds, so the long is
        // boxed and formatted directly into 17 digits.
        return sdf.format(millis);
    }

    /**
     * 日期格式为：yyyy-MM-dd
     */
    public static String getCurrentDate(String picSeparator) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy" + picSeparator
                + "MM" + picSeparator + "dd");
        return sdf.format(Calendar.getInstance().getTime());
    }

    /**
     * 日期格式为：yyyy-MM-dd
     */
    public static String formatDate(Date date, String picSeparator) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy" + picSeparator
                + "MM" + picSeparator + "dd");
        return sdf.format(date);
    }

    /**
     * 日期格式为：yyyyMMddHHmmss
     */
    public static String getCompactTimestamp() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        return sdf.format(Calendar.getInstance().getTime());
    }

    /**
     * 日期格式为：yyyyMMdd
     */
    public static String formatCompactDate(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        return sdf.format(date);
    }

    /**
     * 解析精简日期
     *
     * @param strDate 格式为：yyyyMMddHHmmssSSS
     */
    public static Date parseCompactTimestamp(String strDate) {
        // The input must follow yyyyMMddHHmmssSSS, the output of formatTimestampMillis; parsing is
        // lenient by default, so out-of-range fields roll over instead of failing.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        try {
            return sdf.parse(strDate);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 日期格式解析为Date
     *
     * @param strDate
     */
    public static Date parseDate(String strDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            return sdf.parse(strDate);
        } catch (ParseException e) {
            return null;
        }
    }

    public static Date parseDate(String strDate, String seperator1, String seperator2) {
        return parseDateTime(strDate, seperator1, seperator2);
    }

    /**
     * 日期格式解析
     *
     * @param strDate
     * @param seperator1
     * @param seperator2
     */
    public static Date parseDateTime(String strDate, String seperator1, String seperator2) {
        // Builds the same pattern as formatDateTime, so strings it produced with the same
        // separators parse back; failures of any kind, including a null string, return null.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy" + seperator1
                + "MM" + seperator1 + "dd HH" + seperator2 + "mm" + seperator2
                + "ss");
        try {
            return sdf.parse(strDate);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * format: [d ][H:]mm:ss
     *
     * @param duration
     */
    public static String formatDuration(long duration) {
        // Splits the milliseconds by successive division and remainder: 90,061,000 ms gives s
        // 90061, ss 1, m 1501, mm 1, h 25, hh 1, dd 1.
        long mi = duration % 1000;// 毫秒数
        long s = duration / 1000;
        long ss = s % 60;// 秒数
        long m = s / 60;
        long mm = m % 60;// 分钟数
        long h = m / 60;
        long hh = h % 24;// 小时数
        long dd = h / 24;// 天数

        String result;
        String mStr = mm + "";
        String ssStr = ss + "";

        // Minutes and seconds are zero-padded to two digits; hours and days are not.
        if (mm < 10) {
            mStr = "0" + mm;
        } else {
            mStr = "" + mm;
        }
        if (ss < 10) {
            ssStr = "0" + ss;
        }
        // The largest non-zero unit picks the layout: 90,061,000 gives "1 1:01:01", 3,723,000
        // gives "1:02:03", and 5,000 gives "00:05".
        if (dd > 0) {
            result = dd + " " + hh + ":" + mStr + ":" + ssStr;
        } else if (hh > 0) {
            result = hh + ":" + mStr + ":" + ssStr;
        } else if (mm > 0) {
            result = mStr + ":" + ssStr;
        } else {
            result = "00:" + ssStr;
        }

        return result;
    }

    /**
     * yyyy-MM-dd HH:mm
     *
     * @param timestamp
     */
    public static String formatMinuteFromMillis(String timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // timestamp must be decimal epoch milliseconds; Long.parseLong throws
        // NumberFormatException otherwise, and nothing here catches it.
        Date d = new Date(Long.parseLong(timestamp));
        return sdf.format(d);
    }


    public static String getOneWeekAgoMillis() {
        // The 3600l literal makes the product long: 7 days is 604,800,000 ms and 90 days is
        // 7,776,000,000 ms, which would overflow int. The result is returned as a decimal string.
        return String.valueOf(System.currentTimeMillis() - 3600l * 1000 * 24 * 7);
    }

    public static String getNinetyDaysAgoMillis() {
        return String.valueOf(System.currentTimeMillis() - 3600l * 1000 * 24 * 90);
    }

    /**
     * 格式化成HH:mm:ss
     */
    public static String formatSeconds(int time) {
        if (time <= 0)
            return "00:00:00";
        // Hours take everything above 3599 seconds and there is no day field, so 3725 gives
        // 01:02:05 and 360000 gives 100:00:00.
        int hour = time / SECONDS_PER_HOUR;
        if (hour > 0) {
            time -= hour * SECONDS_PER_HOUR;
        }
        int minute = time / SECONDS_PER_MINUTE;
        if (minute > 0) {
            time -= minute * SECONDS_PER_MINUTE;
        }
        return unitFormat(hour) + ":" + unitFormat(minute) + ":"
                + unitFormat(time);
    }

    private static String unitFormat(int i) {
        String retStr = null;
        // Only 0 to 9 get a leading zero; larger values and negatives print unchanged.
        if (i >= 0 && i < 10)
            retStr = "0" + Integer.toString(i);
        else
            retStr = "" + i;
        return retStr;
    }

    public static Long parseDateTimeToMillis(String strDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // Parses yyyy-MM-dd HH:mm:ss in the default zone; a ParseException is logged and null
            // returned, so callers must check the boxed Long before unboxing.
            return sdf.parse(strDate).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static final int SECONDS_PER_MINUTE = 60;
    private static final int SECONDS_PER_HOUR = 60 * 60;

    /**
     * 获取 GMT+8 的时区偏移，格式为 Z
     */
    public static String getGmt8Offset() {
        // Both the calendar and the formatter use GMT+8, and the formatter's zone decides the
        // output, so the result is +0800 whatever the device zone is.
        SimpleDateFormat sdf = new SimpleDateFormat("Z");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        sdf.setTimeZone(calendar.getTimeZone());
        return sdf.format(calendar.getTime());
    }


}
