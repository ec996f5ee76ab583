/*
 * Fills one path that joins a rounded body and a triangular arrow, built once in the constructor
 * from the Builder's options and drawn unchanged on every draw call. The body is the builder's
 * rect shrunk on the arrow's side, and the arrow's tip reaches the rect's original edge.
 * Coordinates come from that rect rather than from the drawable's bounds, and the intrinsic size
 * is the rect's full size with the arrow included.
 */
package com.ralreno.oncon.app.im.ui.common.face;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * 带箭头的圆角气泡背景。箭头在 arrowLocation 一侧，沿该边距起点 arrowPosition（arrowCenter 时居中），
 * 气泡主体让出箭头的高度。
 */
public class BubbleDrawable extends Drawable {

    /**
     * Side of the bubble that carries the arrow; fromInt maps stored integers onto it.
     */
    public enum ArrowLocation {
        LEFT, RIGHT, TOP, BOTTOM;

        /** 0 左、1 右、2 上、3 下，其他值为左 */
        public static ArrowLocation fromInt(int value) {
            switch (value) {
                case 1:
                    return RIGHT;
                case 2:
                    return TOP;
                case 3:
                    return BOTTOM;
                default:
                    return LEFT;
            }
        }
    }

    public enum BubbleType {
        COLOR
    }

    /**
     * Outer box holding both body and arrow; it is the builder's RectF object itself and also
     * gives the intrinsic size.
     */
    private final RectF rect;
    private final ArrowLocation arrowLocation;
    private final float angle, arrowWidth, arrowHeight, arrowPosition;
    private final boolean arrowCenter;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    /**
     * The path is computed only here, so different options need a new drawable built through the
     * Builder.
     */
    private BubbleDrawable(Builder b) {
        rect = b.rect;
        arrowLocation = b.arrowLocation;
        angle = b.angle;
        arrowWidth = b.arrowWidth;
        arrowHeight = b.arrowHeight;
        arrowPosition = b.arrowPosition;
        arrowCenter = b.arrowCenter;
        paint.setColor(b.bubbleColor);
        buildPath();
    }

    /**
     * Width is always the horizontal extent and height the vertical one: a side arrow uses
     * arrowWidth as its depth and arrowHeight as its span, a top or bottom arrow the reverse.
     */
    private void buildPath() {
        RectF body = new RectF(rect);
        switch (arrowLocation) {
            case LEFT:
                body.left += arrowWidth;
                break;
            case RIGHT:
                body.right -= arrowWidth;
                break;
            case TOP:
                body.top += arrowHeight;
                break;
            default:
                body.bottom -= arrowHeight;
                break;
        }
        // The same value is used for both corner radii.
        path.addRoundRect(body, angle, angle, Path.Direction.CW);
        Path arrow = new Path();
        if (arrowLocation == ArrowLocation.LEFT || arrowLocation == ArrowLocation.RIGHT) {
            // With rect 0,0,200,100, LEFT and the defaults, the body starts at x 25, and the arrow
            // is (25,50), (0,62.5), (25,75); centred, its top is (0+100-25)/2 = 37.5.
            float top = arrowCenter ? (body.top + body.bottom - arrowHeight) / 2 : body.top + arrowPosition;
            float base = arrowLocation == ArrowLocation.LEFT ? body.left : body.right;
            float tip = arrowLocation == ArrowLocation.LEFT ? rect.left : rect.right;
            arrow.moveTo(base, top);
            arrow.lineTo(tip, top + arrowHeight / 2);
            arrow.lineTo(base, top + arrowHeight);
        } else {
            float left = arrowCenter ? (body.left + body.right - arrowWidth) / 2 : body.left + arrowPosition;
            float base = arrowLocation == ArrowLocation.TOP ? body.top : body.bottom;
            float tip = arrowLocation == ArrowLocation.TOP ? rect.top : rect.bottom;
            arrow.moveTo(left, base);
            arrow.lineTo(left + arrowWidth / 2, tip);
            arrow.lineTo(left + arrowWidth, base);
        }
        arrow.close();
        // The triangle sits outside the body and meets it only along its base, so the two fill as
        // one shape.
        path.addPath(arrow);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because the corners and the area around the arrow stay transparent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) rect.width();
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) rect.height();
    }

    /**
     * Defaults are in pixels and give a white bubble with the arrow on the left, 50 px from the
     * top.
     */
    public static class Builder {
        public static final float DEFAULT_ARROW_WIDTH = 25;
        public static final float DEFAULT_ARROW_HEIGHT = 25;
        public static final float DEFAULT_ANGLE = 20;
        public static final float DEFAULT_ARROW_POSITION = 50;
        public static final int DEFAULT_BUBBLE_COLOR = 0xFFFFFFFF;

        /**
         * If rect is never set, the empty default gives a zero intrinsic size and nothing visible.
         */
        private RectF rect = new RectF();
        private ArrowLocation arrowLocation = ArrowLocation.LEFT;
        private float angle = DEFAULT_ANGLE;
        private float arrowWidth = DEFAULT_ARROW_WIDTH;
        private float arrowHeight = DEFAULT_ARROW_HEIGHT;
        private float arrowPosition = DEFAULT_ARROW_POSITION;
        private int bubbleColor = DEFAULT_BUBBLE_COLOR;
        private boolean arrowCenter = false;

        public Builder rect(RectF rect) {
            this.rect = rect;
            return this;
        }

        public Builder arrowLocation(ArrowLocation arrowLocation) {
            this.arrowLocation = arrowLocation;
            return this;
        }

        public Builder bubbleType(BubbleType bubbleType) {
            return this;
        }

        public Builder angle(float angle) {
            this.angle = angle;
            return this;
        }

        public Builder arrowWidth(float arrowWidth) {
            this.arrowWidth = arrowWidth;
            return this;
        }

        public Builder arrowHeight(float arrowHeight) {
            this.arrowHeight = arrowHeight;
            return this;
        }

        public Builder arrowPosition(float arrowPosition) {
            this.arrowPosition = arrowPosition;
            return this;
        }

        public Builder bubbleColor(int bubbleColor) {
            this.bubbleColor = bubbleColor;
            return this;
        }

        public Builder arrowCenter(boolean arrowCenter) {
            this.arrowCenter = arrowCenter;
            return this;
        }

        public BubbleDrawable build() {
            return new BubbleDrawable(this);
        }
    }
}
