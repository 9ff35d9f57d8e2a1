/*
 * Stand-in for the platform's socket transfer. Framing, both ways: a 4-byte big-endian length,
 * then that many bytes. The bytes last received on a thread stay readable through
 * lastReceived(), which the stand-in's reply formatter uses.
 */
package com.icbc.cosp.tc.comm;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public class DataTransfer2 {
	private static final ThreadLocal<byte[]> LAST_RECEIVED = new ThreadLocal<byte[]>();
	private final Socket socket;

	public DataTransfer2(Socket socket) {
		this.socket = socket;
	}

	public void REQSendDatas(byte[] data) throws IOException {
		DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		out.writeInt(data.length);
		out.write(data);
		out.flush();
	}

	public byte[] natpRecv() throws IOException {
		DataInputStream in = new DataInputStream(socket.getInputStream());
		byte[] data = new byte[in.readInt()];
		in.readFully(data);
		LAST_RECEIVED.set(data);
		return data;
	}

	/** The bytes natpRecv last returned on this thread, or null. */
	public static byte[] lastReceived() {
		return LAST_RECEIVED.get();
	}
}
