package com.ralreno.oncon.app.im.util;

import com.ralreno.core.util.PathUtils;

/**
 * 表情文件目录、安装包下载目录，以及第三方登录类型（"0" 微博，"1"/"5" QQ，"6" 微信）。
 */
public class FaceUtils {

	/** 第三方账号类型：微博 */
	public static final String WEIBO = "0";

	/** 当前第三方登录的类型 */
	public static String loginType = "";

	/** 表情图片缓存目录 */
	public static String FACE_DIR = PathUtils.getCacheDir() + "face/";

	/** 安装包下载目录 */
	public static String downloadDir = PathUtils.getDownloadDir();
}
