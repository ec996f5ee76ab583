package com.ralreno.oncon.data;

/** A form of an app kept for background upload: its app, function, item, content and upload state. */
public class CacheInfoData {

	public String appid, fncode, itemid, title, content, attachment, status, fsize, uploadResult;
}
