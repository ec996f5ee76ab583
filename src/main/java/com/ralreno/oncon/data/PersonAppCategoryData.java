package com.ralreno.oncon.data;

import java.io.Serializable;
import java.util.List;

/** A category of the app center and the apps in it; idx is its place on screen. */
public class PersonAppCategoryData implements Serializable {

	private static final long serialVersionUID = 1L;

	public String categoryId, categoryName, categoryShortName, memo;
	public int idx;
	public List<PersonAppData> list;
}
