/* Stand-in for the platform's DSR configuration: the address of the host behind DSR, from the settings. */
package com.icbc.cospn.dsr.tc.cdsr;

import standin.Settings;

public class DsrXmlLoader {
	public String getHost() {
		return Settings.get("dsr.host");
	}

	public int getPort() {
		return Integer.parseInt(Settings.get("dsr.port"));
	}

	public int getTimeout() {
		return Integer.parseInt(Settings.get("dsr.timeout"));
	}
}
