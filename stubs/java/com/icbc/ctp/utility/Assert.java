/* Stand-in for the platform's argument checks. */
package com.icbc.ctp.utility;

public final class Assert {
	private Assert() {
	}

	/** Throws IllegalArgumentException with the message when the object is null. */
	public static void isNotNull(Object object, String message) {
		if (object == null)
			throw new IllegalArgumentException(message);
	}
}
