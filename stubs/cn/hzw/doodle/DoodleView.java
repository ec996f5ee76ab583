// Stand-in for the Doodle library's cn.hzw.doodle.DoodleView: shows the image fitted into the
// view and draws free-hand strokes over it with the pen's colour and size (in image pixels);
// save() renders the image with the strokes at the image's size. No zoom, no magnifier.
package cn.hzw.doodle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.Doodle;

public class DoodleView extends FrameLayout implements Doodle {
    /** Default pen size, in units (1 dp of the screen, in image pixels). */
    private static final float DEFAULT_SIZE = 6;

    private static class Stroke {
        final Path path = new Path();
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float lastX, lastY;
    }

    private final Bitmap bitmap;
    private final IDoodleListener listener;
    private final List<Stroke> strokes = new ArrayList<Stroke>();
    private Stroke current;
    private DoodleTouchDetector touchDetector;

    private float centerScale = 1f, transX, transY;
    private float unitSize = 1f;
    private float size;
    /**
     * Stored but never read, so every stroke is drawn as a free-hand brush line whatever pen and
     * shape are set, while the Doodle library draws the chosen shape.
     */
    private DoodlePen pen = DoodlePen.BRUSH;
    private DoodleShape shape = DoodleShape.HAND_WRITE;
    private DoodleColor color = new DoodleColor(0xFFFF0000);
    /**
     * Stored by their setters but never read, so setZoomerScale, setDoodleMinScale and
     * setDoodleMaxScale change nothing in this stub, while the Doodle library uses them to size
     * its magnifier and bound zooming.
     */
    private float zoomerScale, minScale, maxScale;
    private boolean drawableOutside;
    private boolean ready;

    public DoodleView(Context context, Bitmap bitmap, IDoodleListener listener) {
        super(context);
        setWillNotDraw(false);
        this.bitmap = bitmap;
        this.listener = listener;
    }

    public void setDefaultTouchDetector(DoodleTouchDetector touchDetector) {
        this.touchDetector = touchDetector;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (bitmap == null || w <= 0 || h <= 0) {
            return;
        }
        centerScale = Math.min(w * 1f / bitmap.getWidth(), h * 1f / bitmap.getHeight());
        transX = (w - bitmap.getWidth() * centerScale) / 2;
        transY = (h - bitmap.getHeight() * centerScale) / 2;
        unitSize = getResources().getDisplayMetrics().density / centerScale;
        if (!ready) {
            ready = true;
            size = DEFAULT_SIZE * unitSize;
            listener.onReady(this);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        canvas.save();
        canvas.translate(transX, transY);
        canvas.scale(centerScale, centerScale);
        drawContent(canvas);
        canvas.restore();
    }

    private void drawContent(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0, 0, null);
        if (!drawableOutside) {
            canvas.clipRect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        for (Stroke stroke : strokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchDetector != null) {
            return touchDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    /** View x to image x. */
    float toX(float touchX) {
        return (touchX - transX) / centerScale;
    }

    /** View y to image y. */
    float toY(float touchY) {
        return (touchY - transY) / centerScale;
    }

    void beginStroke(float x, float y) {
        current = new Stroke();
        current.paint.setStyle(Paint.Style.STROKE);
        current.paint.setStrokeJoin(Paint.Join.ROUND);
        current.paint.setStrokeCap(Paint.Cap.ROUND);
        current.paint.setColor(color.getColor());
        current.paint.setStrokeWidth(size);
        current.path.moveTo(x, y);
        current.lastX = x;
        current.lastY = y;
        strokes.add(current);
        invalidate();
    }

    void continueStroke(float x, float y) {
        if (current == null) {
            return;
        }
        current.path.quadTo(current.lastX, current.lastY, (x + current.lastX) / 2, (y + current.lastY) / 2);
        current.lastX = x;
        current.lastY = y;
        invalidate();
    }

    void endStroke() {
        if (current != null) {
            current.path.lineTo(current.lastX, current.lastY);
        }
        current = null;
        invalidate();
    }

    @Override
    public void save() {
        if (bitmap == null) {
            return;
        }
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        boolean outside = drawableOutside;
        drawableOutside = false;
        drawContent(canvas);
        drawableOutside = outside;
        listener.onSaved(this, out, new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void clear() {
        strokes.clear();
        current = null;
        invalidate();
    }

    @Override
    public float getUnitSize() {
        return unitSize;
    }

    @Override
    public float getSize() {
        return size;
    }

    @Override
    public void setSize(float size) {
        this.size = size;
    }

    @Override
    public void setPen(DoodlePen pen) {
        this.pen = pen;
    }

    @Override
    public void setShape(DoodleShape shape) {
        this.shape = shape;
    }

    @Override
    public void setColor(DoodleColor color) {
        this.color = color;
    }

    @Override
    public void setZoomerScale(float scale) {
        zoomerScale = scale;
    }

    @Override
    public void setIsDrawableOutside(boolean isDrawableOutside) {
        drawableOutside = isDrawableOutside;
        invalidate();
    }

    @Override
    public void setDoodleMinScale(float minScale) {
        this.minScale = minScale;
    }

    @Override
    public void setDoodleMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }
}
