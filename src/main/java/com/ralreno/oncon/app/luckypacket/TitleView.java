/*
 * Subclass of the widget package's title bar that adds nothing; both constructors pass their
 * arguments straight to it.
 */
package com.ralreno.oncon.app.luckypacket;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 红包页面的标题栏，即通用标题栏（布局中以本包名引用）
 */
public class TitleView extends com.ralreno.oncon.widget.TitleView {

    public TitleView(Context context) {
        super(context);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
