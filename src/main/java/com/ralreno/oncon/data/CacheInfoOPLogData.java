package com.ralreno.oncon.data;

/** A log line of a cached form's upload: state, time and description. */
public class CacheInfoOPLogData {

	public String appid, fncode, itemid, title, fsize, ostate, otime, odesc;
}
