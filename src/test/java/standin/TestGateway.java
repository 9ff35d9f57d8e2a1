/*
 * Runs an HTTP server on a free loopback port that records each request's path, X-User-App-Id
 * header and JSON body, then replies 200 with whatever the answer function returns. A String reply
 * is sent as-is and anything else is written as JSON. Construction starts the server and publishes
 * its address in the system property gateway.url, and close stops it and clears that property. The
 * answer and last* fields are volatile because the server's thread writes or reads them while the
 * test thread replaces or reads them.
 */
package standin;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.Function;

/** An in-process API gateway on port 0 that answers each call with what the test gives. */
public final class TestGateway implements AutoCloseable {
	private final HttpServer server;
	public volatile Function<Map<String, Object>, Object> answer;
	public volatile Map<String, Object> lastRequest;
	public volatile String lastUri;
	public volatile String lastAppId;

	public TestGateway(Function<Map<String, Object>, Object> answer) throws Exception {
		this.answer = answer;
		// Port 0 lets the system pick a free port, which getAddress reports later, and a backlog
		// of 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			ObjectMapper json = new ObjectMapper();
			lastUri = exchange.getRequestURI().getPath();
			lastAppId = exchange.getRequestHeaders().getFirst("X-User-App-Id");
			// The body must parse as a JSON object, or readValue throws before any reply is sent.
			lastRequest = json.readValue(exchange.getRequestBody(), new TypeReference<Map<String, Object>>() {
			});
			// The field is read on each request, so a test can swap the answer between calls.
			Object reply = this.answer.apply(lastRequest);
			byte[] body = (reply instanceof String ? (String) reply : json.writeValueAsString(reply))
					.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.setProperty("gateway.url", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@Override
	public void close() {
		// A delay of 0 stops the server without waiting for exchanges still running.
		server.stop(0);
		System.clearProperty("gateway.url");
	}
}
