/*
 * Stand-in for the peers this code talks to, all on loopback, on ports from the settings:
 *   the API gateway (gateway.port): answers each API call with public.ret_code "0" and
 *   host_retcode "0", echoing the request's modules back as the output modules; the card-info
 *   API (card_info.card_no in the request) also gets the card's zone_no and br_no in card_info;
 *   the host behind DSR (dsr.port): answers each service request, one line each way (see
 *   NewDsrOpStep), with codes "0"; services EI50217 and EI50683 also return a host serial in
 *   PUBLIC/EX_SERNO, and EI59245 returns the zone and branch of the card in PUBLIC/CARDNO as
 *   PUBLIC/CARDZONENO and PUBLIC/CARDBRNO;
 *   the 87273 card lookup (card87273.port): reads "87273|pan|" and answers one line
 *   "0000^^^<branch><zone>";
 *   a card's branch is "0" and digits 7 to 10 of its number, its zone "0" and digits 11 to 14;
 *   the bank host for bill payments (server.omcp.port): takes one DataTransfer2 frame and answers
 *   one frame, in server.omcp.encoding, <APPROOT><PUBLIC> with RetCode 0, RetMsg and hostRetDate.
 * Usage: java standin.HostStandIn   (runs until stopped)
 */
package standin;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public final class HostStandIn {
	private HostStandIn() {
	}

	public static void main(String[] args) throws Exception {
		HttpServer gateway = startGateway(Integer.parseInt(Settings.get("gateway.port")));
		System.out.println("API gateway on 127.0.0.1:" + gateway.getAddress().getPort());
		ServerSocket dsr = startDsr(Integer.parseInt(Settings.get("dsr.port")), HostStandIn::dsrAnswer);
		System.out.println("DSR host on 127.0.0.1:" + dsr.getLocalPort());
		ServerSocket card = start87273(Integer.parseInt(Settings.get("card87273.port")));
		System.out.println("87273 card lookup on 127.0.0.1:" + card.getLocalPort());
		ServerSocket bank = startBankHost(Integer.parseInt(Settings.get("server.omcp.port")),
				Settings.get("server.omcp.encoding"), request -> bankAnswer("0", "ok"));
		System.out.println("bank host on 127.0.0.1:" + bank.getLocalPort());
	}

	/** The bank host: one length-framed request in, the answer framed back in the charset. */
	public static ServerSocket startBankHost(int port, String charset, Function<byte[], String> answer)
			throws IOException {
		return serve(port, (in, out) -> {
			DataInputStream frames = new DataInputStream(in);
			byte[] request = new byte[frames.readInt()];
			frames.readFully(request);
			byte[] reply = answer.apply(request).getBytes(charset);
			DataOutputStream frame = new DataOutputStream(out);
			frame.writeInt(reply.length);
			frame.write(reply);
			frame.flush();
		});
	}

	/** A bank host reply with this code and message, dated today. */
	public static String bankAnswer(String retCode, String retMsg) {
		return "<APPROOT><PUBLIC><RetCode>" + retCode + "</RetCode><RetMsg>" + retMsg + "</RetMsg><hostRetDate>"
				+ new SimpleDateFormat("yyyy-MM-dd").format(new Date())
				+ "</hostRetDate></PUBLIC></APPROOT>";
	}

	/** Handles one accepted connection. */
	public interface Handler {
		void handle(InputStream in, OutputStream out) throws Exception;
	}

	/** Accepts connections on a loopback port, each handled on its own thread. */
	public static ServerSocket serve(int port, Handler handler) throws IOException {
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket socket = server.accept();
					Thread worker = new Thread(() -> {
						try (Socket s = socket) {
							handler.handle(s.getInputStream(), s.getOutputStream());
						} catch (Exception e) {
							System.err.println("HostStandIn: " + e);
						}
					});
					worker.setDaemon(true);
					worker.start();
				} catch (IOException e) {
					// closed
				}
			}
		});
		acceptor.setDaemon(true);
		acceptor.start();
		return server;
	}

	/** The host behind DSR: one request line in, the answer's line out. */
	public static ServerSocket startDsr(int port, Function<Element, String> answer) throws IOException {
		return serve(port, (in, out) -> {
			String line = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)).readLine();
			Element request = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(line))).getDocumentElement();
			out.write((answer.apply(request) + "\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
		});
	}

	/** A card's branch and zone, five digits each. */
	public static String[] cardBranchAndZone(String pan) {
		return new String[] { "0" + pan.substring(6, 10), "0" + pan.substring(10, 14) };
	}

	/** The plain answer: OK, with a host serial or the card's zone and branch for the services that give one. */
	public static String dsrAnswer(Element request) {
		String service = request.getAttribute("service");
		String fields = "";
		if (service.equals("EI50217") || service.equals("EI50683")) {
			fields = "<EX_SERNO>HS" + System.currentTimeMillis() + "</EX_SERNO>";
		} else if (service.equals("EI59245")) {
			String[] card = cardBranchAndZone(request.getElementsByTagName("CARDNO").item(0).getTextContent());
			fields = "<CARDZONENO>" + card[1] + "</CARDZONENO><CARDBRNO>" + card[0] + "</CARDBRNO>";
		}
		return "<DSR errCode=\"0\" errMsg=\"ok\" hostRetCode=\"0\" hostRetMsg=\"" + service + " ok\"><PUBLIC>" + fields
				+ "</PUBLIC></DSR>";
	}

	/** The 87273 card lookup: the request has no line end, so it is read up to its second '|'. */
	public static ServerSocket start87273(int port) throws IOException {
		return serve(port, (in, out) -> {
			StringBuilder request = new StringBuilder();
			int bars = 0;
			for (int c = in.read(); c >= 0 && bars < 2; c = bars < 2 ? in.read() : -1) {
				request.append((char) c);
				bars += c == '|' ? 1 : 0;
			}
			String[] card = cardBranchAndZone(request.toString().split("\\|")[1]);
			String reply = "0000^^^" + card[0] + card[1] + "\n";
			out.write(reply.getBytes(StandardCharsets.US_ASCII));
			out.flush();
		});
	}

	/** The API gateway: the request's modules come back with a plain OK public area, and a card's zone and branch. */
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
			if (reply.get("card_info") instanceof Map && ((Map<?, ?>) reply.get("card_info")).get("card_no") != null) {
				@SuppressWarnings("unchecked")
				Map<String, Object> card = (Map<String, Object>) reply.get("card_info");
				String[] branchAndZone = cardBranchAndZone((String) card.get("card_no"));
				card.put("zone_no", branchAndZone[1]);
				card.put("br_no", branchAndZone[0]);
			}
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
