/* Stand-in for the platform's TranFailException: a checked exception carrying a code and a message. */
package com.icbc.cte.base;

public class TranFailException extends Exception {
	private static final long serialVersionUID = 1L;
	private final String errorCode;

	public TranFailException(String message) {
		this(null, message);
	}

	public TranFailException(String errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public TranFailException(String errorCode, String location, String message) {
		super(location + ":" + message);
		this.errorCode = errorCode;
	}

	public TranFailException(String errorCode, String message, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	public String getErrorCode() {
		return errorCode;
	}
}
