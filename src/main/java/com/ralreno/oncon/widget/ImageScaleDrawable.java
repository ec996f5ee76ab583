/*
 * Draws a placeholder image scaled to fit an area as wide as the screen and three quarters as
 * tall, then clamped between two dimension limits. fitBounds sets the bounds of any drawable. The
 * constructor applies it to the default image and copies those bounds onto this drawable, so its
 * size matches what draw paints.
 */
package com.ralreno.oncon.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Display;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;

public class ImageScaleDrawable extends BitmapDrawable {
    Context context;
    protected Drawable image;
    /**
     * Read from the application resources when the class loads, so MyApplication.getInstance()
     * must already return the application by then; each limit applies to both width and height.
     */
    private static final int MIN_WIDTH = MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.image_min_w);
    private static final int MAX_WIDTH = MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.image_max_w);

    public ImageScaleDrawable(Context context) {
        this.context = context;
        this.image = context.getResources().getDrawable(R.drawable.default_image);
        fitBounds(image, context);
        setBounds(this.image.getBounds());
    }

    /**
     * Divides both sides by the larger of the two size ratios, so the image fits in both
     * directions, and uses a scale of at least 1, so it never grows. Example: a 1080 px wide
     * screen gives an area of 1080x810; a 2160x810 image has ratios 2.0 and 1.0, so the scale is
     * 2.0 and the result is 1080x405 before clamping. A 500x300 image gets scale 1 and keeps its
     * size before clamping.
     */
    public static void fitBounds(Drawable drawable, Context context) {
        Rect bounds = getScreenBounds(context);
        int screenWidth = bounds.width();
        int screenHeight = bounds.height();
        int originWidth = drawable.getIntrinsicWidth();
        int originHeight = drawable.getIntrinsicHeight();
        double widthScale = (double) originWidth / screenWidth;
        double heightScale = (double) originHeight / screenHeight;
        double scale = (widthScale > heightScale) ? widthScale : heightScale;
        scale = scale < 1 ? 1 : scale;
        int newWidth = (int) (originWidth / scale);
        int newHeight = (int) (originHeight / scale);
        newWidth = (newWidth < MIN_WIDTH) ? MIN_WIDTH : newWidth;
        newHeight = (newHeight < MIN_WIDTH) ? MIN_WIDTH : newHeight;
        newWidth = (newWidth > MAX_WIDTH) ? MAX_WIDTH : newWidth;
        newHeight = (newHeight > MAX_WIDTH) ? MAX_WIDTH : newHeight;
        drawable.setBounds(0, 0, newWidth, newHeight);
    }


    /**
     * The context must be an Activity, or the cast throws ClassCastException; the height is
     * derived from the width, never from the real screen height.
     */
    private static Rect getScreenBounds(Context context) {
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = width * 3 / 4;
        return new Rect(0, 0, width, height);
    }


    @Override
    public void draw(Canvas canvas) {
        if (image != null) {
            image.draw(canvas);
        }
    }
}
