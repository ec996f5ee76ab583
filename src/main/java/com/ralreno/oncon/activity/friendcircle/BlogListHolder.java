/*
 * Both lists start empty rather than null. Each setter stores the given list itself, so later
 * changes by the caller show through the getters.
 */
package com.ralreno.oncon.activity.friendcircle;

import java.util.ArrayList;

/**
 * 动态列表查询的结果: 平铺的列表或按日期分组的列表
 */
public class BlogListHolder {
	private ArrayList<CircleBlog> blogList = new ArrayList<CircleBlog>();
	private ArrayList<BlogGroup> groupList = new ArrayList<BlogGroup>();

	public ArrayList<CircleBlog> getBlogList() {
		return blogList;
	}

	public void setBlogList(ArrayList<CircleBlog> blogList) {
		this.blogList = blogList;
	}

	public ArrayList<BlogGroup> getGroupList() {
		return groupList;
	}

	public void setGroupList(ArrayList<BlogGroup> groupList) {
		this.groupList = groupList;
	}
}
