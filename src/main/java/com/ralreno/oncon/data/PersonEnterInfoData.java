package com.ralreno.oncon.data;

import android.text.TextUtils;

/** A person as shown in chats: name, and the enterprise they belong to. sex is "0" woman, "1" man. */
public class PersonEnterInfoData extends PersonBaseInfoData {

	private static final long serialVersionUID = 1L;

	public String enter_code;
	public String enter_name;
	public String enter_abbreviation;
	public String sex;

	/** The enterprise as shown after "@" in chats: its abbreviation, else its name. */
	public String getEnterName4IM() {
		return !TextUtils.isEmpty(enter_abbreviation) ? enter_abbreviation : enter_name;
	}

	public boolean isFemale() {
		return "0".equals(sex);
	}

	public boolean isMale() {
		return "1".equals(sex);
	}
}
