package com.ralreno.oncon.data;

import java.io.Serializable;
import java.util.ArrayList;

/** A class of the app store (the service_class tables): code, level, name, order and logo, with its apps. */
public class AppClassData implements Serializable {

	private static final long serialVersionUID = 1L;

	public String code, level, name, priority, logourl, upd_time;
	public ArrayList<PersonAppData> applist = new ArrayList<PersonAppData>();
}
