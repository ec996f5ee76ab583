package com.ralreno.oncon.data;

import java.io.Serializable;

/**
 * A collected (favourite) message: who sent it, its content type (the SIXmppMessage.ContentType
 * ordinal as a string), its text, and for a voice message the voice file's id and local path.
 */
public class MyCollData implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String from;
	public String contentType;
	public String textContent;
	public String voiceFileId;
	public String voicePath;
	public String imagePath;
	public String title;
	public String groupName;
	/** When the message was sent, and when it was collected. */
	public String time, collTime;
}
