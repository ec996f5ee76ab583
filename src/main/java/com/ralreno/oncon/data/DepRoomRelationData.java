package com.ralreno.oncon.data;

/** Which chat room belongs to a department. */
public class DepRoomRelationData {

	public String depid, roomid;
}
