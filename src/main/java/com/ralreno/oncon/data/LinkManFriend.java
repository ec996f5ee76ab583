package com.ralreno.oncon.data;

import android.icu.text.Transliterator;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Locale;

/**
 * A friend of the user's friend list: the server's id of the friendship, the friend's mobile and
 * the remark the user gave, with the remark's pinyin for the letter index.
 */
public class LinkManFriend implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String mobile;
	public String remark;
	public String pinyin;

	/** Sets pinyin from the remark (or the mobile when there is no remark), in lower case. */
	public void genPinyin() {
		String s = TextUtils.isEmpty(remark) ? mobile : remark;
		if (TextUtils.isEmpty(s)) {
			pinyin = "";
			return;
		}
		pinyin = Transliterator.getInstance("Han-Latin; Latin-ASCII").transliterate(s)
				.replace(" ", "").toLowerCase(Locale.ENGLISH);
	}

	/** The index letter, A to Z, or "#" for anything else. */
	public String getSection() {
		if (TextUtils.isEmpty(pinyin)) {
			return "#";
		}
		char c = Character.toUpperCase(pinyin.charAt(0));
		return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
	}
}
