/* Stand-in for the platform's LogManager: no trade logger is bound here, so callers fall back to the CTP log. */
package com.icbc.cosp.logging;

import com.icbc.cte.logging.Log;

public final class LogManager {
	private LogManager() {
	}

	public static Log getTradeLogger() {
		return null;
	}
}
