/* Stand-in for the platform's LogManager: the trade logger bound while a trade runs is the console CTP log. */
package com.icbc.cosp.logging;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;

public final class LogManager {
	private LogManager() {
	}

	public static Log getTradeLogger() {
		return LogFactory.getCtpLog();
	}
}
