package com.ralreno.oncon.data;

/** An SMS invitation template: its text and the link it carries. */
public class SMSTemplateData {

	public String text;
	public String href;
}
