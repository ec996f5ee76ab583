package com.ralreno.oncon.data;

import java.io.Serializable;

/** An experience (trial) account offered at login: its name, password and the text shown. */
public class ExperienceAccountData implements Serializable {

	private static final long serialVersionUID = 1L;

	public String accountName;
	public String accountPassword;
	public String title;
}
