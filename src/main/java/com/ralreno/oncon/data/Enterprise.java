package com.ralreno.oncon.data;

/** An enterprise account the user has validated: its code, name and password. */
public class Enterprise {

	public String enter_code, enter_name, pwd;
}
