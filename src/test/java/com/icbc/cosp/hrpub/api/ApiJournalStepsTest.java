/*
 * Runs InsertJnlAndApiOpStep and CancleApiAndUpdJnlOpStep against one TestGateway shared by all
 * tests, then checks the journal row's TRXFLAG, its MAST210 copy in mastls and the Out fields.
 * answer() installs a reply that records the row's flag at the moment the gateway is called, so
 * each insert can assert that flag 3 was already stored before sending. An insert ends at 0 on ok
 * (6 with IsToThird 1), 2 on failure, and stays at 3 when the outcome is unknown. A reversal row
 * ends at 1, 2 (4 with IsToThird 1) or 7, and only an ok reversal flags the original 1.
 */
package com.icbc.cosp.hrpub.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.FlowContext;
import standin.Flows;
import standin.Journal;
import standin.TestGateway;

class ApiJournalStepsTest {
	private static final String INSERT = "com.icbc.cosp.hrpub.api.opstep.InsertJnlAndApiOpStep";
	private static final String CANCEL = "com.icbc.cosp.hrpub.api.opstep.CancleApiAndUpdJnlOpStep";
	private static final String ACCOUNT = "1901001234567890139";

	private static TestGateway gateway;
	/**
	 * Written inside the gateway's answer and read by the test afterward.
	 */
	private static volatile String flagDuringCall;

	@BeforeAll
	static void startGateway() throws Exception {
		gateway = new TestGateway(r -> r);
	}

	@AfterAll
	static void stopGateway() {
		gateway.close();
	}

	/** Answers with the public area given, and the trade module's ex_serno; notes the row's flag during the call. */
	private static void answer(String serno, Object... publicArea) {
		// ex_serno is "EX" plus the serial from index 12, which the ok insert expects back in
		// EX_SERNO.
		gateway.answer = request -> {
			flagDuringCall = Journal.flagNow(serno);
			Map<String, Object> area = new LinkedHashMap<String, Object>();
			for (int i = 0; i < publicArea.length; i += 2)
				area.put((String) publicArea[i], publicArea[i + 1]);
			return Map.of("public", area, "trade", Map.of("ex_serno", "EX" + serno.substring(12)));
		};
	}

	private static FlowContext run(String type, String serno, Map<String, String> fields, String isNewApp,
			String isToThird, int expected) throws Exception {
		FlowContext context = Journal.context(serno, fields);
		context.setValueAt("xml:Channel/CHANTYPE", "502");
		// Each run has one step, so the returned list holds only that step's code.
		assertEquals(List.of(expected), Flows.run(context, Journal.step(type, "IsNewApp", isNewApp, "citeDsr", "false",
				"hostId", "101", "IsToThird", isToThird)));
		return context;
	}

	/**
	 * Public areas for ok, a host failure H5, and an unknown outcome -1.
	 */
	private static final Object[] OK = { "ret_code", "0", "host_retcode", "0", "host_retmsg", "done" };
	private static final Object[] FAIL = { "ret_code", "0", "host_retcode", "H5", "host_retmsg", "refused" };
	private static final Object[] UNKNOWN = { "ret_code", "0", "host_retcode", "-1", "host_retmsg", "lost" };

	private static String insert(String trxType, String isNewApp, String isToThird, Object[] publicArea, int expected)
			throws Exception {
		String serno = Journal.cospSerno();
		answer(serno, publicArea);
		run(INSERT, serno, Journal.tradePublic(trxType), isNewApp, isToThird, expected);
		assertEquals("3", flagDuringCall);
		return serno;
	}

	private static FlowContext cancel(String trxType, String key, String value, String isToThird, Object[] publicArea,
			int expected) throws Exception {
		String serno = Journal.cospSerno();
		answer(serno, publicArea);
		Map<String, String> fields = Journal.tradePublic(trxType);
		// The key says how the original is found, by PRE_COSP_SERNO or PRE_TRXSERNO, using either
		// the full serial or its tail from index 12.
		fields.put("PRE_TRXCODE", "T100");
		fields.put(key, value);
		return run(CANCEL, serno, fields, "1", isToThird, expected);
	}

	@Test
	void insertCommitsFlagThreeThenMapsTheAnswer() throws Exception {
		String serno = insert("3", "1", "0", OK, 0);
		assertEquals("/api/interbank/message/V1/create", gateway.lastUri);
		// Inserts send rev_tranf 0; reversals send 1 to the original's URI.
		assertEquals("0", ((Map<?, ?>) gateway.lastRequest.get("trade")).get("rev_tranf"));
		Map<String, String> row = Journal.row(serno);
		assertEquals("0", row.get("TRXFLAG"));
		assertEquals("EX" + serno.substring(12), row.get("EX_SERNO"));

		serno = insert("1", "0", "1", OK, 0);
		assertEquals("/api/customer/account/V1/transfer", gateway.lastUri);
		// dr_account is the first 17 of the 19 digits.
		assertEquals(ACCOUNT.substring(0, 17), ((Map<?, ?>) gateway.lastRequest.get("trade")).get("dr_account"));
		assertEquals("6", Journal.row(serno).get("TRXFLAG"));
		// mastls is keyed by the serial's tail from index 12.
		assertEquals("6", Journal.mastls(serno.substring(12)).get("MAST210"));

		String failed = Journal.cospSerno();
		answer(failed, FAIL);
		// On a host failure the step returns -1, yet errCode stays 0 and the host code and message
		// come through.
		FlowContext context = run(INSERT, failed, Journal.tradePublic("3"), "0", "0", -1);
		assertEquals("0", context.getValueAt("xml:Out/errCode"));
		assertEquals("H5", context.getValueAt("xml:Out/hostRetCode"));
		assertEquals("refused", context.getValueAt("xml:Out/hostRetMsg"));
		assertEquals("2", Journal.row(failed).get("TRXFLAG"));
		assertEquals("2", Journal.mastls(failed.substring(12)).get("MAST210"));

		assertEquals("3", Journal.row(insert("3", "1", "0", UNKNOWN, -1)).get("TRXFLAG"));
	}

	@Test
	void cancelCallsTheOriginalTradeFileAndMarksTheOriginalOnlyOnOk() throws Exception {
		String original = insert("1", "1", "0", OK, 0);
		// An unknown reversal answer flags the new row 7.
		FlowContext context = cancel("1", "PRE_COSP_SERNO", original, "0", UNKNOWN, -1);
		assertEquals("/api/customer/account/V1/transfer", gateway.lastUri);
		assertEquals("1", ((Map<?, ?>) gateway.lastRequest.get("trade")).get("rev_tranf"));
		assertEquals("7", Journal.row((String) context.getValueAt("xml:Channel/CospSerno")).get("TRXFLAG"));
		context = cancel("1", "PRE_COSP_SERNO", original.substring(12), "0", FAIL, -1);
		assertEquals("2", Journal.row((String) context.getValueAt("xml:Channel/CospSerno")).get("TRXFLAG"));
		// With IsToThird 1 a failed reversal is flagged 4 instead of 2; none of these changed the
		// original, which is still 0.
		context = cancel("1", "PRE_TRXSERNO", original.substring(12), "1", FAIL, -1);
		assertEquals("4", Journal.row((String) context.getValueAt("xml:Channel/CospSerno")).get("TRXFLAG"));
		assertEquals("0", Journal.row(original).get("TRXFLAG"));

		// Earlier unknown and failed reversals do not block this one.
		context = cancel("1", "PRE_TRXSERNO", original.substring(12), "0", OK, 0);
		assertEquals("0", context.getValueAt("xml:Out/hostRetCode"));
		assertEquals("1", Journal.row((String) context.getValueAt("xml:Channel/CospSerno")).get("TRXFLAG"));
		assertEquals("1", Journal.row(original).get("TRXFLAG"));
	}

	private static void assertRefused(FlowContext context, String errCode, String message) throws Exception {
		assertEquals(errCode, context.getValueAt("xml:Out/errCode"));
		assertTrue(((String) context.getValueAt("xml:Out/errMsg")).contains(message),
				(String) context.getValueAt("xml:Out/errMsg"));
	}

	@Test
	void refusalsAndErrorPaths() throws Exception {
		// A serial with no row is refused with errCode -1.
		assertRefused(cancel("3", "PRE_COSP_SERNO", "20261212999999999999", "0", OK, -1), "-1", "原流水查询失败");
		String original = insert("3", "1", "0", OK, 0);
		// The first reversal succeeds, so the second is refused; a failed insert is refused as
		// needing no reversal.
		cancel("3", "PRE_COSP_SERNO", original, "0", OK, 0);
		assertRefused(cancel("3", "PRE_COSP_SERNO", original, "0", OK, -1), "-1", "原流水已经冲正");
		String failed = insert("3", "1", "0", FAIL, -1);
		assertRefused(cancel("3", "PRE_COSP_SERNO", failed, "0", OK, -1), "-1", "原流水记账失败，无需冲正");

		// IsNewApp 5 is refused, and a missing AMOUNT is named by its xpath. Trade type 5 has no
		// trade file, giving errCode 9 with the row left at 2.
		assertRefused(run(INSERT, Journal.cospSerno(), Journal.tradePublic("3"), "5", "0", -1), "-1", "新旧应用标识值只能是0或者1");
		Map<String, String> fields = Journal.tradePublic("3");
		fields.remove("AMOUNT");
		assertRefused(run(INSERT, Journal.cospSerno(), fields, "1", "0", -1), "-1", "xml:Trade/PUBLIC/AMOUNT");
		String noFile = Journal.cospSerno();
		answer(noFile, OK);
		assertRefused(run(INSERT, noFile, Journal.tradePublic("5"), "1", "0", -1), "9", "构造参数[xmlFileName]无效");
		assertEquals("2", Journal.row(noFile).get("TRXFLAG"));
	}
}
