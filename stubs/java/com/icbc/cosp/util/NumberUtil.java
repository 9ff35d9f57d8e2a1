/* Stand-in for the platform's NumberUtil. */
package com.icbc.cosp.util;

public final class NumberUtil {
	private NumberUtil() {
	}

	/** The number padded on the left with the pad character to the length. */
	public static String lpad2(int number, int length, char pad) {
		return com.icbc.cospn.util.StringUtil.lpad(String.valueOf(number), length, pad);
	}
}
