package com.ralreno.oncon.data;

import java.io.Serializable;

/** A picture to send with a text: its local file and its kind (1 a photo taken with the camera). */
public class ImageTextViewData implements Serializable {

	private static final long serialVersionUID = 1L;

	public String image_localpath;
	public int type;
}
