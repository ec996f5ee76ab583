/*
 * Formats a double with Chinese-locale digit grouping and returns a string's last four characters.
 */
package com.ralreno.core.util;

import java.text.NumberFormat;
import java.util.Locale;

public class NumberFormatUtils {

    /**
     * 将一个double类型的数字转换成千分位表示
     *
     * @param input
     * @return
     */
    public static String formatNumber(double input) {
        // Example: 1234567.891 becomes "1,234,567.891"; by default at most three fraction digits
        // are kept.
        return NumberFormat.getInstance(Locale.CHINA).format(input);
    }

    /**
     * 返回字符串的最后四个字符
     */
    public static String lastFourChars(String input) {
        // The input must have at least four characters, or substring throws; "6222021234" gives
        // "1234".
        return input.substring(input.length() - 4, input.length());
    }
}
