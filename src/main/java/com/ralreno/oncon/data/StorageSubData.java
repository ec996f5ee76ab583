package com.ralreno.oncon.data;

/** One kind of backup in the cloud storage: its name, space used, last backup time and order. */
public class StorageSubData {

	public String name;
	public int space_used;
	public String backup_time;
	public String order_by;
}
