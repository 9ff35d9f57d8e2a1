/*
 * Stand-in for the platform's DateUtil. A mask holding "24" or "mi" is Oracle-style
 * (yyyymmddhh24miss, HH24miss): there mm is the month and mi the minute. Other masks are Java's.
 */
package com.icbc.cospn.util;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtil {
	private DateUtil() {
	}

	static SimpleDateFormat formatOf(String mask) {
		String lower = mask.toLowerCase(Locale.ROOT);
		String javaMask = lower.contains("24") || lower.contains("mi")
				? lower.replace("hh24", "HH").replace("mm", "MM").replace("mi", "mm")
				: mask;
		SimpleDateFormat format = new SimpleDateFormat(javaMask);
		format.setLenient(false);
		return format;
	}

	public static String getSysDate(String mask) {
		return formatOf(mask).format(new Date());
	}

	/** Re-formats a date; the value must match the source mask whole. */
	public static String format(String value, String fromMask, String toMask) throws ParseException {
		ParsePosition position = new ParsePosition(0);
		Date date = value == null ? null : formatOf(fromMask).parse(value, position);
		if (date == null || position.getIndex() != value.length())
			throw new ParseException("[" + value + "] does not match [" + fromMask + "]", position.getErrorIndex());
		return formatOf(toMask).format(date);
	}
}
