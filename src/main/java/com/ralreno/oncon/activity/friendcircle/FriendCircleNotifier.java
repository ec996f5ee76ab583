/*
 * Sends friend-circle events to each listener registered in MyApplication under LISTENER_KEY,
 * casting each one to FriendCircleNotiListener.
 */
package com.ralreno.oncon.activity.friendcircle;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.MyApplication;

import java.util.ArrayList;

/**
 * 通知 "LISTENER_FC_NOTI" 下的侦听器
 */
public class FriendCircleNotifier {
	public static final String LISTENER_KEY = "LISTENER_FC_NOTI";

	/** 收到新的发帖通知 */
	public static void notifyNewPost(CircleBlog blog) {
		// The loop runs over a copy, so a listener can register or unregister during its callback.
		// A throw from one listener is logged, and the remaining listeners are still called.
		for (Object listener : new ArrayList(MyApplication.getInstance().getListeners(LISTENER_KEY))) {
			try {
				((FriendCircleNotiListener) listener).onNewBlog(blog);
			} catch (Throwable e) {
				Log.logThrowable(e);
			}
		}
	}

	/** 未读通知有变化 */
	public static void notifyChanged() {
		for (Object listener : new ArrayList(MyApplication.getInstance().getListeners(LISTENER_KEY))) {
			try {
				((FriendCircleNotiListener) listener).onNotiChanged();
			} catch (Throwable e) {
				Log.logThrowable(e);
			}
		}
	}
}
