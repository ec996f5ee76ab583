/*
 * Turns touch events into a display matrix for one image of imageWidth by imageHeight and leaves
 * drawing to subclasses through onDraw and the shared paint. One finger drags the image, and two
 * fingers scale and rotate it about their midpoint. Each move rebuilds displayMatrix from the
 * snapshot taken when the gesture began, so changes do not pile up between events. containsPoint
 * tests a touch point against the image's transformed corners.
 */
package com.ralreno.drawimage;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;

public abstract class ImageTransformHelper {
	private static final int MODE_NONE = 0;
	private static final int MODE_DRAG = 1;
	private static final int MODE_ZOOM = 2; 
	private static final int MODE_ROTATE = 3;
	private int mode = 0;
	// 缩放旋转
	private float initialDistance, initialAngle = 0; // 初始两指间距,角度
	// 移动
	private float downX, downY; // 拖动手按下的时候
	
	protected float imageHeight = 256, imageWidth = 256; // 取决于需要绘制的图片
	protected Matrix displayMatrix = new Matrix(); // 为DisplayMatrix !!!
	private Matrix startMatrix = new Matrix(); // 初始 DisplayMatrix
	private Matrix tempMatrix = new Matrix(); // 中间缓存 !!!
	private PointF midPoint = new PointF(); // 两指间中点
	protected Paint paint;
	
	public ImageTransformHelper(Paint paint) {
		super();
		this.paint = paint;
	}

	// 计算两指中心点
	private void computeMidPoint(PointF midPoint, MotionEvent event) { 
		midPoint.set((event.getX(0) + event.getX(1)) / 2,
				(event.getY(0) + event.getY(1)) / 2);
	}

	private float spacing(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * The corners (0,0), (0,h), (w,h) and (w,0) are mapped, and the point must not lie on the
	 * positive side of any edge line. With the identity matrix and a 256 square, the first edge
	 * gives lineA -256, lineB 0 and lineC 0. So x = -10 yields 2560 and is rejected. Points
	 * exactly on an edge count as inside.
	 */
	public boolean containsPoint(float x, float y) {
		float[] mappedPoints = new float[8];
		mappedPoints[0] = 0;
		mappedPoints[1] = 0;
		mappedPoints[2] = 0;
		mappedPoints[3] = mappedPoints[2] + imageHeight;
		mappedPoints[4] = imageWidth;
		mappedPoints[5] = mappedPoints[3];
		mappedPoints[6] = mappedPoints[4];
		mappedPoints[7] = 0;
		displayMatrix.mapPoints(mappedPoints);
		// 点须位于四条边所在直线的同一侧
		for (int i = 0; i < 4; ++i) {
			int a_x = i * 2;
			int a_y = a_x + 1;
			int b_x = (i * 2 + 2) % 8;
			int b_y = (i * 2 + 3) % 8;
			float lineA = -(mappedPoints[b_y] - mappedPoints[a_y]);
			float lineB = mappedPoints[b_x] - mappedPoints[a_x];
			float lineC = -(mappedPoints[a_x] * lineA + mappedPoints[a_y] * lineB);
			if (lineA * x + lineB * y + lineC > 0) {
				return false;
			}
		}
		return true;
	}

	public boolean onTouchEvent(MotionEvent event) {
		float mx, my;
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// 单指,记录下按下时的坐标
			mode = MODE_DRAG;
			downX = event.getX();
			downY = event.getY();
			startMatrix.set(displayMatrix);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// 两指
			mode = MODE_ZOOM;
			initialDistance = spacing(event);
			initialAngle = angleBetween(event.getX(0), event.getY(0),
					event.getX(1), event.getY(1));
			startMatrix.set(displayMatrix); 
			computeMidPoint(midPoint, event);
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == MODE_ZOOM) {
				tempMatrix.set(startMatrix);
				float rotate = angleBetween(event.getX(0), event.getY(0),
						event.getX(1), event.getY(1)) - initialAngle;
				// Scale is the ratio of the current finger spacing to the initial spacing, so
				// fingers moving from 100 to 150 pixels apart scale by 1.5. Rotate is the change
				// in the angle of the line between the fingers, in degrees.
				float scale = spacing(event) / initialDistance;
				tempMatrix.postScale(scale, scale, midPoint.x, midPoint.y); // 为两指中点发生缩放
				tempMatrix.postRotate(rotate, midPoint.x, midPoint.y); // 发生旋转
				displayMatrix.set(tempMatrix);
			} else if (mode == MODE_DRAG) {
				tempMatrix.set(startMatrix);
				mx = event.getX() - downX;
				my = event.getY() - downY;
				tempMatrix.postTranslate(mx, my);
				displayMatrix.set(tempMatrix);
			}
			break;
		// Lifting any finger ends the gesture, so the remaining finger does not drag until a new
		// ACTION_DOWN arrives.
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
			mode = MODE_NONE;
			break;
		default:
			break;
		}
		return true;
	}

	protected float angleBetween(float x1, float y1, float x2, float y2) {
		return (float) Math.toDegrees(Math.atan2(y1 - y2, x1 - x2));
	}
	
	public abstract void onDraw(Canvas canvas);
}
