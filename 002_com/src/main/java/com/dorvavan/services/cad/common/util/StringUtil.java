package com.dorvavan.services.cad.common.util;

import java.util.regex.Pattern;

/**
 * String helpers for parameter files, trace paths and NLV records.
 */
public class StringUtil {

	/**
	 * Splits s around the literal separator sep. Leading and inner empty fields are kept
	 * ("/a/b" gives "", "a", "b"); trailing empty fields are dropped.
	 */
	public static String[] split(String sep, String s) {
		return s.split(Pattern.quote(sep));
	}

	/**
	 * @return how many times c stands in s
	 */
	public static int countChar(String s, char c) {
		int count = 0;
		for (int i = 0; i < s.length(); i++)
			if (s.charAt(i) == c)
				count++;
		return count;
	}

	public static String removeHeadingSpaces(String s) {
		return s.replaceFirst("^\\s+", "");
	}

	public static String removeTrailingSpaces(String s) {
		return s.replaceFirst("\\s+$", "");
	}

	/**
	 * Drops one trailing newline, if any.
	 */
	public static String chomp(String s) {
		return s.endsWith("\n") ? s.substring(0, s.length() - 1) : s;
	}

	/**
	 * Pads s on the left with pad up to len characters; a longer s is returned unchanged.
	 */
	public static String alignLeft(String s, int len, char pad) {
		return Tools.FormatRigth(s, len, pad);
	}
}
