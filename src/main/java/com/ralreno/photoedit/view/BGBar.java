package com.ralreno.photoedit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The bar of backgrounds for the picture; tells its listener which one was chosen.
 */
public class BGBar extends LinearLayout {

    public interface OnBackgroundSelectListener {
        void onBackgroundSelected(int position, String resPath);
    }

    public OnBackgroundSelectListener onBackgroundSelectListener;

    public BGBar(Context context) {
        this(context, null);
    }

    public BGBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }
}
