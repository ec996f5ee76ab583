package com.ralreno.oncon.data;

import android.text.TextUtils;

/** The person a detail screen shows, with the enterprise and head picture it came with. */
public class PersonInfoData extends PersonBaseInfoData {

	private static final long serialVersionUID = 1L;

	public String enter_code;
	public String avatarUrl;
	public String largeAvatarUrl;
	/** Opened from the friend circle or from a scanned QR code. */
	public boolean isFriendCircle;
	public boolean isQRCode;

	/** The name, or the mobile when there is no name. */
	public String getName() {
		return TextUtils.isEmpty(name) ? mobile : name;
	}
}
