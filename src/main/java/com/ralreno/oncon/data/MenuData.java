package com.ralreno.oncon.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An item of a public account's menu: "view" opens url, "click" sends key to the account; an
 * item with subs opens them as a popup.
 */
public class MenuData implements Serializable {

	private static final long serialVersionUID = 1L;

	public String name;
	public String type;
	public String key;
	public String url;
	public ArrayList<MenuData> subs = new ArrayList<MenuData>();
}
