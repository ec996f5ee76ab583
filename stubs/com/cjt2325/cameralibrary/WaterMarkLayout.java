// Stand-in for the camera library's watermark overlay (obfuscated names f, d): a watermark image,
// the current time (updated each second) and a place, drawn over the picture by its caller.
package com.cjt2325.cameralibrary;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WaterMarkLayout extends LinearLayout {
    private final ImageView watermarkView;
    private final TextView timeView;
    private final TextView locationView;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            timeView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
            postDelayed(this, 1000);
        }
    };

    public WaterMarkLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        watermarkView = new ImageView(context);
        timeView = new TextView(context);
        locationView = new TextView(context);
        timeView.setTextColor(Color.WHITE);
        locationView.setTextColor(Color.WHITE);
        addView(watermarkView);
        addView(timeView);
        addView(locationView);
    }

    /** Which parts show: the watermark image, the current time, the place. */
    public void f(boolean watermark, boolean time, boolean position) {
        watermarkView.setVisibility(watermark ? VISIBLE : GONE);
        timeView.setVisibility(time ? VISIBLE : GONE);
        locationView.setVisibility(position ? VISIBLE : GONE);
        removeCallbacks(tick);
        if (time) {
            tick.run();
        }
    }

    public void setWatermark(int resId) {
        watermarkView.setImageResource(resId);
    }

    public void setLocation(String location) {
        locationView.setText(location);
    }

    public String getLocation() {
        return locationView.getText().toString();
    }

    /** Stops updating the time. */
    public void d() {
        removeCallbacks(tick);
    }
}
