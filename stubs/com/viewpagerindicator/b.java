// Stand-in for ViewPagerIndicator's tab row (obfuscated name b): a LinearLayout styled by the given theme attribute (dividers and the rest come from Android's LinearLayout).
package com.viewpagerindicator;

import android.content.Context;
import android.widget.LinearLayout;

public class b extends LinearLayout {
    public b(Context context, int themeAttr) {
        super(context, null, themeAttr);
    }
}
