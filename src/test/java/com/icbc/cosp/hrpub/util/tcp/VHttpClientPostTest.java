/*
 * Posts through VHttpClientPost to a local JDK HttpServer and checks the result enum, the response
 * text and the error messages. The /echo handler replies with the request's Content-Type, its
 * X-App header and its body joined by "|", so one response string shows all three; /fail answers
 * 500 with no body. doPost reports problems through Fail and getErrMessage rather than by
 * throwing.
 */
package com.icbc.cosp.hrpub.util.tcp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.icbc.cosp.hrpub.util.tcp.http.VHttpClientPost;
import com.icbc.cosp.hrpub.util.trx.EnumResult;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class VHttpClientPostTest {
	private HttpServer server;

	@BeforeEach
	void startServer() throws Exception {
		// Port 0 picks a free port, which client() reads back from the server address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] reply = (exchange.getRequestHeaders().getFirst("Content-Type") + "|"
					+ exchange.getRequestHeaders().getFirst("X-App") + "|" + body).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.createContext("/fail", exchange -> {
			// A length of -1 means the response has no body.
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		server.start();
	}

	@AfterEach
	void stopServer() {
		server.stop(0);
	}

	private VHttpClientPost client(String path) {
		// Both charset and URL must be set before doPost, or it fails with a message.
		VHttpClientPost post = new VHttpClientPost(null);
		post.setHttpUrl("http://127.0.0.1:" + server.getAddress().getPort() + path);
		post.setCharset(StandardCharsets.UTF_8);
		return post;
	}

	@Test
	void postsFormAndBody() {
		VHttpClientPost post = client("/echo");
		post.addRequestHeader("X-App", "hr");
		// A map goes out as a URL-encoded form, values percent-encoded in the set charset: in
		// UTF-8 "水费" becomes six bytes, six %XX groups.
		assertEquals(EnumResult.Ok, post.doPost(Map.of("name", "水费")));
		assertEquals("application/x-www-form-urlencoded|hr|name=%E6%B0%B4%E8%B4%B9", post.getResponseString());
		post = client("/echo");
		// A string goes out as the body unchanged, with the content type set here; this fresh
		// client has no X-App header, so the echo shows "null".
		post.setContext_type("text/xml");
		assertEquals(EnumResult.Ok, post.doPost("<a>电</a>"));
		assertEquals("text/xml|null|<a>电</a>", post.getResponseString());
	}

	@Test
	void otherStatusRefusedConnectionAndMissingSettingsFail() throws Exception {
		VHttpClientPost post = client("/fail");
		// A 500 status gives Fail, with the status code in the error message.
		assertEquals(EnumResult.Fail, post.doPost("x"));
		assertEquals("http返回码[500]", post.getErrMessage());

		// Binding and closing a socket yields a port nothing listens on, so the connection is
		// refused.
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		post = client("/");
		post.setHttpUrl("http://127.0.0.1:" + closedPort + "/");
		assertEquals(EnumResult.Fail, post.doPost("x"));
		assertEquals("无法连接[http://127.0.0.1:" + closedPort + "/]", post.getErrMessage());

		// The charset is checked before the URL: with neither set, the charset message comes
		// first.
		post = new VHttpClientPost(null);
		assertEquals(EnumResult.Fail, post.doPost("x"));
		assertEquals("Http通讯编码未指定", post.getErrMessage());
		post.setCharset(StandardCharsets.UTF_8);
		assertEquals(EnumResult.Fail, post.doPost("x"));
		assertEquals("Http目标URL未指定", post.getErrMessage());
	}
}
