package com.ralreno.core.util;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * compareTo always returns 0, so every pair of FileInfo objects compares equal. A stable sort
 * therefore keeps the input order.
 */
public class FileInfo implements Serializable, Comparable {
	public String filePath;
	public String fileName;
	public String url;
	public String mimeType;
	public String tag;
	public String description;
    public String extra;
    public String extra2;
	public long fileSize;
	public long duration;
	public String thumbnailPath;
    public String sourceType;

	@Override
	public int compareTo(Object arg0) {
		return 0;
	}

    /**
     * 通过文件扩展名推测mimeType
     */
    public void inferMimeType() {
        if (TextUtils.isEmpty(mimeType) || TextUtils.equals("*/*", mimeType)) {
            String extName = FileNameResolver.getFileExtension(filePath).toLowerCase();
            if (TextUtils.equals("jpg", extName) || TextUtils.equals("jpeg", extName)
                    || TextUtils.equals("bmp", extName) || TextUtils.equals("png", extName)) {
                // The lowercased extension goes in as it is, so "photo.JPG" gives "image/jpg".
                // Other extensions leave mimeType unchanged.
                this.mimeType = "image/" + extName;

            } else if (TextUtils.equals("mp4", extName) || TextUtils.equals("mov", extName)) {
                this.mimeType = "video/" + extName;
            }
        }
    }

    public boolean isImage() {
        return !TextUtils.isEmpty(mimeType) && mimeType.toLowerCase().startsWith("image/");
    }

    public boolean isVideo() {
        return !TextUtils.isEmpty(mimeType) && mimeType.toLowerCase().startsWith("video/");
    }

    public boolean isFileNameEqual(String fileName) {
        // The argument is compared with filePath, not with fileName.
        return TextUtils.equals(fileName, this.filePath);
    }

    public boolean isTagEqual(String tag) {
        return TextUtils.equals(tag, this.tag);
    }

}
