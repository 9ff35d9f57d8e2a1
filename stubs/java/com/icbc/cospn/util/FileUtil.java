/* Stand-in for the platform's FileUtil. */
package com.icbc.cospn.util;

public final class FileUtil {
	private FileUtil() {
	}

	public static String toUnixPath(String path) {
		return path == null ? null : path.replace('\\', '/');
	}
}
