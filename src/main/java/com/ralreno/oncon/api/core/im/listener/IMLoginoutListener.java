/*
 * Callback for login and logout outcomes. A failure reports one of three error codes plus text.
 */
package com.ralreno.oncon.api.core.im.listener;

/**
 * 登录、登出结果。
 */
public interface IMLoginoutListener {

	enum ERRORCODE {
		HOST_MISSINFO, ACCOUNT_MISSINFO, ERROR
	}

	void onSuccess();

	void onError(ERRORCODE errcode, String message);
}
