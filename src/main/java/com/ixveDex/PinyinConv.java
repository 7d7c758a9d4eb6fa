/*
 * Letter helpers for search: one tests whether a query is made only of letters, and the other
 * turns a name into letter initials so that such a query can be matched against it.
 */
package com.ixveDex;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * Pinyin initials for the search by letters.
 */
public class PinyinConv {

	/**
	 * Non-empty and only ASCII letters.
	 */
	public static boolean IsAllLetter(String s) {
		// matches needs the whole string to fit the pattern, so "" and "ab1" both give false.
		return s.matches("[A-Za-z]+");
	}

	/**
	 * Each Chinese character becomes the first letter of its first reading; everything else
	 * passes through. E.g. "深圳A1" gives "szA1".
	 */
	public static String getFirstLetter(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Characters below 128 skip the lookup and pass through unchanged. A character above
			// 127 with no reading gets null and also passes through. A character with several
			// readings uses only the first.
			String[] py = c < 128 ? null : PinyinHelper.toHanyuPinyinStringArray(c);
			if (py != null && py.length > 0) {
				sb.append(py[0].charAt(0));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
