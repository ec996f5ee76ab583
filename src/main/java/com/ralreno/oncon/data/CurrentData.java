package com.ralreno.oncon.data;

import com.ralreno.oncon.app.im.data.ChatConversation;

import java.io.Serializable;

/**
 * A chosen chat target: a person by mobile, or a group or department by its id in mobile; mType
 * tells which.
 */
public class CurrentData implements Serializable {

	private static final long serialVersionUID = 1L;

	public ChatConversation.ChatType mType;
	public String name;
	public String mobile;
	public String email;
	public String enter_code;
}
