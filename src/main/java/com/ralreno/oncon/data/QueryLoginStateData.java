package com.ralreno.oncon.data;

import java.io.Serializable;

/**
 * The account's last login as the server reports it (query_userlogin_state), or why this device
 * was logged out; handed to the login screen as the "QueryLoginStateData" extra.
 */
public class QueryLoginStateData implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum Type {
		login_on_other_terminal, change_pwd_on_other_terminal, sso_error_authentication_credentials_bad
	}

	public Type type = Type.login_on_other_terminal;
	/** Device type, resource (device key), time and address of the login. */
	public String dtype, res, loginTime, ip;
	public String bizid, appId;
}
