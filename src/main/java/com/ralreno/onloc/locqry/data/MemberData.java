package com.ralreno.onloc.locqry.data;

import android.text.TextUtils;

/**
 * A member of the location query organisation.
 */
public class MemberData {
    public String name;
    public String mobile;
    public boolean selected;

    public void select(boolean selected) {
        this.selected = selected;
    }

    public String getShowName() {
        return getShowName(name);
    }

    /**
     * Text of a round head image: the last two characters of the name, the whole name when shorter.
     */
    public static String getShowName(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        return name.length() > 2 ? name.substring(name.length() - 2) : name;
    }
}
