package com.ralreno.core.util;

import android.content.Context;
import android.text.TextUtils;

import com.ralreno.oncon.application.MyApplication;

/**
 * Finds the app's resources by name: face images (drawables), raw sounds and packages, and
 * the texts that skins and server settings name instead of giving them.
 */
public class EmojiResolver {
    private final Context context;
    private final String type;

    /** A resolver for one resource type ("raw", "drawable", ...). */
    public EmojiResolver(Context context, String type) {
        this.context = context;
        this.type = type;
    }

    /** The id of the named resource of this resolver's type; -1 when there is none. */
    public int getResourceId(String name) {
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        return id == 0 ? -1 : id;
    }

    public int getResId(String name) {
        return getResourceId(name);
    }

    /** The drawable of a face by its image name; -1 when the app has none. */
    public static int getFaceResId(String name) {
        return new EmojiResolver(MyApplication.getInstance(), "drawable").getResourceId(name);
    }

    public static int getDrawableId(String name) { return getFaceResId(name); }
    public static int resolveResId(String name) { return getFaceResId(name); }

    /** The text of the string resource of that name; "" when there is none. */
    public static String getText(Context context, String name) {
        int id = TextUtils.isEmpty(name) ? 0 : context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }

    public static String getConfigValue(Context context, String name) { return getText(context, name); }
    public static String getPrefValue(Context context, String name) { return getText(context, name); }
    public static String getConfigText(Context context, String name) { return getText(context, name); }

    /** A label that names a string resource shows that text; any other label shows as it is. */
    public static String resolve(Context context, String label) {
        String text = getText(context, label);
        return TextUtils.isEmpty(text) ? StringUtils.nullToEmpty(label) : text;
    }

    public static String parseEmoji(Context context, String label) { return resolve(context, label); }
}
