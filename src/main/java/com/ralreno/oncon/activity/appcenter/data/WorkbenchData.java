package com.ralreno.oncon.activity.appcenter.data;

/**
 * A workbench of the app center; stored and parsed by its public String fields.
 */
public class WorkbenchData {
	public String workbenchId;
	public String workbenchName;
}
