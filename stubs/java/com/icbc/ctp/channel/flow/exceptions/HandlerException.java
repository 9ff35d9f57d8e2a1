/* Stand-in for the platform's flow handler exception: a code, a message and a cause. */
package com.icbc.ctp.channel.flow.exceptions;

public class HandlerException extends Exception {
	private static final long serialVersionUID = 1L;
	private final String code;

	public HandlerException(String code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
