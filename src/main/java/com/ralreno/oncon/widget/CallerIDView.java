/*
 * Builds a padded vertical card in code with white text: a close mark at the end of the top row,
 * then name, department and mobile lines filled by their setters.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The caller card shown over the phone's call screen: the number's member name, department and
 * number, and a close button.
 */
public class CallerIDView extends LinearLayout {

    private final TextView nameView, deptView, mobileView, closeView;

    public CallerIDView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(0xee333333);
        // Twelve dp padding; at density 2.0, 24 px per side.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        // Only closeView can get a click listener, through setCloseClickListener; the card does
        // not close itself.
        closeView = text(14);
        closeView.setText("\u00d7");
        closeView.setGravity(Gravity.END);
        nameView = text(18);
        deptView = text(14);
        mobileView = text(14);
        addView(closeView);
        addView(nameView);
        addView(deptView);
        addView(mobileView);
    }

    /**
     * Sizes are in sp, so they follow the user's font scale.
     */
    private TextView text(int sp) {
        TextView view = new TextView(getContext());
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(0xffffffff);
        return view;
    }

    public void setCloseClickListener(OnClickListener listener) {
        closeView.setOnClickListener(listener);
    }

    public void setName(String name) {
        nameView.setText(name);
    }

    public void setDept(String dept) {
        deptView.setText(dept);
    }

    public void setMobile(String mobile) {
        mobileView.setText(mobile);
    }
}
