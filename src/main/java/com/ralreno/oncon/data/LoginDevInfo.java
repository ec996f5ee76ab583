package com.ralreno.oncon.data;

import java.io.Serializable;

/** A device the account is logged in on, as the server reports it. */
public class LoginDevInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String username, res, devUUID, devGID, devType, appId, optime;
}
