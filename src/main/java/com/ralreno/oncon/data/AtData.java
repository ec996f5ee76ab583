package com.ralreno.oncon.data;

import java.io.Serializable;

/** A group member picked for an @ mention: the member's mobile and the text "@name " put into the input. */
public class AtData implements Serializable {

	private static final long serialVersionUID = 1L;

	public String membermobile;
	public String memberName;
}
