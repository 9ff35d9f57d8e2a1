/* Stand-in for the platform's message texts, which are not here: a message is its key and its arguments. */
package com.icbc.cospn.util;

import java.util.Arrays;

public final class ResourceUtil {
	private ResourceUtil() {
	}

	public static String getMessage(String key) {
		return key;
	}

	public static String getMessage(String key, String[] args) {
		return key + Arrays.toString(args);
	}
}
