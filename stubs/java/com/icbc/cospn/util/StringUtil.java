/* Stand-in for the platform's StringUtil. */
package com.icbc.cospn.util;

public final class StringUtil {
	private StringUtil() {
	}

	/** The value, or the replacement when the value is null or blank. */
	public static String replaceEmpty(String value, String replacement) {
		return value == null || value.trim().length() == 0 ? replacement : value;
	}

	/** The value, or the replacement when the value is null. */
	public static String nvl(String value, String replacement) {
		return value == null ? replacement : value;
	}

	/** The value padded on the left with the pad character to the length; a longer value is kept whole. */
	public static String lpad(String value, int length, char pad) {
		StringBuilder padded = new StringBuilder();
		for (int i = value.length(); i < length; i++)
			padded.append(pad);
		return padded.append(value).toString();
	}
}
