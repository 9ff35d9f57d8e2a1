/* Stand-in for the platform's StringUtil. */
package com.icbc.cospn.util;

public final class StringUtil {
	private StringUtil() {
	}

	/** The value, or the replacement when the value is null or blank. */
	public static String replaceEmpty(String value, String replacement) {
		return value == null || value.trim().length() == 0 ? replacement : value;
	}
}
