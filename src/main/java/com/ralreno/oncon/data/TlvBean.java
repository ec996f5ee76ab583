package com.ralreno.oncon.data;

import java.io.Serializable;

/** One tag-length-value field of a response message: 4-character tag, 4-digit length, value. */
public class TlvBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String tag;
	public String length;
	public String value;
}
