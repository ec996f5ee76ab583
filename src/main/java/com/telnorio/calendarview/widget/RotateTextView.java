/*
 * Text view drawn rotated by degrees around its centre and measured as a square. Only the
 * attribute constructor centres the text, sets a 36 dip size and reads the angle, with a default
 * of 20. A view built in code keeps degrees at 0 until setDegrees is called.
 */
package com.telnorio.calendarview.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.telnorio.calendarview.R;

public class RotateTextView extends TextView {

    private int degrees;
    private static final int DEFAULT_DEGREES = 20;

    public RotateTextView(Context context) {
        super(context,null);
    }

    public RotateTextView(Context context, AttributeSet attrs) {
        super(context,attrs,android.R.attr.textViewStyle);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 36);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RotateTextView);
        degrees = a.getDimensionPixelSize(R.styleable.RotateTextView_rotatetextview_degree, DEFAULT_DEGREES);
        a.recycle();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restore bracket the translate and rotate, so these transforms apply only to
        // this view's text and not to later drawing on the canvas.
        canvas.save();
        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
        canvas.rotate(degrees,getWidth() / 2.0f,getHeight() / 2.0f);
        super.onDraw(canvas);
        canvas.restore();
    }


    //since we deal with square views, make sure that the new height = new width
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        // For example, a view measured 120 by 40 ends as 120 by 120.
        setMeasuredDimension(measuredWidth, measuredWidth);
    }

    public void setDegrees(int degrees) {
        // The new angle is used on the next draw; this setter does not request one.
        this.degrees = degrees;
    }
}
