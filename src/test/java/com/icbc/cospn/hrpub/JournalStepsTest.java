/*
 * Exercises the journal insert step and its reversal step against the database. Each test builds a
 * Trade/PUBLIC context through Journal, runs one step through Flows, then checks the xml:Out nodes
 * and the busi_log and mastls rows read back by serial. A reversal always runs after an insert in
 * the same test, because it must find that earlier row. A new app finds it by its 8-character host
 * serial (PRE_TRXSERNO) and an old app by PRE_COSP_SERNO. Journal.cospSerno increments a static
 * counter, so each call yields a serial no earlier call in the JVM has used.
 */
package com.icbc.cospn.hrpub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icbc.cosp.hrpub.util.db.VDbPoolFuns;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import standin.FlowContext;
import standin.Flows;
import standin.Journal;

class JournalStepsTest {
	private static final String INSERT = "com.icbc.cospn.hrpub.InsertJnlOpStep";
	private static final String CANCEL = "com.icbc.cospn.hrpub.CancleUpdJnlOpStep";
	/**
	 * A 19-digit account that passes the card-number check; errorPathsWriteNoRow shows that ending
	 * it in 8 instead of 9 fails that check.
	 */
	private static final String ACCOUNT = "1901001234567890139";

	/**
	 * Runs the insert step with the given IsNewApp and IsToThird flags and requires the flow to
	 * yield exactly one result, equal to expected. It returns the context so callers can read
	 * xml:Out and the normalised Trade/PUBLIC nodes.
	 */
	private static FlowContext insert(String cospSerno, Map<String, String> fields, String isNewApp, String isToThird,
			int expected) throws Exception {
		FlowContext context = Journal.context(cospSerno, fields);
		assertEquals(List.of(expected),
				Flows.run(context, Journal.step(INSERT, "IsNewApp", isNewApp, "IsToThird", isToThird)));
		return context;
	}

	/**
	 * PRE_TRXCODE is T100, matching the TrxCode that Journal.context writes into Channel. The
	 * reference to the original row goes under the caller's key. The step's return value is not
	 * checked, so callers judge the outcome from errCode and errMsg.
	 */
	private static FlowContext cancel(String cospSerno, String isNewApp, String key, String value) throws Exception {
		Map<String, String> fields = Journal.tradePublic();
		fields.put("PRE_TRXCODE", "T100");
		fields.put(key, value);
		FlowContext context = Journal.context(cospSerno, fields);
		Flows.run(context, Journal.step(CANCEL, "IsNewApp", isNewApp, "IsToThird", "0"));
		return context;
	}

	@Test
	void newAppRecordsTheRowAndItsReversalByHostSerial() throws Exception {
		String serno = Journal.cospSerno();
		FlowContext context = insert(serno, Journal.tradePublic(), "1", "0", 0);
		// Beyond the journal row, the insert also fills Channel/Zoneno and the Trade/PUBLIC
		// identity nodes. TERMNO and EVENT_SERNO come out as empty strings rather than absent.
		assertEquals("0", context.getValueAt("xml:Out/errCode"));
		assertEquals("01901", context.getValueAt("xml:Channel/Zoneno"));
		assertEquals("HR01", context.getValueAt("xml:Trade/PUBLIC/APPCODE"));
		assertEquals("T100", context.getValueAt("xml:Trade/PUBLIC/TRXCODE"));
		assertEquals(serno, context.getValueAt("xml:Trade/PUBLIC/COSP_SERNO"));
		// TRXSERNO is the last 8 characters of the 20-character serial. For example, serial 1 is
		// 19991231000000000001, and substring(12) gives 00000001.
		assertEquals(serno.substring(12), context.getValueAt("xml:Trade/PUBLIC/TRXSERNO"));
		// WORKDATE went in as 20261212. The context now holds the dashed form, while the row keeps
		// the compact WORKDATE and the dashed HOSTDATE.
		assertEquals("2026-12-12", context.getValueAt("xml:Trade/PUBLIC/WORKDATE"));
		assertEquals("101010", context.getValueAt("xml:Trade/PUBLIC/WORKTIME"));
		assertEquals("", context.getValueAt("xml:Trade/PUBLIC/TERMNO"));
		assertEquals("", context.getValueAt("xml:Trade/PUBLIC/EVENT_SERNO"));
		Map<String, String> row = Journal.row(serno);
		assertEquals("0", row.get("TRXFLAG"));
		assertEquals("20261212", row.get("WORKDATE"));
		assertEquals("2026-12-12", row.get("HOSTDATE"));
		assertEquals("不记账只登记流水成功", row.get("TRANSMSG"));
		// With IsToThird 0 the new-app insert writes no mastls row under its host serial.
		assertEquals(0, Journal.count("mastls", "mast050", serno.substring(12)));

		String reversal = Journal.cospSerno();
		// A new-app reversal locates the original by its 8-character host serial.
		FlowContext cancelled = cancel(reversal, "1", "PRE_TRXSERNO", serno.substring(12));
		assertEquals("0", cancelled.getValueAt("xml:Out/errCode"));
		// After a reversal, each row's PRE_SERNO names the other's platform serial, and both rows
		// carry TRXFLAG 1.
		assertEquals("1", Journal.row(reversal).get("TRXFLAG"));
		assertEquals(serno, Journal.row(reversal).get("PRE_SERNO"));
		assertEquals("1", Journal.row(serno).get("TRXFLAG"));
		assertEquals(reversal, Journal.row(serno).get("PRE_SERNO"));

		// A second reversal of the same serial is refused, and the refusal itself writes no
		// busi_log row.
		String again = Journal.cospSerno();
		cancelled = cancel(again, "1", "PRE_TRXSERNO", serno.substring(12));
		assertEquals("-1", cancelled.getValueAt("xml:Out/errCode"));
		assertTrue(((String) cancelled.getValueAt("xml:Out/errMsg")).startsWith("原流水不存在或已经冲正"));
		assertEquals(0, Journal.count("busi_log", "cosp_serno", again));
	}

	@Test
	void oldAppWithAccountsRecordsMastlsAndItsReversalByPlatformSerial() throws Exception {
		Map<String, String> fields = Journal.tradePublic();
		fields.put("TRXTYPE", "1");
		fields.put("DRACCNO", ACCOUNT);
		fields.put("CRACCNO", ACCOUNT);
		fields.put("WORKDATE", "2026-12-12");
		String serno = Journal.cospSerno();
		insert(serno, fields, "0", "1", 0);
		// An old-app type-1 trade sent to a third party is journalled with flag 6 in both busi_log
		// and mastls. WORKDATE was given in dashed form here, yet MAST110 stores the compact one.
		assertEquals("6", Journal.row(serno).get("TRXFLAG"));
		Map<String, String> mastls = Journal.mastls(serno.substring(12));
		assertEquals("6", mastls.get("MAST210"));
		assertEquals("T100", mastls.get("MAST040"));
		assertEquals("20261212", mastls.get("MAST110"));

		String reversal = Journal.cospSerno();
		// The old-app path takes PRE_COSP_SERNO, yet the value passed is the 8-character serial
		// that also keys mastls as MAST050.
		FlowContext cancelled = cancel(reversal, "0", "PRE_COSP_SERNO", serno.substring(12));
		assertEquals("0", cancelled.getValueAt("xml:Out/errCode"));
		assertEquals("1", Journal.row(serno).get("TRXFLAG"));
		assertEquals("1", Journal.mastls(serno.substring(12)).get("MAST210"));
		assertEquals("不主机冲正，只更新流水成功", Journal.mastls(serno.substring(12)).get("MAST150"));

		cancelled = cancel(Journal.cospSerno(), "0", "PRE_COSP_SERNO", serno.substring(12));
		assertEquals("原流水已经冲正", cancelled.getValueAt("xml:Out/errMsg"));
		// The same 8-character value is refused under IsNewApp 1, because the new-app path expects
		// a 20-digit platform serial there.
		cancelled = cancel(Journal.cospSerno(), "1", "PRE_COSP_SERNO", serno.substring(12));
		assertTrue(((String) cancelled.getValueAt("xml:Out/errMsg")).contains("新应用原冲正平台流水号为20位"));
	}

	/**
	 * An insert counts as rejected only when the step returns -1, errMsg contains the expected
	 * text, and no busi_log row exists for its serial.
	 */
	private static void assertRejected(Map<String, String> fields, String isNewApp, String message) throws Exception {
		String serno = Journal.cospSerno();
		FlowContext context = insert(serno, fields, isNewApp, "0", -1);
		assertEquals("-1", context.getValueAt("xml:Out/errCode"));
		assertTrue(((String) context.getValueAt("xml:Out/errMsg")).contains(message),
				(String) context.getValueAt("xml:Out/errMsg"));
		assertEquals(0, Journal.count("busi_log", "cosp_serno", serno));
	}

	@Test
	void errorPathsWriteNoRow() throws Exception {
		assertRejected(Journal.tradePublic(), "2", "新旧应用标识值只能是0或者1");
		Map<String, String> fields = Journal.tradePublic();
		fields.remove("ZONENO");
		assertRejected(fields, "1", "xml:Trade/PUBLIC/ZONENO]未赋值");
		fields = Journal.tradePublic();
		fields.remove("YWZL");
		assertRejected(fields, "0", "业务种类xmlPath[xml:Trade/PUBLIC/YWZL]未赋值");
		fields = Journal.tradePublic();
		// TRXTYPE 4 validates the debit account, and this one differs from ACCOUNT only in its
		// check digit.
		fields.put("TRXTYPE", "4");
		fields.put("DRACCNO", "1901001234567890138");
		assertRejected(fields, "1", "19位卡号校验不正确,非法卡");
		fields = Journal.tradePublic();
		fields.put("WORKDATE", "2026-13-45");
		assertRejected(fields, "1", "格式必须为yyyyMMdd或者yyyy-MM-dd");

		// IsToThird is validated before any PRE_ field is read, so a context without them still
		// reaches this message.
		FlowContext context = Journal.context(Journal.cospSerno(), Journal.tradePublic());
		Flows.run(context, Journal.step(CANCEL, "IsNewApp", "1", "IsToThird", "x"));
		assertEquals("获取输入有误，去第三方标识值只能是0或者1", context.getValueAt("xml:Out/errMsg"));

		fields = Journal.tradePublic();
		fields.put("WORKDATE", "2026-12-12");
		String serno = Journal.cospSerno();
		insert(serno, fields, "0", "0", 0);
		String reversal = Journal.cospSerno();
		// Renaming mastls makes the old-app reversal's mastls update fail. The finally block
		// restores the name so later tests see the table.
		VDbPoolFuns.doExecute("alter table mastls rename to mastls_away", null);
		try {
			context = cancel(reversal, "0", "PRE_COSP_SERNO", serno.substring(12));
		} finally {
			VDbPoolFuns.doExecute("alter table mastls_away rename to mastls", null);
		}
		// When that update fails, no reversal row remains and the original keeps TRXFLAG 0 and a
		// null PRE_SERNO.
		assertTrue(((String) context.getValueAt("xml:Out/errMsg")).startsWith("更新流水表失败"));
		assertEquals(0, Journal.count("busi_log", "cosp_serno", reversal));
		assertEquals("0", Journal.row(serno).get("TRXFLAG"));
		assertNull(Journal.row(serno).get("PRE_SERNO"));
	}
}
