package com.ralreno.drawimage;

import android.graphics.Paint;

/**
 * Shared settings of the drawing screen: the screen and canvas sizes, and the paint of the
 * outlines.
 */
public class DrawConfig {

	public enum BrushType {
		CASUAL_WATER, // 随手画
		ERASER // 橡皮擦
	}

	public static int screenWidth;
	public static int screenHeight;
	// 画布大小, 由 DrawView 按其尺寸设置
	public static int canvasWidth;
	public static int canvasHeight;

	public static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	static {
		paint.setStyle(Paint.Style.STROKE);
	}
}
