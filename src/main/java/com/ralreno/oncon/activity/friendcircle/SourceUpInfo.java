/*
 * A serializable record of one like: who gave it, on which post, and when, with every field kept
 * as a string.
 */
package com.ralreno.oncon.activity.friendcircle;

import java.io.Serializable;

/**
 * 给动态点赞的用户
 */
public class SourceUpInfo implements Serializable {
	public String id;
	public String userId;
	public String feedId;
	public String nickname;
	public String createTime;
	public String phone;
}
