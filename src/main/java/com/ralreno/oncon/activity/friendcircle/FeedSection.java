package com.ralreno.oncon.activity.friendcircle;

/**
 * 同事圈入口的提示: title 为未读通知数的文字
 */
public class FeedSection {
	public String title;
}
