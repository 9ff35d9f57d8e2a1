/*
 * Stand-in for the platform's communication server list: the ids in the setting "servers", each
 * with server.<id>.host, .port, .timeout, .sendmaxlen, .recvmaxlen and .encoding.
 */
package com.icbc.cosp.tc.comm;

import java.util.HashMap;
import java.util.Map;

import standin.Settings;

public class CommServers {
	private final Map<String, Server> servers = new HashMap<String, Server>();

	public CommServers() {
		for (String id : Settings.get("servers").split(",")) {
			String key = "server." + id.trim() + ".";
			servers.put(id.trim(), new Server(Settings.get(key + "host"), Integer.parseInt(Settings.get(key + "port")),
					Integer.parseInt(Settings.get(key + "timeout")), Integer.parseInt(Settings.get(key + "sendmaxlen")),
					Integer.parseInt(Settings.get(key + "recvmaxlen")), Settings.get(key + "encoding")));
		}
	}

	public Map<String, Server> getServers() {
		return servers;
	}
}
