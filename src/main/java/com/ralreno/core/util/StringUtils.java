package com.ralreno.core.util;

import android.text.Html;
import android.text.Spanned;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * String helpers: null-safe forms, phone-number and account forms, and text for display.
 */
public class StringUtils {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
    private static final Pattern TAG = Pattern.compile("<[^>]*>");
    private static final String[] IMAGE_EXTS = {".png", ".jpg", ".jpeg", ".gif", ".bmp", ".webp"};

    // ---- null and empty
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isBlank(CharSequence s) {
        return s == null || s.toString().trim().length() == 0;
    }

    /** Empty, or the text "null" that JSON and string joins leave behind. */
    public static boolean isNull(String s) {
        return isBlank(s) || "null".equalsIgnoreCase(s.trim());
    }

    public static boolean checkStrIsNull(String s) {
        return isNull(s);
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    public static String emptyIfNull(String s) { return nullToEmpty(s); }
    public static String safeString(String s) { return nullToEmpty(s); }
    public static String safeText(String s) { return nullToEmpty(s); }
    public static String nonNull(String s) { return nullToEmpty(s); }
    public static String normalize(String s) { return nullToEmpty(s); }
    public static String toDisplayString(String s) { return nullToEmpty(s); }

    /** Null and the text "null" show as nothing. */
    public static String toDisplayText(String s) {
        return isNull(s) ? "" : s;
    }

    public static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    public static String trimText(String s) { return trim(s); }
    public static String cleanName(String s) { return trim(s); }
    public static String formatName(String s) { return trim(s); }

    public static int length(String s) {
        return s == null ? 0 : s.length();
    }

    public static int getLength(String s) { return length(s); }
    public static int countChars(String s) { return length(s); }

    /** Length as weibo counts it: two ASCII characters count as one. */
    public static int getTextLength(String s) {
        if (s == null) {
            return 0;
        }
        int halves = 0;
        for (int i = 0; i < s.length(); i++) {
            halves += s.charAt(i) < 128 ? 1 : 2;
        }
        return (halves + 1) / 2;
    }

    public static String abbreviate(String s) {
        s = trim(s);
        return s.length() > 10 ? s.substring(0, 10) + "..." : s;
    }

    // ---- text for display
    /** Plain text: the markup removed and the common entities decoded. */
    public static String clean(String s) {
        return unescapeHtml(TAG.matcher(nullToEmpty(s)).replaceAll(""));
    }

    /** Control characters other than line breaks and tabs are dropped. */
    public static String filterText(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= ' ' || c == '\n' || c == '\r' || c == '\t') {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Escaped line breaks ("\\n") as real ones. */
    public static String format(String s) {
        return nullToEmpty(s).replace("\\r\\n", "\n").replace("\\n", "\n");
    }

    public static String formatText(String s) { return format(s); }

    /** Plain text as HTML: escaped, line breaks as br. */
    public static String formatContent(String s) {
        return android.text.TextUtils.htmlEncode(nullToEmpty(s)).replace("\r\n", "<br>").replace("\n", "<br>");
    }

    public static String unescapeHtml(String s) {
        return nullToEmpty(s).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&apos;", "'").replace("&nbsp;", " ").replace("&amp;", "&");
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String s) {
        return Html.fromHtml(nullToEmpty(s));
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String s, Html.ImageGetter imageGetter, Html.TagHandler tagHandler) {
        return Html.fromHtml(nullToEmpty(s), imageGetter, tagHandler);
    }

    /** Seconds as m:ss. */
    public static String formatDuration(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /** A millisecond time stamp as date and minute; other text is shown as it is. */
    public static String formatTime(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(Long.parseLong(time.trim())));
        } catch (Exception e) {
            return nullToEmpty(time);
        }
    }

    /** A parameter map as a query string (k=v joined by &); other values as their text. */
    public static String formatParams(Object params) {
        if (!(params instanceof Map)) {
            return params == null ? "" : params.toString();
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
        }
        return sb.toString();
    }

    /** Message bodies in one of the app's structured forms, not plain text. */
    public static boolean isSpecialText(String s) {
        return s != null && (s.startsWith("m1_") || (s.startsWith("JSON[[") && s.endsWith("]]")));
    }

    public static boolean isImagePath(String s) {
        if (isEmpty(s)) {
            return false;
        }
        String lower = s.toLowerCase(Locale.US);
        for (String ext : IMAGE_EXTS) {
            if (lower.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    // ---- numbers and accounts
    public static boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s.trim()).matches();
    }

    public static boolean isMobile(String s) {
        return s != null && MOBILE.matcher(stripCountryCode(s)).matches();
    }

    /** Spaces, dashes and brackets out of a phone number; a leading + stays. */
    public static String formatSmsNumber(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (Character.isDigit(c) || (c == '+' && sb.length() == 0)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** The number without the China country code (+86, 0086 or 86 before 11 digits). */
    public static String stripCountryCode(String s) {
        String n = formatSmsNumber(s);
        if (n.startsWith("+86")) {
            return n.substring(3);
        } else if (n.startsWith("0086")) {
            return n.substring(4);
        } else if (n.startsWith("86") && n.length() == 13) {
            return n.substring(2);
        }
        return n;
    }

    public static String formatMobile(String s) { return stripCountryCode(s); }
    public static String normalizeMobile(String s) { return stripCountryCode(s); }
    /** A number without the country code; a SIP number with '*' (a group's, "1*ROOM") is kept whole. */
    public static String normalizeNumber(String s) { return nullToEmpty(s).indexOf('*') > 0 ? s.trim() : stripCountryCode(s); }
    public static String toMobile(String s) { return stripCountryCode(s); }
    public static String toStandardNumber(String s) { return stripCountryCode(s); }
    public static String formatAccount(String s) { return stripCountryCode(s); }

    /** A user id without its XMPP domain and resource; a number id also without the country code. */
    public static String normalizeId(String s) {
        s = nullToEmpty(s);
        int at = s.indexOf('@');
        String id = at >= 0 ? s.substring(0, at) : s;
        return id.matches(".*\\p{L}.*") ? id : stripCountryCode(id);
    }

    /** Digits only: the form the SIP server registers. */
    public static String toVoipNumber(String s) {
        return formatSmsNumber(s).replace("+", "");
    }

    /** Public (subscription) accounts have ids starting with "gz". */
    public static boolean isPublicAccount(String id) {
        return id != null && id.startsWith("gz");
    }

    /** AI assistants have ids starting with "ai". */
    public static boolean isAiNumber(String id) {
        return id != null && id.toLowerCase(Locale.US).startsWith("ai");
    }

    public static boolean isAiAccount(String id) { return isAiNumber(id); }
    public static boolean isAiId(String id) { return isAiNumber(id); }
    public static boolean isAiSession(String id) { return isAiNumber(id); }
    public static boolean isAiSessionId(String id) { return isAiNumber(id); }

    /** Chats whose other side takes images only: AI assistants and public accounts. */
    public static boolean isRestrictedId(String id) {
        return isAiNumber(id) || isPublicAccount(id);
    }

    /** Accounts whose messages allow no forward, recall or quote: the service accounts. */
    public static boolean isLockedUser(String id) {
        return isRestrictedId(id) || (!isEmpty(id) && id.equals(AppSettings.SPECIAL_ACCOUNT));
    }

    /** Lower-case hex MD5 of the text. */
    public static String encode(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(nullToEmpty(s).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return nullToEmpty(s);
        }
    }

    // ---- lists
    public static List<String> splitByLength(String s, int n) {
        List<String> list = new ArrayList<>();
        s = nullToEmpty(s);
        for (int i = 0; i < s.length(); i += n) {
            list.add(s.substring(i, Math.min(s.length(), i + n)));
        }
        return list;
    }

    /** The target list takes the items of the source. */
    public static void replaceList(List<String> target, List<String> source) {
        target.clear();
        if (source != null) {
            target.addAll(source);
        }
    }
}
