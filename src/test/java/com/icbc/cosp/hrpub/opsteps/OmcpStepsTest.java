/*
 * Runs OmcpOpStep and CancelOmcpOpStep against a bank host from HostStandIn on a local socket. The
 * host is configured once through the servers list and server.<id>.<key> system properties for the
 * ids omcp (GBK) and b64 (base64). It keeps each raw request and defers to the answer function,
 * which tests swap and which can record the journal flag while the host is reached. Payment tests
 * check the bytes sent, recvbuf and host codes in xml:Out, the rewritten orderRefGuid, and the
 * row's TRXFLAG, EX_SERNO and MAST210. Reversal tests check how the original is found and marked,
 * the refusals, and that a stopped reversal releases its connection and keeps the channel serial.
 */
package com.icbc.cosp.hrpub.opsteps;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icbc.cosp.hrpub.util.db.VDbPoolFuns;

import java.net.ServerSocket;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.FlowContext;
import standin.Flows;
import standin.HostStandIn;
import standin.Journal;

class OmcpStepsTest {
	private static final Charset GBK = Charset.forName("GBK");
	private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	/**
	 * server() sets these suffixes in the order of its values array.
	 */
	private static final String[] SERVER_KEYS = { "host", "port", "timeout", "sendmaxlen", "recvmaxlen", "encoding" };

	private static ServerSocket host;
	private static volatile Function<byte[], String> answer;
	private static volatile byte[] lastRequest;
	private static volatile String flagDuringCall;

	private static void server(String id, String encoding) {
		// sendmaxlen 40 is the limit that the 41-character sendbuf in the error test overruns.
		String[] values = { "127.0.0.1", "" + host.getLocalPort(), "5000", "40", "4096", encoding };
		for (int i = 0; i < SERVER_KEYS.length; i++)
			System.setProperty("server." + id + "." + SERVER_KEYS[i], values[i]);
	}

	@BeforeAll
	static void startHost() throws Exception {
		host = HostStandIn.startBankHost(0, "GBK", request -> {
			// Recording before delegating keeps lastRequest set even when the answer throws.
			lastRequest = request;
			return answer.apply(request);
		});
		server("omcp", "GBK");
		server("b64", "base64");
		// The error test extends this list with unreachable and restores it afterwards.
		System.setProperty("servers", "omcp,b64");
	}

	@AfterAll
	static void stopHost() throws Exception {
		host.close();
		for (String key : SERVER_KEYS) {
			System.clearProperty("server.omcp." + key);
			System.clearProperty("server.b64." + key);
		}
		System.clearProperty("servers");
	}

	/** Answers with the code, noting the journal flag of the row under way as the host sees it. */
	private static void answer(String serno, String retCode) {
		// The flag is read when the host is reached, which is how the payment test sees 3 during
		// the call.
		answer = request -> {
			flagDuringCall = Journal.flagNow(serno);
			return HostStandIn.bankAnswer(retCode, "host " + retCode);
		};
	}

	/**
	 * trxsqns and trxsqnb are the serial's characters 12 to 14 and from 15 on, so the serial must
	 * be at least 15 long; orderRefGuid starts as ORDER plus the tail from 12.
	 */
	private static FlowContext context(String serno, String paymentType) throws Exception {
		return Flows.context("<Channel><AppCode>HR01</AppCode><TrxCode>PAY01</TrxCode><CospSerno>" + serno
				+ "</CospSerno></Channel><Trade><PUBLIC><TRX_ORIGIN>502</TRX_ORIGIN><ZONENO>1901</ZONENO><BRNO>00088</BRNO>"
				+ "<AGENTNO>A1</AGENTNO><MAST120>01</MAST120><IP>10.0.0.9</IP><trxDate>" + TODAY + "</trxDate></PUBLIC>"
				+ "<PRIVATE><paymentType>" + paymentType + "</paymentType><payment><totalAmount>88.50</totalAmount>"
				+ "<custAcct>1901001234567890139</custAcct><trxBrNo>00088</trxBrNo><trxTeller>901</trxTeller>"
				+ "<bankFlag>1</bankFlag><orderRefGuid>ORDER" + serno.substring(12) + "</orderRefGuid></payment>"
				+ "<billInfo><List><payBizInfo><trxsqnb>" + serno.substring(15) + "</trxsqnb><trxsqns>"
				+ serno.substring(12, 15) + "</trxsqns><projectId>WATER</projectId><projectBillNum>1</projectBillNum>"
				+ "</payBizInfo></List></billInfo></PRIVATE></Trade>");
	}

	/**
	 * Inputs are single-quoted literals unless a test rewrites one; outputs all go under xml:Out.
	 */
	private static String step(String type, String isNewApp, String commId, String sendbuf) {
		return "<step class='com.icbc.cosp.hrpub.opsteps." + type + "' id='omcp'>"
				+ "<input name='IsNewApp' src=\"'" + isNewApp + "'\"/><input name='citeDsr' src=\"'false'\"/>"
				+ "<input name='hostId' src=\"'101'\"/><input name='commId' src=\"'" + commId + "'\"/>"
				+ "<input name='sendbuf' src=\"'" + sendbuf + "'\"/>"
				+ "<output name='recvbuf' target='xml:Out/recvbuf'/><output name='errCode' target='xml:Out/errCode'/>"
				+ "<output name='errMsg' target='xml:Out/errMsg'/><output name='hostRetCode' target='xml:Out/hostRetCode'/>"
				+ "<output name='hostRetMsg' target='xml:Out/hostRetMsg'/></step>";
	}

	private static FlowContext pay(String serno, String paymentType, String isNewApp, String retCode, int expected)
			throws Exception {
		FlowContext context = context(serno, paymentType);
		answer(serno, retCode);
		// The sendbuf is "PAY-" plus the serial, which the GBK server must deliver unchanged.
		assertEquals(List.of(expected), Flows.run(context, step("OmcpOpStep", isNewApp, "omcp", "PAY-" + serno)));
		return context;
	}

	@Test
	void paymentRecordsFlagThreeThenTheHostOutcome() throws Exception {
		String serno = Journal.cospSerno();
		FlowContext context = pay(serno, "1", "0", "0", 0);
		assertEquals("3", flagDuringCall);
		assertEquals("PAY-" + serno, new String(lastRequest, GBK));
		assertEquals(HostStandIn.bankAnswer("0", "host 0"), context.getValueAt("xml:Out/recvbuf"));
		assertEquals("0", context.getValueAt("xml:Out/hostRetCode"));
		assertEquals("host 0", context.getValueAt("xml:Out/hostRetMsg"));
		// The step replaces orderRefGuid with a fixed prefix, today's date without dashes, "00"
		// and the serial's tail from index 12; the same value is stored as EX_SERNO.
		String guid = "D50201901" + TODAY.replace("-", "") + "00" + serno.substring(12);
		assertEquals(guid, context.getValueAt("xml:Trade/PRIVATE/payment/orderRefGuid"));
		assertEquals("6", Journal.row(serno).get("TRXFLAG"));
		assertEquals(guid, Journal.row(serno).get("EX_SERNO"));
		assertEquals("6", Journal.mastls(serno.substring(12)).get("MAST210"));

		serno = Journal.cospSerno();
		// Host code 12 still returns 0 from the step, comes back as errCode and errMsg, and flags
		// the row 2, whereas 9999 leaves it at 3.
		context = pay(serno, "2", "1", "12", 0);
		assertEquals("12", context.getValueAt("xml:Out/errCode"));
		assertEquals("host 12", context.getValueAt("xml:Out/errMsg"));
		assertEquals("2", Journal.row(serno).get("TRXFLAG"));

		serno = Journal.cospSerno();
		pay(serno, "2", "1", "9999", 0);
		assertEquals("3", Journal.row(serno).get("TRXFLAG"));
	}

	@Test
	void base64ServersSendDecodedBytesAndReturnBase64() throws Exception {
		String serno = Journal.cospSerno();
		FlowContext context = context(serno, "2");
		answer(serno, "0");
		// For b64 the sendbuf is decoded to exactly these bytes, and recvbuf comes back
		// Base64-encoded; the MIME decoder also accepts line breaks in it.
		byte[] raw = { 0, 1, 2, (byte) 0xFE };
		Flows.run(context, step("OmcpOpStep", "1", "b64", Base64.getEncoder().encodeToString(raw)));
		assertArrayEquals(raw, lastRequest);
		assertEquals(HostStandIn.bankAnswer("0", "host 0"),
				new String(Base64.getMimeDecoder().decode((String) context.getValueAt("xml:Out/recvbuf")), GBK));
		assertEquals("6", Journal.row(serno).get("TRXFLAG"));
	}

	@Test
	void errorsBeforeOrInsteadOfTheHostLeaveTheRowUnknown() throws Exception {
		// The cases are an unconfigured id, a blank sendbuf, 41 characters against sendmaxlen 40,
		// and a server on port 1 that the test expects to be unreachable.
		String[][] cases = { { "none", "PAY" }, { "omcp", " " }, { "omcp", "X".repeat(41) }, { "unreachable", "PAY" } };
		server("unreachable", "GBK");
		System.setProperty("server.unreachable.port", "1");
		System.setProperty("servers", "omcp,b64,unreachable");
		try {
			for (String[] c : cases) {
				String serno = Journal.cospSerno();
				FlowContext context = context(serno, "2");
				assertEquals(List.of(-1), Flows.run(context, step("OmcpOpStep", "1", c[0], c[1])));
				assertEquals("9999", context.getValueAt("xml:Out/errCode"));
				assertEquals("主机未知", context.getValueAt("xml:Out/errMsg"));
				assertEquals("3", Journal.row(serno).get("TRXFLAG"));
			}
		} finally {
			// Restored rather than cleared because the other tests still need omcp and b64.
			System.setProperty("servers", "omcp,b64");
			for (String key : SERVER_KEYS)
				System.clearProperty("server.unreachable." + key);
		}
		for (String type : new String[] { "OmcpOpStep", "CancelOmcpOpStep" }) {
			FlowContext context = context(Journal.cospSerno(), "1");
			// Only IsNewApp is the literal '1' (hostId is '101'), so this swaps it for the bare
			// path 'xml:', an input both steps reject with -1.
			Flows.run(context, step(type, "1", "omcp", "PAY").replace("src=\"'1'\"", "src='xml:'"));
			assertEquals("-1", context.getValueAt("xml:Out/errCode"));
			assertTrue(((String) context.getValueAt("xml:Out/errMsg")).startsWith("输入参数有误"));
		}
	}

	@Test
	void aReversalTheHostLeavesUnansweredStaysUnknown() throws Exception {
		String serno = Journal.cospSerno();
		FlowContext context = pay(serno, "1", "0", "0", 0);
		// The host throws instead of answering, so the reversal row is flagged 7 and the paid row
		// stays 6.
		answer = request -> {
			throw new IllegalStateException("closed without answering");
		};
		assertEquals(List.of(-1), Flows.run(context, step("CancelOmcpOpStep", "0", "omcp", "REV")));
		assertEquals("9999", context.getValueAt("xml:Out/errCode"));
		assertEquals("主机未知", context.getValueAt("xml:Out/errMsg"));
		assertEquals("7", Journal.row((String) context.getValueAt("xml:Channel/CospSerno")).get("TRXFLAG"));
		assertEquals("6", Journal.row(serno).get("TRXFLAG"));
	}

	/** The open H2 sessions, the counting one included. */
	private static int sessions() throws Exception {
		return VDbPoolFuns.getCount("information_schema.sessions", "1 = 1", null);
	}

	@Test
	void aReversalStoppedBeforeItsJournalReleasesItsConnectionAndTakesNoSerial() throws Exception {
		String serno = Journal.cospSerno();
		FlowContext context = pay(serno, "1", "0", "0", 0);
		// A blank trxDate stops the reversal early; equal session counts before and after show its
		// connection was released.
		context.setValueAt("xml:Trade/PUBLIC/trxDate", "");
		int sessions = sessions();
		assertEquals(List.of(-1), Flows.run(context, step("CancelOmcpOpStep", "0", "omcp", "REV")));
		assertEquals(sessions, sessions());

		// Reads the sequence's next value, drops the sequence so serial generation fails, and
		// recreates it from that value in finally so later serials go on.
		String next = VDbPoolFuns.getAllRecords("select base_value from information_schema.sequences"
				+ " where sequence_name = 'SEQ_STANDIN_COSPSERNO'", null)[0][0];
		VDbPoolFuns.doExecute("drop sequence SEQ_STANDIN_COSPSERNO", null);
		try {
			context.setValueAt("xml:Channel/CospSerno", serno);
			context.setValueAt("xml:Trade/PUBLIC/trxDate", TODAY);
			assertEquals(List.of(-1), Flows.run(context, step("CancelOmcpOpStep", "0", "omcp", "REV")));
		} finally {
			VDbPoolFuns.doExecute("create sequence SEQ_STANDIN_COSPSERNO start with " + next, null);
		}
		// After the failure the channel serial is still the payment's, with no extra busi_log row
		// under it.
		assertTrue(((String) context.getValueAt("xml:Out/errMsg")).startsWith("生成平台流水失败errCode=1,"));
		assertEquals(serno, context.getValueAt("xml:Channel/CospSerno"));
		assertEquals(1, Journal.count("busi_log", "cosp_serno", serno));
		assertEquals(sessions, sessions());
	}

	private static FlowContext reverse(String cospSerno, String orderRefGuid, String retCode, int expected)
			throws Exception {
		// context() slices the serial from index 15, so a null serial goes in as twenty zeros and
		// CospSerno is blanked afterwards, leaving orderRefGuid to find the original.
		FlowContext context = context(cospSerno == null ? "00000000000000000000" : cospSerno, "2");
		if (cospSerno == null)
			context.setValueAt("xml:Channel/CospSerno", "");
		context.setValueAt("xml:Trade/PRIVATE/payment/orderRefGuid", orderRefGuid);
		answer = request -> HostStandIn.bankAnswer(retCode, "host " + retCode);
		assertEquals(List.of(expected), Flows.run(context, step("CancelOmcpOpStep", "0", "omcp", "REV")));
		return context;
	}

	@Test
	void reversalFindsThePaymentAndMarksItOnlyOnOk() throws Exception {
		String serno = Journal.cospSerno();
		String guid = (String) pay(serno, "1", "0", "0", 0).getValueAt("xml:Trade/PRIVATE/payment/orderRefGuid");

		// A reversal gets its own 20-character serial; host 12 flags it 2, and TERMNO is filled
		// from IP.
		FlowContext context = reverse(serno, guid, "12", 0);
		String reversal = (String) context.getValueAt("xml:Channel/CospSerno");
		assertNotEquals(serno, reversal);
		assertEquals(20, reversal.length());
		assertEquals("2", Journal.row(reversal).get("TRXFLAG"));
		assertEquals("10.0.0.9", context.getValueAt("xml:Trade/PUBLIC/TERMNO"));
		// An unknown reversal is flagged 7 and leaves the paid row at 6.
		context = reverse(serno, guid, "9999", 0);
		assertEquals("7", Journal.row((String) context.getValueAt("xml:Channel/CospSerno")).get("TRXFLAG"));
		assertEquals("6", Journal.row(serno).get("TRXFLAG"));

		// Found by orderRefGuid alone, an ok reversal flags both rows 1 and records its serial as
		// the payment's PRE_SERNO.
		context = reverse(null, guid, "0", 0);
		reversal = (String) context.getValueAt("xml:Channel/CospSerno");
		assertEquals("1", Journal.row(reversal).get("TRXFLAG"));
		assertEquals("1", Journal.row(serno).get("TRXFLAG"));
		assertEquals(reversal, Journal.row(serno).get("PRE_SERNO"));
		assertEquals("1", Journal.mastls(serno.substring(12)).get("MAST210"));

		// A second reversal is refused, and so is one against a failed payment, found by its
		// serial even though the guid is "x".
		assertEquals("原流水已经冲正", reverse(serno, guid, "0", -1).getValueAt("xml:Out/errMsg"));
		String failed = Journal.cospSerno();
		pay(failed, "2", "1", "12", 0);
		assertEquals("原流水记账失败，无需冲正", reverse(failed, "x", "0", -1).getValueAt("xml:Out/errMsg"));
	}
}
