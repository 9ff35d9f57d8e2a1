/*
 * Stand-in for the peers this code talks to, all on loopback, on ports from the settings:
 *   the API gateway (gateway.port): answers each API call with public.ret_code "0" and
 *   host_retcode "0", echoing the request's modules back as the output modules.
 * Usage: java standin.HostStandIn   (runs until stopped)
 */
package standin;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class HostStandIn {
	private HostStandIn() {
	}

	public static void main(String[] args) throws Exception {
		HttpServer gateway = startGateway(Integer.parseInt(Settings.get("gateway.port")));
		System.out.println("API gateway on 127.0.0.1:" + gateway.getAddress().getPort());
	}

	/** The API gateway: the request's modules come back with a plain OK public area. */
	public static HttpServer startGateway(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			ObjectMapper json = new ObjectMapper();
			Map<String, Object> reply = new LinkedHashMap<String, Object>(
					json.readValue(exchange.getRequestBody(), new TypeReference<Map<String, Object>>() {
					}));
			Map<String, Object> publicArea = new LinkedHashMap<String, Object>();
			publicArea.put("ret_code", "0");
			publicArea.put("ret_msg", "ok");
			publicArea.put("host_retcode", "0");
			publicArea.put("host_retmsg", "ok");
			reply.put("public", publicArea);
			byte[] body = json.writeValueAsString(reply).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}
}
