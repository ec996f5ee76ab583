package com.ralreno.oncon.data;

/** A company taking part in an activity of the friend circle. */
public class ActivityCompanyInfo {

	public String companyid;
	public String companyName;
}
