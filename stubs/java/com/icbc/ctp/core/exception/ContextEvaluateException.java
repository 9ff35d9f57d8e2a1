/* Stand-in for the platform's ContextEvaluateException: a context path could not be read or written. */
package com.icbc.ctp.core.exception;

import com.icbc.cte.base.TranFailException;

public class ContextEvaluateException extends TranFailException {
	private static final long serialVersionUID = 1L;

	public ContextEvaluateException(String message) {
		super("ContextEvaluateException", message);
	}
}
