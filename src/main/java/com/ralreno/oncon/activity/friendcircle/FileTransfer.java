/*
 * Uploads a friend-circle file through Fastdfs, choosing the file type and relaying the finish
 * result to the optional listener.
 */
package com.ralreno.oncon.activity.friendcircle;

import android.text.TextUtils;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.onloc.filehttp.Fastdfs;

/**
 * 同事圈文件上传. 在调用线程上同步上传, 结束前回调 listener.
 */
public class FileTransfer {

	public interface UploadListener {
		/** name 为服务端保存的文件名, 失败时为 null */
		void onUploadFinish(boolean success, String name);
	}

	/**
	 * @param isImage  图片按 jpg 上传, 否则按文件后缀
	 * @param fileType 不为空时指定上传的文件类型
	 */
	public void uploadWithListener(String filePath, boolean isImage, final UploadListener listener, String fileType) {
		String type = fileType;
		if (TextUtils.isEmpty(type)) {
			int dot = filePath == null ? -1 : filePath.lastIndexOf('.');
			// Without an explicit type, images use "jpg" and other files their text after the last
			// dot; "/sdcard/a.tar.gz" gives "gz", and no dot gives an empty type.
			type = isImage ? "jpg" : (dot >= 0 ? filePath.substring(dot + 1) : "");
		}
		new Fastdfs().upload(filePath, type, MyApplication.getInstance(), new Fastdfs.onUploadFinishLisener() {
			@Override
			public void onUploadFinish(boolean isSucceed, String srcUrl) {
				if (listener != null) {
					listener.onUploadFinish(isSucceed, srcUrl);
				}
			}
		});
	}
}
