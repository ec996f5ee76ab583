package com.ralreno.oncon.data;

import java.io.Serializable;

/** A person by mobile and the name to show. */
public class PersonBaseInfoData implements Serializable {

	private static final long serialVersionUID = 1L;

	public String mobile;
	public String name;
}
