package unnamed;

import android.text.TextUtils;

/**
 * String checks of the photo picker.
 */
public class StringUtils {

    /** Equal texts; two nulls are equal. */
    public static boolean isEqual(String a, String b) {
        return TextUtils.equals(a, b);
    }
}
