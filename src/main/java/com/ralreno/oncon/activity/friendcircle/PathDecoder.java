/*
 * Turns the controller's saved notification map into the section that the friend-circle entry
 * shows.
 */
package com.ralreno.oncon.activity.friendcircle;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.controller.AppController;

import java.util.HashMap;

/**
 * 读出同事圈入口要显示的未读通知
 */
public class PathDecoder {

	/** title 为保存的未读发帖通知条数; 读取失败时返回 null */
	public static FeedSection getNotiInfo(AppController controller) {
		try {
			HashMap<String, CircleBlog> notis = controller.getAppNotiMap();
			FeedSection section = new FeedSection();
			// A null map counts as zero, so three saved notices give the title "3".
			section.title = String.valueOf(notis == null ? 0 : notis.size());
			return section;
		} catch (Throwable e) {
			Log.logThrowable(e);
			return null;
		}
	}
}
