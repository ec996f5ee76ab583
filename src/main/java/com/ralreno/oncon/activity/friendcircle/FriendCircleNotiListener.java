package com.ralreno.oncon.activity.friendcircle;

/**
 * 同事圈通知, 注册在 "LISTENER_FC_NOTI" 下
 */
public interface FriendCircleNotiListener {
	void onNewBlog(CircleBlog blog);

	void onNotiChanged();
}
