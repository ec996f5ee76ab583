package com.ralreno.oncon.data;

import java.util.ArrayList;

/** The job and education background of a connection. */
public class ConnectionsBgInfo {

	public ArrayList<JobInfo> jobBgInfoList;
	public ArrayList<EducationInfo> eduBgInfoList;
}
