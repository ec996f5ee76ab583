package com.ralreno.oncon.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A face (emoticon) or a set of faces. A set has class_name and its faces in subs; a face has
 * image_name, and unless it is one of the built-in default faces, its file is suburl plus
 * image_name's stem, ".", extension_name.
 */
public class GifFaceData implements Serializable {

	private static final long serialVersionUID = 1L;

	public String class_name;
	public String image_name;
	public String extension_name;
	public String suburl;
	public String des;
	/** The add entry at the end of the set strip. */
	public boolean isSpec;
	public boolean defaultFace;
	public boolean inputEmoji;
	public ArrayList<GifFaceData> subs = new ArrayList<GifFaceData>();
	/** Built-in entries: the image and the text as resource ids. */
	public int image_ResourceID, text_ResourceID;

	public boolean isDefault() {
		return defaultFace;
	}

	/** Faces that go into the text being typed rather than being sent on their own. */
	public boolean isInputEmoji() {
		return inputEmoji;
	}

	/** The description shown for the face, or its name when it has none. */
	public String getDes() {
		return des == null || des.length() == 0 ? image_name : des;
	}
}
