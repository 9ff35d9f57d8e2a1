/* Stand-in for the platform's communication server entry: address, timeout, limits and encoding. */
package com.icbc.cosp.tc.comm;

public class Server {
	private final String server;
	private final int port;
	private final int timeout;
	private final int sendmaxlen;
	private final int recvmaxlen;
	private final String encoding;

	public Server(String server, int port, int timeout, int sendmaxlen, int recvmaxlen, String encoding) {
		this.server = server;
		this.port = port;
		this.timeout = timeout;
		this.sendmaxlen = sendmaxlen;
		this.recvmaxlen = recvmaxlen;
		this.encoding = encoding;
	}

	public String getServer() {
		return server;
	}

	public int getPort() {
		return port;
	}

	public int getTimeout() {
		return timeout;
	}

	public int getSendmaxlen() {
		return sendmaxlen;
	}

	public int getRecvmaxlen() {
		return recvmaxlen;
	}

	public String getEncoding() {
		return encoding;
	}
}
