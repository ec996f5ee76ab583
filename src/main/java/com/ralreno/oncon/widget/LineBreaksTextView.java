package com.ralreno.oncon.widget;

import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

/** Text that wraps at the line end as it comes, without balancing lines or hyphenating words. */
public class LineBreaksTextView extends TextView {

    public LineBreaksTextView(Context context) {
        this(context, null);
    }

    public LineBreaksTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
            setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NONE);
        }
    }
}
