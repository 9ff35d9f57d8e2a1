/* Stand-in for the platform's log: a message, or a source tag and a message, per call. */
package com.icbc.cte.logging;

public interface Log {
	void debug(String source, String message);

	void info(String source, String message);

	void error(String source, String message);

	void error(String source, String message, Throwable e);

	default void debug(String message) {
		debug("", message);
	}

	default void info(String message) {
		info("", message);
	}

	default void error(String message) {
		error("", message);
	}

	default void error(String message, Throwable e) {
		error("", message, e);
	}
}
