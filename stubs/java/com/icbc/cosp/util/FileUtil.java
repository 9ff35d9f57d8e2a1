/* Stand-in for the platform's FileUtil: ${WEB_ROOT} resolves to the WEB_ROOT setting. */
package com.icbc.cosp.util;

import standin.Settings;

public final class FileUtil {
	private FileUtil() {
	}

	public static String toRealPath(String path) {
		return path.replace("${WEB_ROOT}", Settings.get("WEB_ROOT"));
	}
}
