/*
 * Runs ApiInvokerOpStep in one-step flows against a TestGateway whose answer function is swapped
 * between calls, and reads retCode, hostRetCode and retMsg back from xml:Out. Failures before
 * sending give retCode 9 with hostRetCode 9999. After sending, retCode is 0 and hostRetCode is the
 * gateway's code, or -1 when the outcome is unknown. The last test builds its own config tree and
 * points WEB_ROOT at it.
 */
package com.icbc.cosp.hrpub.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.FlowContext;
import standin.Flows;
import standin.TestGateway;

class ApiInvokerOpStepTest {
	private static final String BILL = "<BILL><BILLNO>B001</BILLNO><ITEM><AMOUNT>1.00</AMOUNT></ITEM>"
			+ "<ITEM><AMOUNT>2.00</AMOUNT></ITEM></BILL>";

	@TempDir
	File dir;

	/**
	 * The trade file name is passed as a single-quoted literal, and the three outputs are written
	 * under xml:Out.
	 */
	private static FlowContext call(String appCode, String bill, String file) throws Exception {
		FlowContext context = Flows.context("<Channel><AppCode>" + appCode + "</AppCode></Channel><Trade>" + bill
				+ "</Trade>");
		Flows.run(context, "<step class='com.icbc.cosp.hrpub.api.opstep.ApiInvokerOpStep' id='api'>"
				+ "<input name='xmlFileName' src=\"'" + file + "'\"/>"
				+ "<output name='retCode' target='xml:Out/retCode'/><output name='hostRetCode' target='xml:Out/hostRetCode'/>"
				+ "<output name='retMsg' target='xml:Out/retMsg'/></step>");
		return context;
	}

	/**
	 * HR01 with bill_V1_query.xml is the pair the other cases treat as authorized.
	 */
	private static FlowContext call(String bill) throws Exception {
		return call("HR01", bill, "bill_V1_query.xml");
	}

	private static void assertOutputs(FlowContext context, String retCode, String hostRetCode, String retMsg)
			throws Exception {
		assertEquals(retCode, context.getValueAt("xml:Out/retCode"));
		assertEquals(hostRetCode, context.getValueAt("xml:Out/hostRetCode"));
		// A null retMsg skips the message check; otherwise the message need only contain it.
		if (retMsg != null)
			assertTrue(((String) context.getValueAt("xml:Out/retMsg")).contains(retMsg),
					context.getValueAt("xml:Out/retMsg").toString());
	}

	/**
	 * Copies the request and adds a public area from alternating key/value arguments, e.g.
	 * ("ret_code","0") gives public={ret_code=0}; an odd count throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static Map<String, Object> reply(Map<String, Object> request, Object... publicArea) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>(request);
		Map<String, Object> area = new LinkedHashMap<String, Object>();
		for (int i = 0; i < publicArea.length; i += 2)
			area.put((String) publicArea[i], publicArea[i + 1]);
		reply.put("public", area);
		return reply;
	}

	@Test
	void okCallSendsTheTradeFileDataAndWritesOutputModules() throws Exception {
		try (TestGateway gateway = new TestGateway(r -> reply(r, "ret_code", "0", "host_retcode", "0000",
				"ret_msg", "done"))) {
			FlowContext context = call(BILL);
			assertOutputs(context, "0", "0", "done");
			assertEquals("/api/bill/V1/query", gateway.lastUri);
			assertEquals("10000000000000001", gateway.lastAppId);
			// The trade file maps BILLNO to bill.bill_no and each ITEM to an items entry, and adds
			// zone_no 1901 though the bill has no zone.
			assertEquals(Map.of("bill", Map.of("bill_no", "B001", "zone_no", "1901"), "items",
					List.of(Map.of("amount", "1.00"), Map.of("amount", "2.00"))), gateway.lastRequest);
			// Because the gateway echoes the request, the answer mapped back under Trade/RESULT
			// carries the same bill number, zone and second amount.
			assertEquals("B001", context.getValueAt("xml:Trade/RESULT/BILLNO"));
			assertEquals("1901", context.getValueAt("xml:Trade/RESULT/ZONENO"));
			assertEquals("2.00", context.getValueAt("xml:Trade/RESULT/ITEM[2]/AMOUNT"));
		}
	}

	@Test
	void unknownOutcomesGiveHostCodeMinusOne() throws Exception {
		try (TestGateway gateway = new TestGateway(r -> reply(r, "ret_code", "0", "host_retcode", "-1",
				"host_retmsg", "timeout"))) {
			assertOutputs(call(BILL), "0", "-1", "timeout");
			// The answer is swapped on the same gateway: no public area, no host_retcode, and an
			// error_code reply with host_retcode -1 all count as unknown.
			gateway.answer = r -> Map.of("other", "x");
			assertOutputs(call(BILL), "0", "-1", "无public数据区");
			gateway.answer = r -> reply(r, "ret_code", "0");
			assertOutputs(call(BILL), "0", "-1", "host_retcode");
			gateway.answer = r -> Map.of("error_code", "E1", "public", Map.of("host_retcode", "-1"));
			assertOutputs(call(BILL), "0", "-1", null);
		}
		// Binding port 0 and then closing the socket leaves a local port that nothing listens on,
		// so the call cannot connect; the property is cleared in finally.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("gateway.url", "http://127.0.0.1:" + closed.getLocalPort());
		}
		try {
			assertOutputs(call(BILL), "0", "-1", null);
		} finally {
			System.clearProperty("gateway.url");
		}
	}

	@Test
	void failuresAfterSendingCarryTheirCode() throws Exception {
		try (TestGateway gateway = new TestGateway(r -> reply(r, "ret_code", "E100", "ret_msg", "refused"))) {
			// A ret_code other than 0 or -1 comes back as hostRetCode, and an error_code reply
			// without public gives that code and error_msg.
			assertOutputs(call(BILL), "0", "E100", "refused");
			gateway.answer = r -> reply(r, "ret_code", "0", "host_retcode", "H01", "ret_msg", "no bill");
			FlowContext context = call(BILL);
			assertOutputs(context, "0", "H01", "no bill");
			// A host failure leaves Trade without RESULT.
			assertNull(context.getValueAt("xml:Trade/RESULT"));
			gateway.answer = r -> Map.of("error_code", "403", "error_msg", "forbidden");
			assertOutputs(call(BILL), "0", "403", "forbidden");
			gateway.answer = r -> reply(r, "ret_code", "-1");
			// A ret_code of -1 without host_retcode falls back to 9999.
			assertOutputs(call(BILL), "0", "9999", null);
		}
	}

	@Test
	void failuresBeforeSendingGiveRetCodeNine() throws Exception {
		try (TestGateway gateway = new TestGateway(r -> reply(r, "ret_code", "0", "host_retcode", "0"))) {
			// The cases are an unknown app, an unlisted trade file, a missing mandatory BILLNO, no
			// ITEM rows, and a bill number over the 20-byte limit.
			assertOutputs(call("XX", BILL, "bill_V1_query.xml"), "9", "9999", "应用[XX]授权信息未配置");
			assertOutputs(call("HR01", BILL, "other.xml"), "9", "9999", "无权限使用交易文件[other.xml]");
			assertOutputs(call("<BILL><ITEM><AMOUNT>1</AMOUNT></ITEM></BILL>"), "9", "9999", "mustInput=true");
			assertOutputs(call("<BILL><BILLNO>B001</BILLNO></BILL>"), "9", "9999", "无数据");
			assertOutputs(call("<BILL><BILLNO>账单号码超过二十个字节长</BILLNO><ITEM><AMOUNT>1</AMOUNT></ITEM></BILL>"),
					"9", "9999", "超过最大长度20");
			assertNull(gateway.lastRequest);
		}
	}

	@Test
	void malformedTradeFileGivesRetCodeNine() throws Exception {
		// The tree copies the real sdk-config.properties and writes a trade file with
		// loop='maybe', plus an auth.xml listing only bad.xml for HR01.
		File webInf = new File(dir, "WEB-INF");
		File sdk = new File(dir, "sdk");
		File trade = new File(dir, "trade");
		sdk.mkdirs();
		trade.mkdirs();
		Files.copy(new File("src/main/webapp/WEB-INF/api/sdk/sdk-config.properties").toPath(),
				new File(sdk, "sdk-config.properties").toPath(), StandardCopyOption.REPLACE_EXISTING);
		Files.writeString(new File(trade, "bad.xml").toPath(), "<config><description>x</description>"
				+ "<URI>/x</URI><inputs><module name='m' basTag='' mark='m' loop='maybe'/></inputs></config>");
		File auth = new File(dir, "auth.xml");
		Files.writeString(auth.toPath(), "<config><apiConfigPath>" + sdk + "</apiConfigPath><tradeConfigPath>" + trade
				+ "</tradeConfigPath><app code='HR01'><tradeFileList><file>bad.xml</file></tradeFileList></app></config>");
		webInf.mkdirs();
		File properties = new File(webInf, "ApiInvoker.properties");
		Files.writeString(properties.toPath(), "api.auth.file=" + auth.getPath().replace('\\', '/'));
		properties.setLastModified(properties.lastModified() - 5000);
		// WEB_ROOT makes the step read this tree; clearing it in finally sends later tests back to
		// the default config.
		System.setProperty("WEB_ROOT", dir.getPath());
		try {
			assertOutputs(call("HR01", BILL, "bad.xml"), "9", "9999", "属性loop值[maybe]非法");
		} finally {
			System.clearProperty("WEB_ROOT");
		}
	}
}
