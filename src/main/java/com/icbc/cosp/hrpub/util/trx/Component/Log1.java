/*
 * Wraps a Log so that each message is logged with the caller class's simple name plus "-->" as its
 * first argument. When no Log is passed in, the constructor uses LogManager's trade logger and, if
 * that is null, the CTP log. copy binds another class while keeping the same Log.
 */
package com.icbc.cosp.hrpub.util.trx.Component;

import com.icbc.cosp.logging.LogManager;
import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;

/**
 * 日志
 */
public class Log1 {

	private final Log logger;
	private final Class<?> class1;
	private final String classSimpleName;

	public Log1(Class<?> class1, Log log) {
		if (class1 == null)
			throw new NullPointerException("class1 is null");
		this.classSimpleName = class1.getSimpleName();
		this.class1 = class1;
		Log logger1 = log;
		if (logger1 == null) {
			logger1 = LogManager.getTradeLogger();
			if (logger1 == null)
				logger1 = LogFactory.getCtpLog();
		}
		this.logger = logger1;
	}

	public Log1 copy(Class<?> class2) {
		// Returns this same instance when the class is unchanged. class2 must not be null, because
		// equals is called on it.
		if (class2.equals(this.class1))
			return this;
		return new Log1(class2, this.logger);
	}

	public void debug(String msg) {
		logger.debug(classSimpleName + "-->", msg);
	}

	public void info(String msg) {
		logger.info(classSimpleName + "-->", msg);
	}

	public void error(String msg) {
		logger.error(classSimpleName + "-->", msg);
	}

	public void error(String msg, Throwable e) {
		logger.error(classSimpleName + "-->", msg, e);
	}
}
