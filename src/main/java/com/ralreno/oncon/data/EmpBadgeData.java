package com.ralreno.oncon.data;

import java.util.ArrayList;

/** The badges of an employee, and the page that lists all of them. */
public class EmpBadgeData {

	public String badgePageUrl;
	public ArrayList<BadgeData> badges = new ArrayList<BadgeData>();
}
