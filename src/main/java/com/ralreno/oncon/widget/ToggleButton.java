/*
 * Draws a two-state switch and keeps its one piece of state in checked: onClick flips it, redraws
 * and reports to the listener, while setChecked only redraws. The view registers itself as its own
 * click listener, so a tap reaches onClick through the normal View click path, and onDraw reads
 * checked each frame to pick the track colour and the end the thumb sits at.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch drawn as a rounded track with a round thumb. A tap flips it and calls the
 * listener; setChecked changes it without calling the listener.
 */
public class ToggleButton extends View implements View.OnClickListener {

    public interface CheckedChangeListener {
        void onCheckedChanged(ToggleButton toggleButton, boolean isChecked);
    }

    private static final int COLOR_ON = 0xff3a8ff5, COLOR_OFF = 0xffdddddd;

    private boolean checked;
    private CheckedChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 50 by 30 dp; resolveSize keeps that unless the parent's spec is EXACTLY, which
        // takes the spec, or AT_MOST a smaller size, which takes the cap.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight(), w = getWidth(), r = h / 2;
        track.set(0, 0, w, h);
        paint.setColor(checked ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(track, r, r, paint);
        paint.setColor(Color.WHITE);
        // The thumb's centre sits one radius in from the checked end, inset 2 dp; e.g. 100 by 60
        // px at density 2 gives r 30, the thumb at x 70 when checked, and radius 26.
        canvas.drawCircle(checked ? w - r : r, r, r - 2 * getResources().getDisplayMetrics().density, paint);
    }

    @Override
    public void onClick(View v) {
        checked = !checked;
        invalidate();
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public void setOnCheckedChangeListener(CheckedChangeListener listener) {
        this.listener = listener;
    }
}
