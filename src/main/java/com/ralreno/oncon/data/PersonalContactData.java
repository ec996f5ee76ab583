package com.ralreno.oncon.data;

import java.io.Serializable;

/** A personal contact of the user as synced to the server. */
public class PersonalContactData implements Serializable {

	private static final long serialVersionUID = 1L;

	public String contactsName, remark, mobileNumber, email;
}
