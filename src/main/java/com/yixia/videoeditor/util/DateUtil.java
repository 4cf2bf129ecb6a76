/*
 * Formats times with a new SimpleDateFormat on each call, in the default time zone.
 */
package com.yixia.videoeditor.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Date formatting; formatLongTime writes the form that isSameDay reads. */
public class DateUtil {
	private static final String LONG_TIME = "yyyy-MM-dd HH:mm:ss";
	private static final String DAY = "yyyy-MM-dd";

	public static String format(long time, String pattern) {
		return format(new Date(time), pattern);
	}

	public static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	public static String formatLongTime(long time) {
		return format(time, LONG_TIME);
	}

	public static boolean isSameDay(String time, Date date) {
		try {
			Date parsed = new SimpleDateFormat(LONG_TIME).parse(time);
			// Compares the day parts as strings in the default time zone; an unparseable time is
			// never the same day.
			return format(parsed, DAY).equals(format(date, DAY));
		} catch (ParseException e) {
			return false;
		}
	}
}
