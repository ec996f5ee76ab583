package com.ralreno.oncon.data;

import java.io.Serializable;

/** A contact of the phone's address book: the name saved there and its number. */
public class FriendData implements Serializable {

	private static final long serialVersionUID = 1L;

	public String contactName;
	public String mobile;
	public String email;
}
