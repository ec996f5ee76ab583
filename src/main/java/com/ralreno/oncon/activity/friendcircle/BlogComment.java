/*
 * A plain holder for one comment. CircleBlog fills it by reflection, setting each public String
 * field from the JSON key of the same name, so renaming a field changes the key it reads.
 */
package com.ralreno.oncon.activity.friendcircle;

import java.io.Serializable;

/**
 * 动态的一条评论
 */
public class BlogComment implements Serializable {
	public String id;
	public String type;
	public String content;
	public String source;
	public String userId;
	public String mobile;
	public String commentTopicEntity;
	public String createTime;
	public String resId;
	public String resUserId;
	public String topicId;
	public String toUserId;
	public String resType;
	public String parentId;
	public String dynamicType;
	public String feedId;
	public String toMobile;
}
