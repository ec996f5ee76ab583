/*
 * Small stateless helpers for empty checks, digit checks, a fixed date pattern and string
 * resources, plus one piece of shared state. The static lastClickTime gives every caller of
 * isFastClick or isFastDoubleClick a single one-second click window. Resources and the context
 * come from the MyApplication singleton, so it must exist before these are called.
 */
package com.ralreno.core.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.ralreno.oncon.application.MyApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class AppUtils {

    /* 快速点击 */
    private static long lastClickTime;

    public static boolean isStringEmpty(String string) {
        if (TextUtils.isEmpty(string)) {
            return true;
        }
        return false;
    }

    public static boolean isListEmpty(List list) {
        if (list == null || list.size() == 0) {
            return true;
        }
        return false;
    }

    public static boolean isMapEmpty(Map map) {
        if (map == null || map.size() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Same window as isFastClick, so a click seen by either method blocks the other.
     */
    public static boolean isFastDoubleClick() {
        return isFastClick();
    }

    /**
     * 快速点击逻辑，满足返回 true
     */
    public static boolean isFastClick() {
        long temp = System.currentTimeMillis();

        // Only an accepted click moves lastClickTime, so rejected clicks don't extend the window.
        // Example: a click at 5000 ms is accepted and stored; one at 5600 ms (600 < 1000) is
        // rejected; one at 6100 ms (1100 after 5000) is accepted.
        if (temp - lastClickTime < 1000) {
            return true;
        } else {
            lastClickTime = temp;
        }
        return false;
    }

    /**
     * 校验是否为纯数字
     */
    public static boolean isDigitsOnly(String input) {
        // Needed because TextUtils.isDigitsOnly accepts an empty string, so "" would otherwise
        // count as digits.
        if (TextUtils.isEmpty(input))
            return false;

        return TextUtils.isDigitsOnly(input);
    }

    public static boolean isUriNull(Uri uri) {
        if (uri == null) {
            return true;
        }
        return false;
    }

    /**
     * 将字符串转化为Calendar类型的对象
     */
    public static Calendar parseDateTime(String date) {
        // On a ParseException the stack trace is printed and the Calendar keeps the current time,
        // so a failed parse returns now.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(fmt.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return cal;
    }

    /**
     * 格式化时间格式
     */
    public static String formatDateTime(Calendar cal) {
        // Uses the same pattern as parseDateTime, so values round-trip to the second in the
        // default time zone.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return fmt.format(cal.getTime());
    }

    /**
     * 返回字符串资源
     */
    public static String getStringRes(int id) {
        return MyApplication.getInstance().getString(id);
    }

    public static String getStringResWithArg(int id, int arg) {
        // arg fills the format specifier in the resource string.
        return MyApplication.getInstance().getString(id, arg);
    }

    /**
     * 返回上下文
     */
    public static Context getAppContext() {
        return MyApplication.getInstance();
    }
}
