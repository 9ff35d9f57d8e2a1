/* Stand-in for the platform's NetUtil: the MAC address of this machine's first non-loopback interface. */
package com.icbc.cosp.util;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public final class NetUtil {
	private NetUtil() {
	}

	/** Hex bytes joined by '-', or "" when the machine has no such interface. */
	public static String getUnLoopbackMac() throws SocketException {
		for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			byte[] mac = nic.getHardwareAddress();
			if (nic.isLoopback() || mac == null || mac.length == 0)
				continue;
			StringBuilder text = new StringBuilder();
			for (byte b : mac)
				text.append(text.length() == 0 ? "" : "-").append(String.format("%02X", b));
			return text.toString();
		}
		return "";
	}
}
