/* Stand-in for the platform's trade handler exception: a formatter's error code and message. */
package com.icbc.cospn.runtime.handler;

import com.icbc.ctp.channel.flow.exceptions.HandlerException;

public class CospHandlerException extends HandlerException {
	private static final long serialVersionUID = 1L;

	public CospHandlerException(String code, String message) {
		super(code, message, null);
	}
}
