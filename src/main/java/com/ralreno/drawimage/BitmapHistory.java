/*
 * Keeps a three-slot ring of canvas-sized bitmaps for undo and redo, copying pixels in and out
 * through one shared int buffer. currentIndex is the slot that matches the canvas, and oldestIndex
 * and latestIndex bound how far undo and redo may walk. undo and redo move without any bounds
 * check, so callers must test isAtOldest or isAtLatest first.
 */
package com.ralreno.drawimage;

import android.graphics.Bitmap;

public class BitmapHistory {
	private final int HISTORY_SIZE = 3;
	private int currentIndex, oldestIndex, latestIndex;
	private int[] pixelBuffer = null;
	private Bitmap[] frames = null;
	
	public BitmapHistory() {
		super();
		frames = new Bitmap[HISTORY_SIZE];
		for(int i = 0; i < frames.length; ++i) {
			frames[i] = Bitmap.createBitmap(DrawConfig.canvasWidth, DrawConfig.canvasHeight, Bitmap.Config.ARGB_8888);
		}
		pixelBuffer = new int[DrawConfig.canvasWidth*DrawConfig.canvasHeight];
		currentIndex = oldestIndex = latestIndex = 0;
	}
	
	/**
	 * A push moves one slot forward and makes that slot the latest, so any frames that redo could
	 * reach are dropped. When the next slot is the oldest, the oldest advances first. For example,
	 * with oldest 0 and current 2, (0-2+3)%3 is 1, so oldest becomes 1 and the new frame
	 * overwrites slot 0.
	 */
	public void pushFrame(Bitmap bitmap) {
		if((oldestIndex - currentIndex + HISTORY_SIZE)%HISTORY_SIZE == 1) {
			oldestIndex += 1;
			oldestIndex %= HISTORY_SIZE;
		}
		currentIndex = (currentIndex + 1)%HISTORY_SIZE;
		latestIndex = currentIndex;
		bitmap.getPixels(pixelBuffer, 0, DrawConfig.canvasWidth, 0, 0, DrawConfig.canvasWidth, DrawConfig.canvasHeight);
		frames[currentIndex].setPixels(pixelBuffer, 0, DrawConfig.canvasWidth, 0, 0, DrawConfig.canvasWidth, DrawConfig.canvasHeight);
	} 
	
	public boolean isAtOldest() {
		return currentIndex == oldestIndex;
	}
	
	public boolean isAtLatest() {
		return currentIndex == latestIndex;
	}
	
	public void release() {
		pixelBuffer = null;
		for(int i = 0; i < frames.length; ++i) {
			frames[i].recycle();
		}
	}
	
	public void redo(Bitmap bitmap) { 
		currentIndex += 1;
		currentIndex %= HISTORY_SIZE;
		frames[currentIndex].getPixels(pixelBuffer, 0, DrawConfig.canvasWidth, 0, 0, DrawConfig.canvasWidth, DrawConfig.canvasHeight);
		bitmap.setPixels(pixelBuffer, 0, DrawConfig.canvasWidth, 0, 0, DrawConfig.canvasWidth, DrawConfig.canvasHeight);
	}
	
	public void undo(Bitmap bitmap) { 
		currentIndex -= 1;
		currentIndex = (currentIndex + HISTORY_SIZE)%HISTORY_SIZE;
		frames[currentIndex].getPixels(pixelBuffer, 0, DrawConfig.canvasWidth, 0, 0, DrawConfig.canvasWidth, DrawConfig.canvasHeight);
		bitmap.setPixels(pixelBuffer, 0, DrawConfig.canvasWidth, 0, 0, DrawConfig.canvasWidth, DrawConfig.canvasHeight);
	}
}
