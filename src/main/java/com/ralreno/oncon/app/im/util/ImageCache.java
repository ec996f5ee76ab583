package com.ralreno.oncon.app.im.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.ralreno.core.util.PathUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 拍照、选图：the camera's output file, starting the camera or the gallery for a result, and
 * keeping the photo that came back.
 */
public class ImageCache {

	private static final String CAMERA_FILE = "camera.jpg";

	/** The photo last taken or picked, until the caller has used it. */
	public static Bitmap pendingPhoto;

	/** 图片目录中与path同名的文件 */
	public static String getImagePath(String path) {
		return PathUtils.getImageDir() + new File(path).getName();
	}

	/** 拍照输出文件 */
	public static String getCameraPath() {
		return PathUtils.getImageDir() + CAMERA_FILE;
	}

	public static String getCameraImagePath() {
		return getCameraPath();
	}

	public static String getPhotoPath() {
		return getCameraPath();
	}

	/** The camera's output path, with its folder created. */
	public static String createCameraFile() {
		File file = new File(getCameraPath());
		file.getParentFile().mkdirs();
		return file.getAbsolutePath();
	}

	public static void takePhoto(Activity activity, int requestCode) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(createCameraFile())));
		activity.startActivityForResult(intent, requestCode);
	}

	public static void pickImage(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	/** Keeps the photo for the caller and writes it to the photo file. */
	public static void processBitmap(Activity activity, Bitmap bitmap) throws IOException {
		if (bitmap == null) {
			return;
		}
		pendingPhoto = bitmap;
		OutputStream out = new FileOutputStream(createCameraFile());
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
	}
}
