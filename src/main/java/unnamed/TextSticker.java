/*
 * Holds one text sticker: a TextPaint for the text, a white stroke paint for the selection frame,
 * and a bounding box made of the measured text plus padding on every side. refresh rebuilds the
 * box from left, top and the current text; moveBy shifts the position and the box together; draw
 * places the baseline from the box, and contains hit-tests against it.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;

/**
 * A line of text laid over a picture in TextStickerView: its text, colour, size and place (the
 * top left of its box, in view pixels).
 */
public class TextSticker {
    private String text;
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float padding;
    private final RectF bounds = new RectF();
    /**
     * The box's top left; moveBy keeps these and bounds moving together, so a later refresh
     * rebuilds the box in the same place.
     */
    private float left, top;

    public TextSticker(String text, float textSize, float padding, float left, float top) {
        this.text = text;
        this.padding = padding;
        this.left = left;
        this.top = top;
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.BLACK);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2);
        framePaint.setColor(Color.WHITE);
        refresh();
    }

    /**
     * Does not remeasure; call refresh afterwards or the box keeps the old text's width.
     */
    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
    }

    /** Measures the box again after the text or colour changed. */
    public void refresh() {
        float width = textPaint.measureText(text == null ? "" : text);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Example: text 80 wide, ascent -30, descent 8 and padding 10 at (0, 0) give a box 100
        // wide and 58 tall.
        bounds.set(left, top, left + width + 2 * padding, top + (fm.descent - fm.ascent) + 2 * padding);
    }

    public boolean contains(float x, float y) {
        return bounds.contains(x, y);
    }

    public void moveBy(float dx, float dy) {
        left += dx;
        top += dy;
        bounds.offset(dx, dy);
    }

    public void draw(Canvas canvas, boolean selected) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // The baseline sits one padding below the box top plus the ascent's depth, so the tallest
        // glyphs touch the padded inner edge.
        canvas.drawText(text == null ? "" : text, bounds.left + padding, bounds.top + padding - fm.ascent, textPaint);
        if (selected) {
            canvas.drawRect(bounds, framePaint);
        }
    }
}
