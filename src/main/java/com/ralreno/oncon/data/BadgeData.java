package com.ralreno.oncon.data;

/** A badge an employee holds; url is its picture. */
public class BadgeData {

	public String url;
}
