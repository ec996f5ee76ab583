/*
 * Clips the image to a rounded body plus a triangular arrow, both sized in dp from the display
 * density. The public fields are read on every measure and draw, so a change shows at the next
 * measure or redraw.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * A picture clipped to a chat bubble: rounded corners (none when cornerType is -1) and a small
 * arrow on the left (direction 0, received) or the right (1, sent); -1 draws no arrow. With
 * layoutWidth MATCH_PARENT it takes the whole width it is offered.
 */
public class BubbleImageView extends ImageView {

    public int direction = 0;
    public int layoutWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    public int cornerType = 0;
    private final Path clip = new Path();
    private final RectF body = new RectF();

    public BubbleImageView(Context context) {
        super(context);
    }

    public BubbleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // layoutWidth is this field, not the view's LayoutParams; with MATCH_PARENT the width
        // becomes the spec's size and the height stays super's.
        if (layoutWidth == ViewGroup.LayoutParams.MATCH_PARENT) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), getMeasuredHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float d = getResources().getDisplayMetrics().density;
        float arrow = direction == -1 ? 0 : 6 * d;
        float radius = cornerType == -1 ? 0 : 6 * d;
        float w = getWidth(), h = getHeight();
        // The body gives up the arrow's width on the arrow's side; for direction 0 at density 2 it
        // spans 12 px to w.
        body.set(direction == 0 ? arrow : 0, 0, direction == 1 ? w - arrow : w, h);
        clip.reset();
        clip.addRoundRect(body, radius, radius, Path.Direction.CW);
        if (direction == 0) {
            // Arrow from y 12 to 20 dp with its tip at 16 dp on the view's edge, e.g. (12,24),
            // (0,32), (12,40) px at density 2.
            clip.moveTo(arrow, 12 * d);
            clip.lineTo(0, 16 * d);
            clip.lineTo(arrow, 20 * d);
            clip.close();
        } else if (direction == 1) {
            clip.moveTo(w - arrow, 12 * d);
            clip.lineTo(w, 16 * d);
            clip.lineTo(w - arrow, 20 * d);
            clip.close();
        }
        // save and restore keep the clip to this image's own drawing.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
