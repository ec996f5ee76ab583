/*
 * Lets the user draw free-hand strokes over a fitted background image. Strokes go onto a
 * transparent bitmap layer the size of the view, made in onSizeChanged, while the background is
 * only drawn into backgroundRect. Because the two stay apart, the eraser and clearDrawing change
 * strokes only. While a geometry helper is set, it takes every touch instead. save flattens the
 * background and the layer onto white, crops to the image and writes a JPEG.
 */
package com.ralreno.drawimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralreno.core.util.BitmapUtils;
import com.ralreno.core.util.PathUtils;

/**
 * Free-hand drawing over a background image. Strokes go to a canvas-sized layer; save writes the
 * background with the layer as a JPEG file.
 */
public class DrawView extends View {

	private static final float STROKE_WIDTH = 8f;
	private static final float ERASER_WIDTH = 40f;

	private Bitmap background;
	/**
	 * Where the background is drawn, in view coordinates, as kept by fitBackground; it is empty
	 * when there is no background or the view has no size yet.
	 */
	private final RectF backgroundRect = new RectF();
	/**
	 * Null until the first onSizeChanged and again after release; while it is null, touches are
	 * refused and save returns "".
	 */
	private Bitmap layer;
	private Canvas layerCanvas;
	private final Paint brush = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
	private final Path path = new Path();
	private float lastX, lastY;
	private ImageTransformHelper geometry;

	public DrawView(Context context) {
		this(context, null);
	}

	public DrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
		brush.setStyle(Paint.Style.STROKE);
		brush.setStrokeJoin(Paint.Join.ROUND);
		brush.setStrokeCap(Paint.Cap.ROUND);
		setBrush(DrawConfig.BrushType.CASUAL_WATER, Color.RED);
	}

	/** The brush of the next strokes; color is the stroke colour, not used by the eraser. */
	public void setBrush(DrawConfig.BrushType type, int color) {
		if (type == DrawConfig.BrushType.ERASER) {
			// CLEAR makes the stroked layer pixels transparent so the background shows through
			// again; the colour set before is left unchanged.
			brush.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			brush.setStrokeWidth(ERASER_WIDTH);
		} else {
			brush.setXfermode(null);
			brush.setColor(color);
			brush.setStrokeWidth(STROKE_WIDTH);
		}
	}

	/** Shows bitmap under the strokes, fitted into the view; clearDrawing also wipes the strokes. */
	public void setBackgroundBitmap(Bitmap bitmap, boolean clearDrawing) {
		background = bitmap;
		if (clearDrawing && layer != null) {
			layer.eraseColor(Color.TRANSPARENT);
		}
		fitBackground();
		invalidate();
	}

	/** A shape drawn over the image that takes the touches while it is set; null removes it. */
	public void setBasicGeometry(ImageTransformHelper geometry) {
		this.geometry = geometry;
		invalidate();
	}

	/** The background with the strokes, saved as a JPEG file: its path, or "" when it fails. */
	public String save() {
		if (layer == null) {
			return "";
		}
		Bitmap out = Bitmap.createBitmap(layer.getWidth(), layer.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		// White first, so that areas with neither image nor strokes come out white rather than
		// transparent.
		canvas.drawColor(Color.WHITE);
		if (background != null && !background.isRecycled()) {
			canvas.drawBitmap(background, null, backgroundRect, null);
		}
		canvas.drawBitmap(layer, 0, 0, null);
		Bitmap result = out;
		// A 1000x500 image in a 1080x1920 view fits into (0, 690, 1080, 1230), so the saved file
		// is 1080x540.
		if (background != null && !backgroundRect.isEmpty()) {
			// Only the part that holds the image is kept.
			Rect r = new Rect();
			backgroundRect.round(r);
			r.intersect(0, 0, out.getWidth(), out.getHeight());
			result = Bitmap.createBitmap(out, r.left, r.top, r.width(), r.height());
		}
		String path = PathUtils.getImageDir() + "draw_" + System.currentTimeMillis() + ".jpg";
		boolean saved = BitmapUtils.saveBitmapToFile(path, result);
		// result and out may be the same object, so out is recycled once, below, and result only
		// when it is a separate bitmap.
		if (result != out) {
			result.recycle();
		}
		out.recycle();
		return saved ? path : "";
	}

	public void release() {
		if (layer != null) {
			layer.recycle();
			layer = null;
			layerCanvas = null;
		}
		background = null;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w <= 0 || h <= 0) {
			return;
		}
		DrawConfig.canvasWidth = w;
		DrawConfig.canvasHeight = h;
		Bitmap old = layer;
		layer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		layerCanvas = new Canvas(layer);
		// Old strokes are copied at the top-left without scaling: a larger layer keeps them and
		// adds transparent space, and a smaller one cuts off what falls outside.
		if (old != null) {
			layerCanvas.drawBitmap(old, 0, 0, null);
			old.recycle();
		}
		fitBackground();
	}

	private void fitBackground() {
		if (background == null || getWidth() == 0 || getHeight() == 0) {
			backgroundRect.setEmpty();
			return;
		}
		// Fits the whole image and centres it. For example, a 500x1000 image in a 1080x1920 view
		// gives scale min(2.16, 1.92) = 1.92, size 960x1920, left 60 and top 0.
		float scale = Math.min(getWidth() * 1f / background.getWidth(), getHeight() * 1f / background.getHeight());
		float w = background.getWidth() * scale;
		float h = background.getHeight() * scale;
		float left = (getWidth() - w) / 2;
		float top = (getHeight() - h) / 2;
		backgroundRect.set(left, top, left + w, top + h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (background != null && !background.isRecycled()) {
			canvas.drawBitmap(background, null, backgroundRect, null);
		}
		if (layer != null) {
			canvas.drawBitmap(layer, 0, 0, null);
		}
		if (geometry != null) {
			geometry.onDraw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (geometry != null) {
			geometry.onTouchEvent(event);
			invalidate();
			return true;
		}
		if (layerCanvas == null) {
			// Returning false here also means no further events of that gesture reach the view.
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			path.reset();
			path.moveTo(x, y);
			lastX = x;
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// Each move curves to the midpoint between the last and the current touch, with the
			// last touch as control point: last (100,100) and now (120,110) give quadTo(100,100,
			// 110,105). The whole path so far is drawn onto the layer each time.
			path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
			lastX = x;
			lastY = y;
			layerCanvas.drawPath(path, brush);
			break;
		case MotionEvent.ACTION_UP:
			// Closes the stroke at the lift point, which the midpoint curves stop short of.
			path.lineTo(x, y);
			layerCanvas.drawPath(path, brush);
			path.reset();
			break;
		default:
			break;
		}
		invalidate();
		return true;
	}
}
