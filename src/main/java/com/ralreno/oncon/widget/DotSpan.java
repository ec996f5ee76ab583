package com.ralreno.oncon.widget;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/** Draws the "thinking" dots picture in place of the three dots that end an AI reply in progress. */
class DotSpan extends ImageSpan {

    DotSpan(Drawable dot) {
        super(dot, ALIGN_BASELINE);
    }
}
