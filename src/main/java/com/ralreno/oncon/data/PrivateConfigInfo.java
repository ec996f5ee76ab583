package com.ralreno.oncon.data;

import java.io.Serializable;

/** The privacy settings of the connections feature; each value is the chosen option's number, from "1". */
public class PrivateConfigInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Who may see the personal info, add as friend, send messages, see the dynamic posts. */
	public String pinfo, friend, message, dp;
}
