/*
 * A serializable record of one picture; the grid adapter reads smallUrl, srcUrl and path.
 */
package com.ralreno.oncon.activity.friendcircle;

import java.io.Serializable;

/**
 * 动态中的一张图片. small/mid/src 为服务端返回的各尺寸路径, smallUrl/srcUrl/path 为同一图片的地址.
 */
public class PictureInfo implements Serializable {
	public String small;
	public String mid;
	public String src;
	public String smallUrl;
	public String srcUrl;
	public String path;
	/**
	 * Pixel size of the picture, kept as ints.
	 */
	public int width;
	public int height;
}
