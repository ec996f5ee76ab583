/*
 * Holds one picked file, and path names that file for both kinds. The two factories set the fields
 * that isVideo tells apart.
 */
package com.ralreno.oncon.activity.fc.selectimage;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 选择的一张图片或一段视频. 图片的 path 与 imagePath 为同一路径; 视频的 imagePath 为空.
 */
public class SelectImageItem implements Serializable {
	public String path;
	public String imagePath;
	public String videoPath;
	public String thumbnailPath;
	public boolean isOriginal;

	public static SelectImageItem image(String path) {
		SelectImageItem item = new SelectImageItem();
		item.path = path;
		item.imagePath = path;
		return item;
	}

	public static SelectImageItem video(String videoPath, String thumbnailPath) {
		SelectImageItem item = new SelectImageItem();
		item.path = videoPath;
		item.videoPath = videoPath;
		item.thumbnailPath = thumbnailPath;
		return item;
	}

	public boolean isVideo() {
		// An item from video() has no imagePath, so it counts as a video; one from image() has no
		// videoPath, so it never does.
		return TextUtils.isEmpty(imagePath) && !TextUtils.isEmpty(videoPath);
	}
}
