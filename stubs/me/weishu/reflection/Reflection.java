// Stand-in for FreeReflection's me.weishu.reflection.Reflection: lifting the hidden-API limits is a device matter; here nothing is sealed.
package me.weishu.reflection;

import android.content.Context;

public class Reflection {
    /** Returns 0, FreeReflection's value for success. */
    public static int unseal(Context context) {
        return 0;
    }
}
