/*
 * Builds a vertical, centered cell in code: a square logo image loaded from the class's logourl,
 * with R.drawable.defaultpic passed to the loader, above a 12sp single-line name.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.AppClassData;
import com.ralreno.oncon.glide.ImageLoader;

/**
 * One app class of the app center's class strip: its logo above its name.
 */
public class AppClassItemView extends LinearLayout {

    public AppClassItemView(AppClassData classData, Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Logo side of 36 dp in pixels; at density 3.0 it is 108 px square.
        int size = (int) (36 * context.getResources().getDisplayMetrics().density);
        ImageView logo = new ImageView(context);
        ImageLoader.loadImage(context, classData.logourl, "", R.drawable.defaultpic, logo);
        addView(logo, new LayoutParams(size, size));
        TextView name = new TextView(context);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        name.setGravity(Gravity.CENTER);
        // Long names stay on one line rather than growing the cell's height.
        name.setSingleLine(true);
        name.setText(classData.name);
        addView(name, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
}
