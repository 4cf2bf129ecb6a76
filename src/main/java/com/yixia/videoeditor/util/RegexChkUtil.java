/*
 * Accepts exactly 11 digits that start with 1 and have 3 to 9 as the second digit; phone must not
 * be null.
 */
package com.yixia.videoeditor.util;

import java.util.regex.Pattern;

/** Format checks by regular expression. */
public class RegexChkUtil {
	private static final Pattern CELL_PHONE = Pattern.compile("^1[3-9]\\d{9}$");

	public static boolean checkCellPhone(String phone) {
		return CELL_PHONE.matcher(phone).matches();
	}
}
