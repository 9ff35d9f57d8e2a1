/* Stand-in for the platform's LogFactory: the CTP log writes to the console. */
package com.icbc.cte.logging;

public final class LogFactory {
	private static final Log CONSOLE = new Log() {
		public void debug(String source, String message) {
			System.out.println("[DEBUG] " + source + " " + message);
		}

		public void info(String source, String message) {
			System.out.println("[INFO] " + source + " " + message);
		}

		public void error(String source, String message) {
			System.err.println("[ERROR] " + source + " " + message);
		}

		public void error(String source, String message, Throwable e) {
			error(source, message + " " + e);
		}
	};

	private LogFactory() {
	}

	public static Log getCtpLog() {
		return CONSOLE;
	}
}
