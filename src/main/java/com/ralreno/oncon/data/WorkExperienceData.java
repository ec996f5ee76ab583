package com.ralreno.oncon.data;

/** A work experience entry of the user's profile; expid is "" until the server has stored it. */
public class WorkExperienceData extends ExperienceData {

	private static final long serialVersionUID = 1L;

	public String company, position;

	public WorkExperienceData(String expid, String company, String position, String time, String description) {
		this.expid = expid;
		this.company = company;
		this.position = position;
		this.time = time;
		this.description = description;
	}
}
