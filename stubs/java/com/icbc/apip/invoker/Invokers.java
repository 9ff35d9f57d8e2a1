/*
 * Stand-in for the API SDK's invoker factory: the invokers share one HTTP client, which shutdown
 * closes; the next invoker asked for starts a new one.
 */
package com.icbc.apip.invoker;

import java.io.IOException;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

public final class Invokers {
	private static CloseableHttpClient client;

	private Invokers() {
	}

	public static synchronized RequestBodyInvoker getRequestBodyInvoker() {
		if (client == null)
			client = HttpClients.createDefault();
		return new RequestBodyInvoker(client);
	}

	public static synchronized void shutdown() throws IOException {
		if (client != null)
			client.close();
		client = null;
	}
}
