package com.ralreno.oncon.data;

import java.io.Serializable;

/** What a work and an education entry of the user's profile share: the server's id, the time and a description. */
public class ExperienceData implements Serializable {

	private static final long serialVersionUID = 1L;

	public String expid, time, description;
}
