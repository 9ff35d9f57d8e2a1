package com.icbc.cosp.hrpub.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.icbc.apip.invoker.Invokers;
import com.icbc.apip.invoker.RequestBodyInvoker;
import com.icbc.cosp.hrpub.api.startup.ApiInvokerServlet;

import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.Test;

import standin.TestGateway;

class ApiInvokerServletTest {
	private static RequestBodyInvoker invoker() {
		RequestBodyInvoker invoker = Invokers.getRequestBodyInvoker();
		invoker.setUri("/ping");
		invoker.setRequestBodyParam("{\"a\":\"1\"}");
		return invoker;
	}

	@Test
	void stoppingTheContainerShutsTheInvokersDown() throws Exception {
		Server server = new Server(0);
		ServletContextHandler context = new ServletContextHandler();
		ServletHolder holder = new ServletHolder(ApiInvokerServlet.class);
		holder.setInitOrder(1);
		context.addServlet(holder, "/invoker");
		server.setHandler(context);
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
