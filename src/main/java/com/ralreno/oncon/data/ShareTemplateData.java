package com.ralreno.oncon.data;

/** The text the server gives for sharing something: title, content and the link to share. */
public class ShareTemplateData {

	public String title;
	public String content;
	public String url;
}
