/*
 * A mutable bean pairing a date label and a time with the posts under it. blogs stays null until
 * setBlogs is called, so readers must check it.
 */
package com.ralreno.oncon.activity.friendcircle;

import java.util.ArrayList;

/**
 * 同一日期下的动态
 */
public class BlogGroup {
	private String createTime;
	private String dateKey;
	private ArrayList<CircleBlog> blogs;

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getDateKey() {
		return dateKey;
	}

	public void setDateKey(String dateKey) {
		this.dateKey = dateKey;
	}

	public ArrayList<CircleBlog> getBlogs() {
		return blogs;
	}

	public void setBlogs(ArrayList<CircleBlog> blogs) {
		this.blogs = blogs;
	}
}
