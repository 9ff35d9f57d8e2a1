/* Stand-in for the platform's other DateUtil: the same masks as com.icbc.cospn.util.DateUtil. */
package com.icbc.cosp.util;

import java.text.ParseException;

public final class DateUtil {
	private DateUtil() {
	}

	/** The current date and time in the mask. */
	public static String format(String mask) {
		return com.icbc.cospn.util.DateUtil.getSysDate(mask);
	}

	public static String format(String value, String fromMask, String toMask) throws ParseException {
		return com.icbc.cospn.util.DateUtil.format(value, fromMask, toMask);
	}
}
