/*
 * Counts every char above 0x7F as Chinese and the rest as English, so "ab中文" gives 2 and 2; null
 * gives 0.
 */
package com.yixia.videoeditor.util;

/** String checks, and character counts where non-ASCII characters count as Chinese. */
public class StringUtil {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	public static int getChineseCharCount(String s) {
		int count = 0;
		if (s != null) {
			for (int i = 0; i < s.length(); i++) {
				if (s.charAt(i) > 0x7f)
					count++;
			}
		}
		return count;
	}

	public static int getEnglishCount(String s) {
		return s == null ? 0 : s.length() - getChineseCharCount(s);
	}
}
