// Stand-in for FloatWindow's set-up (obfuscated name d): the app builds no float window through this library, so there is nothing to follow.
package com.yhao.floatwindow;

import android.content.Context;

public class d {
    public static void g(Context applicationContext) {}
}
