/*
 * Starts the webapp from src/main/webapp in embedded Jetty on a free port, with a TestGateway that
 * echoes requests. It checks that stopping the server makes an invoker taken earlier throw
 * IllegalStateException while a new one still works.
 */
package com.icbc.cosp.hrpub.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.icbc.apip.invoker.Invokers;
import com.icbc.apip.invoker.RequestBodyInvoker;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.Test;

import standin.TestGateway;

class ApiInvokerServletTest {
	/**
	 * Returns a fresh invoker on each call, posting {"a":"1"} to /ping; the echoing gateway
	 * returns it as a map.
	 */
	private static RequestBodyInvoker invoker() {
		RequestBodyInvoker invoker = Invokers.getRequestBodyInvoker();
		invoker.setUri("/ping");
		invoker.setRequestBodyParam("{\"a\":\"1\"}");
		return invoker;
	}

	@Test
	void stoppingTheWebAppShutsTheInvokersDown() throws Exception {
		Server server = new Server(0);
		WebAppContext webApp = new WebAppContext("src/main/webapp", "/");
		webApp.setParentLoaderPriority(true);
		server.setHandler(webApp);
		try (TestGateway gateway = new TestGateway(r -> r)) {
			server.start();
			RequestBodyInvoker before = invoker();
			assertEquals(Map.of("a", "1"), before.syncInvoke());
			server.stop();
			assertThrows(IllegalStateException.class, before::syncInvoke);
			assertEquals(Map.of("a", "1"), invoker().syncInvoke());
		}
	}
}
