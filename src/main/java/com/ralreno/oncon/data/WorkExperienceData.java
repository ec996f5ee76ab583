package com.ralreno.oncon.data;

import java.io.Serializable;

/** A work experience entry of the user's profile; expid is "" until the server has stored it. */
public class WorkExperienceData implements Serializable {

	private static final long serialVersionUID = 1L;

	public String expid, company, position, time, description;

	public WorkExperienceData(String expid, String company, String position, String time, String description) {
		this.expid = expid;
		this.company = company;
		this.position = position;
		this.time = time;
		this.description = description;
	}
}
