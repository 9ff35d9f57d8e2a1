/*
 * Runs the journal insert step and the reversal step through flows against a local socket host
 * that answers DSR requests, then checks the journal flags they leave. The host is started once,
 * and its port is published in the "dsr.port" system property. Before each run, answer is set to
 * the function the host applies to the next request, so each request sees the codes chosen just
 * before it. That function also records the row's flag at the moment of the host call, which shows
 * that insert writes the row with flag 3 before calling the host.
 */
package com.icbc.cospn.hrpub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

import standin.FlowContext;
import standin.Flows;
import standin.HostStandIn;
import standin.Journal;

class DsrJournalStepsTest {
	/**
	 * Steps are named by class and loaded by the flow runner.
	 */
	private static final String INSERT = "com.icbc.cospn.hrpub.InsertJnlAndDsrOpStep";
	private static final String CANCEL = "com.icbc.cospn.hrpub.CancleDsrAndUpdJnlOpStep";

	private static ServerSocket host;
	/**
	 * volatile because the host answers on its own thread while the test thread sets and reads
	 * these.
	 */
	private static volatile Function<Element, String> answer;
	private static volatile String lastService;
	private static volatile String flagDuringCall;

	@BeforeAll
	static void startHost() throws Exception {
		host = HostStandIn.startDsr(0, request -> {
			lastService = request.getAttribute("service");
			return answer.apply(request);
		});
		System.setProperty("dsr.port", "" + host.getLocalPort());
	}

	@AfterAll
	static void stopHost() throws Exception {
		host.close();
		System.clearProperty("dsr.port");
	}

	/**
	 * Builds a DSR reply: errCode is the platform result and hostRetCode the host's, and each
	 * message is its code behind a prefix letter.
	 */
	private static String reply(String errCode, String hostRetCode, String publicXml) {
		return "<DSR errCode='" + errCode + "' errMsg='m" + errCode + "' hostRetCode='" + hostRetCode
				+ "' hostRetMsg='h" + hostRetCode + "'><PUBLIC>" + publicXml + "</PUBLIC></DSR>";
	}

	/** Answers with the codes, noting the journal flag of the row under way as the host sees it. */
	private static void answer(String serno, String errCode, String hostRetCode) {
		// Reads the flag inside the host callback, while the step is still waiting for the reply.
		answer = request -> {
			flagDuringCall = Journal.flagNow(serno);
			return reply(errCode, hostRetCode, "<EX_SERNO>HOST" + hostRetCode + "</EX_SERNO>");
		};
	}

	/**
	 * Each step gets IsNewApp, IsToThird and fixed host and area ids; CHANTYPE 502 is set because
	 * the step refuses to run without a channel type, as inputAndContextErrors shows.
	 */
	private static FlowContext run(String type, String serno, Map<String, String> fields, String isNewApp,
			String isToThird, int expected) throws Exception {
		FlowContext context = Journal.context(serno, fields);
		context.setValueAt("xml:Channel/CHANTYPE", "502");
		assertEquals(List.of(expected), Flows.run(context, Journal.step(type, "IsNewApp", isNewApp, "citeDsr", "false",
				"hostId", "101", "areaId", "1901", "IsToThird", isToThird)));
		return context;
	}

	/**
	 * Returns the serial so that later checks can read its journal row.
	 */
	private static String insert(String trxType, String isNewApp, String isToThird, String hostRetCode, int expected)
			throws Exception {
		String serno = Journal.cospSerno();
		answer(serno, "0", hostRetCode);
		run(INSERT, serno, Journal.tradePublic(trxType), isNewApp, isToThird, expected);
		assertEquals("3", flagDuringCall);
		return serno;
	}

	private static FlowContext cancel(String original, String isNewApp, String isToThird, String hostRetCode,
			int expected) throws Exception {
		String serno = Journal.cospSerno();
		answer(serno, "0", hostRetCode);
		Map<String, String> fields = Journal.tradePublic();
		fields.put("PRE_TRXCODE", "T100");
		// New-app reversals refer to the original by its full serial, old-app ones by the part
		// after the first twelve characters, the same key used for mastls.
		fields.put("PRE_COSP_SERNO", isNewApp.equals("1") ? original : original.substring(12));
		return run(CANCEL, serno, fields, isNewApp, isToThird, expected);
	}

	@Test
	void insertRecordsFlagThreeThenTheHostOutcome() throws Exception {
		// Host code 0 on a new-app trx type 3 goes through service EI50683 and leaves flag 0; an
		// old-app third-party trx type 1 goes through EI52117 and leaves flag 6 in both the
		// journal and mastls.
		String serno = insert("3", "1", "0", "0", 0);
		assertEquals("EI50683", lastService);
		assertEquals("0", Journal.row(serno).get("TRXFLAG"));
		assertEquals("HOST0", Journal.row(serno).get("EX_SERNO"));

		serno = insert("1", "0", "1", "0", 0);
		assertEquals("EI52117", lastService);
		assertEquals("6", Journal.row(serno).get("TRXFLAG"));
		assertEquals("6", Journal.mastls(serno.substring(12)).get("MAST210"));

		String rejected = Journal.cospSerno();
		answer(rejected, "0", "12");
		// Host code 12 is a rejection: flag 2 in both tables, with the code copied to
		// Out/hostRetCode.
		FlowContext context = run(INSERT, rejected, Journal.tradePublic("3"), "0", "0", -1);
		assertEquals("12", context.getValueAt("xml:Out/hostRetCode"));
		assertEquals("2", Journal.row(rejected).get("TRXFLAG"));
		assertEquals("2", Journal.mastls(rejected.substring(12)).get("MAST210"));

		// Host code -1 leaves the row at flag 3, and so does a host that cannot be reached on port
		// 1, which also sets errCode -1.
		assertEquals("3", Journal.row(insert("3", "1", "0", "-1", -1)).get("TRXFLAG"));

		String unreached = Journal.cospSerno();
		System.setProperty("dsr.port", "1");
		try {
			context = run(INSERT, unreached, Journal.tradePublic("3"), "1", "0", -1);
		} finally {
			System.setProperty("dsr.port", "" + host.getLocalPort());
		}
		assertEquals("-1", context.getValueAt("xml:Out/errCode"));
		assertEquals("3", Journal.row(unreached).get("TRXFLAG"));
	}

	@Test
	void cancelMapsTheHostOutcomeAndMarksTheOriginalOnlyOnOk() throws Exception {
		// On reversal, host -1 gives flag 7 with RETCODE -1; host 8 gives 2, or 4 when IsToThird
		// is 1; none of these touch the original, which stays at 0.
		String original = insert("3", "1", "0", "0", 0);
		FlowContext context = cancel(original, "1", "0", "-1", -1);
		String reversal = (String) context.getValueAt("xml:Channel/CospSerno");
		assertEquals("7", Journal.row(reversal).get("TRXFLAG"));
		assertEquals("-1", Journal.row(reversal).get("RETCODE"));
		assertEquals("0", Journal.row(original).get("TRXFLAG"));

		reversal = (String) cancel(original, "1", "0", "8", -1).getValueAt("xml:Channel/CospSerno");
		assertEquals("2", Journal.row(reversal).get("TRXFLAG"));
		reversal = (String) cancel(original, "1", "1", "8", -1).getValueAt("xml:Channel/CospSerno");
		assertEquals("4", Journal.row(reversal).get("TRXFLAG"));
		assertEquals("0", Journal.row(original).get("TRXFLAG"));

		// Host 0 on reversal marks both the reversal and the original 1; for an old-app original,
		// mastls is marked 1 too.
		reversal = (String) cancel(original, "1", "0", "0", 0).getValueAt("xml:Channel/CospSerno");
		assertEquals("1", Journal.row(reversal).get("TRXFLAG"));
		assertEquals("1", Journal.row(original).get("TRXFLAG"));

		String old = insert("1", "0", "0", "0", 0);
		cancel(old, "0", "0", "0", 0);
		assertEquals("1", Journal.row(old).get("TRXFLAG"));
		assertEquals("1", Journal.mastls(old.substring(12)).get("MAST210"));
	}

	private static void assertError(FlowContext context, String message) throws Exception {
		assertEquals("-1", context.getValueAt("xml:Out/errCode"));
		assertTrue(((String) context.getValueAt("xml:Out/errMsg")).contains(message),
				(String) context.getValueAt("xml:Out/errMsg"));
	}

	@Test
	void inputAndContextErrors() throws Exception {
		// These cases fail before any host reply matters, so a plain success answer is enough.
		answer = request -> reply("0", "0", "");
		assertError(run(INSERT, Journal.cospSerno(), Journal.tradePublic("3"), "x", "0", -1), "新旧应用标识值只能是0或者1");
		FlowContext context = Journal.context(Journal.cospSerno(), Journal.tradePublic("3"));
		// This context lacks CHANTYPE, and the error names the path it reports, Channel/CHANLTYPE.
		Flows.run(context, Journal.step(INSERT, "IsNewApp", "1", "citeDsr", "false", "hostId", "101", "areaId",
				"1901", "IsToThird", "0"));
		assertError(context, "渠道种类xmlPath[xml:Channel/CHANLTYPE]未赋值");

		// A serial never inserted, an original already reversed and an original the host rejected
		// each give errCode -1 with their own message.
		assertError(cancel("20261212999999999999", "1", "0", "0", -1), "原流水不存在或已经冲正");
		String original = insert("3", "1", "0", "0", 0);
		cancel(original, "1", "0", "0", 0);
		assertError(cancel(original, "1", "0", "0", -1), "原流水已经冲正");
		String rejected = insert("3", "1", "0", "5", -1);
		assertError(cancel(rejected, "1", "0", "0", -1), "原流水记账失败，无需冲正");
	}
}
