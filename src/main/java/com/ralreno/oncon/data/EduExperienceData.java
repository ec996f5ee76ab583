package com.ralreno.oncon.data;

import java.io.Serializable;

/** An education entry of the user's profile, known by the id the server gave it. */
public class EduExperienceData implements Serializable {

	private static final long serialVersionUID = 1L;

	public String expid, school, major, time, description;
}
