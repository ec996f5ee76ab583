/*
 * Sorts member rows by their pinyin field, with rows whose initial is a letter placed before all
 * others.
 */
package com.ralreno.oncon.app.im.util;

import java.util.Comparator;

/**
 * 成员行（[账号, 名称, 拼音, 首字母]）按拼音排序，首字母不是 A-Z 的排在最后。
 */
public class PinyinComparator implements Comparator<String[]> {

	@Override
	public int compare(String[] r1, String[] r2) {
		// Only a single uppercase letter A to Z counts as a letter; within each group, rows
		// compare by pinyin, ignoring case.
		boolean letter1 = isLetter(r1[3]);
		boolean letter2 = isLetter(r2[3]);
		if (letter1 != letter2) {
			return letter1 ? -1 : 1;
		}
		return r1[2].compareToIgnoreCase(r2[2]);
	}

	private static boolean isLetter(String initial) {
		return initial != null && initial.length() == 1 && initial.charAt(0) >= 'A' && initial.charAt(0) <= 'Z';
	}
}
