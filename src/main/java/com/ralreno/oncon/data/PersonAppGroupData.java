package com.ralreno.oncon.data;

import java.util.ArrayList;
import java.util.List;

/** The apps of one second-level class, shown as a group. */
public class PersonAppGroupData {

	public String app_class2_code, app_class2_name, app_class2_priority;
	public List<PersonAppData> subApps = new ArrayList<PersonAppData>();
}
