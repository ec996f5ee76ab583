package com.ralreno.oncon.data;

/** A video conference notice: its title, text and picture (bound from the server's JSON by name). */
public class VideoConfData {

	public String title;
	public String content;
	public String image;
}
