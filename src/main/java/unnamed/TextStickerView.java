/*
 * Draws a bitmap with a list of TextSticker objects over it, the selected one framed, and handles
 * touch: a press picks the topmost sticker under the finger, moves drag it, and a release close to
 * the press point counts as a tap. The selected field is shared by addSticker, clearSelection,
 * drawing and touch; list order is drawing order, with later stickers on top.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * A picture with text stickers on it. A touch selects the sticker under it and drags it; a tap
 * on a sticker tells the listener. The picture is drawn at the view's top left, unscaled.
 */
public class TextStickerView extends View {

    public interface OnStickerClickListener {
        void onStickerClick(TextSticker sticker);
    }

    private final Bitmap background;
    private final List<TextSticker> stickers = new ArrayList<TextSticker>();
    private TextSticker selected;
    /**
     * False by default, so each added sticker replaces the earlier ones until setMultiAdd(true) is
     * called.
     */
    private boolean multiAdd;
    private OnStickerClickListener listener;
    private float downX, downY, lastX, lastY;
    /**
     * Scaled per device; a release closer than this to the press point on both axes counts as a
     * tap.
     */
    private final int touchSlop;

    public TextStickerView(Context context, Bitmap background) {
        super(context);
        this.background = background;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** With multiAdd, each added sticker joins the others; without, it replaces them. */
    public void setMultiAdd(boolean multiAdd) {
        this.multiAdd = multiAdd;
    }

    public void setOnListener(OnStickerClickListener listener) {
        this.listener = listener;
    }

    public void addSticker(TextSticker sticker) {
        if (!multiAdd) {
            stickers.clear();
        }
        stickers.add(sticker);
        // The new sticker becomes the selected one and is drawn with its frame.
        selected = sticker;
        invalidate();
    }

    public void clearSelection() {
        selected = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A null or recycled bitmap is skipped, so the stickers still draw on an empty view.
        if (background != null && !background.isRecycled()) {
            canvas.drawBitmap(background, 0, 0, null);
        }
        for (TextSticker sticker : stickers) {
            sticker.draw(canvas, sticker == selected);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A press on empty space clears the selection, so nothing moves during the drag
                // that follows.
                selected = null;
                // The sticker on top (added last) wins.
                for (int i = stickers.size() - 1; i >= 0; i--) {
                    if (stickers.get(i).contains(x, y)) {
                        selected = stickers.get(i);
                        break;
                    }
                }
                downX = lastX = x;
                downY = lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (selected != null) {
                    // Moves by the step since the last event rather than from the press point, so
                    // the sticker stays under the finger.
                    selected.moveBy(x - lastX, y - lastY);
                    invalidate();
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                if (selected != null && listener != null
                        && Math.abs(x - downX) < touchSlop && Math.abs(y - downY) < touchSlop) {
                    listener.onStickerClick(selected);
                }
                return true;
            // Every event is consumed, so the view keeps receiving the whole gesture after its
            // press.
            default:
                return true;
        }
    }
}
