/* Stand-in for the platform's flow handler exception: a code and a message, with a cause. */
package com.icbc.ctp.channel.flow.exceptions;

public class HandlerException extends Exception {
	private static final long serialVersionUID = 1L;

	public HandlerException(String code, String message, Throwable cause) {
		super(code + ": " + message, cause);
	}
}
