package com.ralreno.oncon.data;

import java.util.ArrayList;

/** The user's cloud storage: total and unused space, and what each kind of backup uses. */
public class StorageData {

	public int space_total;
	public int space_unused;
	public ArrayList<StorageSubData> subs = new ArrayList<StorageSubData>();
}
