package com.ralreno.oncon.data;

/** An education entry of the user's profile, known by the id the server gave it. */
public class EduExperienceData extends ExperienceData {

	private static final long serialVersionUID = 1L;

	public String school, major;
}
