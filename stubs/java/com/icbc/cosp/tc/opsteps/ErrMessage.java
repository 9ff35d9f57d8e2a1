/* Stand-in for the platform's communication error texts: each constant holds its own name, as no platform texts are here. */
package com.icbc.cosp.tc.opsteps;

public final class ErrMessage {
	public static final String ERR_GETPARAMATER = "ERR_GETPARAMATER";
	public static final String ERR_SEND_SDATENULL = "ERR_SEND_SDATENULL";
	public static final String ERR_SEND_SDATELENTH = "ERR_SEND_SDATELENTH";
	public static final String ERR_SOCKET_ERROR = "ERR_SOCKET_ERROR";
	public static final String ERR_SEND_ERROR = "ERR_SEND_ERROR";
	public static final String ERR_RECV_ERROR = "ERR_RECV_ERROR";
	public static final String ERR_RECV_SDATELENTH = "ERR_RECV_SDATELENTH";
	public static final String OUT_TIME = "OUT_TIME";

	private ErrMessage() {
	}
}
