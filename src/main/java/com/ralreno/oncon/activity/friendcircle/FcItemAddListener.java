package com.ralreno.oncon.activity.friendcircle;

/**
 * 发表新动态后, 注册在 "LISTENER_FC_ITEM_ADD" 下的侦听器
 */
public interface FcItemAddListener {
	void onItemAdded(CircleBlog item);
}
