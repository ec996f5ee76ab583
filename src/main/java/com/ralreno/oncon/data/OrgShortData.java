package com.ralreno.oncon.data;

/** A shortcut row of the organization page: its icon and its text, as resource ids. */
public class OrgShortData {

	public int imgResId;
	public int txtResId;
}
