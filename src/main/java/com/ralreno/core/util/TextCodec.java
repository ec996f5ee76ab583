package com.ralreno.core.util;

/**
 * Text helpers of the settings screens: stored values encoded (as EncodeUtils does), times shown
 * as HH:mm, and SMS text.
 */
public class TextCodec {

    public static String encode(String text) { return EncodeUtils.encode(text); }
    public static String decode(String text) { return EncodeUtils.decode(text); }
    public static boolean isEmpty(String text) { return StringUtils.isEmpty(text); }

    /** "8:5" or "08:05:00" as "08:05"; other text as it is. */
    public static String formatTime(String time) {
        String[] parts = StringUtils.nullToEmpty(time).split(":");
        try {
            return String.format(java.util.Locale.US, "%02d:%02d", Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()));
        } catch (Exception e) {
            return StringUtils.nullToEmpty(time);
        }
    }

    /** SMS text without the markup and entities of rich messages. */
    public static String convert(String text) { return StringUtils.clean(text); }
}
