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
	// The local file as the IM senders name it; resolveMeta copies it to filePath.
	public String path;
	public String name;
	public long size;
	public String localPath;
	// Upload: the cover made for an image or video, then the server's URL and file id of the
	// cover (remoteUrl, remoteData) and of the original (remoteNum, offlineCount).
	public String coverPath;
	public String remoteUrl;
	public String remoteData;
	public String remoteNum;
	public String offlineCount;
	// As a type-218 message carries the file, and as its view shows it.
	public String resName;
	public String resUrl;
	public String coverImageUrl;
	public String remoteKey;
	public String remotePath;
	public String fileKey;
	public String fileId;

	@Override
	public int compareTo(Object another) {
		return 0;
	}

    /**
     * 通过文件扩展名推测mimeType
     */
    public void inferMimeType() {
        if (TextUtils.isEmpty(mimeType) || TextUtils.equals("*/*", mimeType)) {
            String extName = FileUtils.getFileExtension(filePath).toLowerCase();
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

    /**
     * Name, size and type from the local file at path (or filePath, when path is empty).
     */
    public void resolveMeta() {
        if (TextUtils.isEmpty(path)) {
            path = filePath;
        }
        filePath = localPath = path;
        java.io.File file = new java.io.File(path);
        name = fileName = file.getName();
        size = fileSize = file.length();
        inferMimeType();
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

    /** Images and videos are sent with a cover. */
    public boolean needsThumbnail() {
        return isImage() || isVideo();
    }

    /** Uploads are identified by the local file's path. */
    public boolean matchesUploadId(String id) {
        return isFileNameEqual(id);
    }

    /** The cover's upload is identified by the cover's path. */
    public boolean matchesSecondaryUploadId(String id) {
        return !TextUtils.isEmpty(coverPath) && TextUtils.equals(id, coverPath);
    }

    public boolean isTagEqual(String tag) {
        return TextUtils.equals(tag, this.tag);
    }

}
