/*
 * Exercises HrCospPub, partly through direct static calls and partly through call(), which wraps a
 * method name and string arguments in a flow so the method runs as a flow would invoke it. seed()
 * fills the lookup tables once: zone and branch, card bins with their lengths, a dictionary entry,
 * a response code mapping and a channel configuration row. Zone and branch lookups are checked
 * several ways: from the tables, from a socket host whose address sits in app_param_data, through
 * DSR, and through an HTTP gateway, the last two located by the "dsr.port" and "gateway.url"
 * system properties. Tests that point these at a host rewrite or clear them before returning.
 */
package com.icbc.cospn.hrpub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icbc.cosp.hrpub.util.db.VDbPoolFuns;
import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.FlowContext;
import standin.Flows;
import standin.HostStandIn;
import standin.TestGateway;

class HrCospPubTest {
	/**
	 * A 19-digit account number whose check value is 39; changing its last digit to 8 makes the
	 * check fail.
	 */
	private static final String ACCOUNT = "1901001234567890139";
	/**
	 * The bins of these card numbers are seeded below; CREDIT_BY_HOST is the number the socket
	 * host and the gateway answer for, with branch 07777.
	 */
	private static final String DEBIT16 = "6222021901004102";
	private static final String CREDIT16 = "6259651234000011";
	private static final String CREDIT_BY_HOST = "6259657777190101";

	@BeforeAll
	static void seed() throws Exception {
		// Card bin rows hold bin, name, a code and the card length; 622202 is listed for both 16
		// and 19 digits so that both debit numbers resolve.
		String[][] rows = { { "insert into cospn_zonebrno values ('1901', '1234', '88', 'HZ')" },
				{ "insert into cospn_cardtype values ('622202', '借记卡', '0102', '16')" },
				{ "insert into cospn_cardtype values ('622202', '借记卡', '0102', '19')" },
				{ "insert into cospn_cardtype values ('625965', '贷记卡', '0102', '16')" },
				{ "insert into cospn_cardtype values ('370012', '准贷记卡', '0102', '15')" },
				{ "insert into cospn_cardtype values ('999999', '借记卡', '0301', '16')" },
				{ "insert into cospn_dictionary_hn values ('16Lbin', '622202,625965')" },
				{ "insert into tbcfg_respcodecfg values ('CORP1', 'E01', '1001', '余额不足')" },
				{ "insert into cospn_channel_conf (app_code, trx_code, host_tm, app_seq) values ('HRPUB', '88988', '101', '007')" } };
		for (String[] row : rows)
			VDbPoolFuns.doExecute(row[0], null);
	}

	/** Calls a HrCospPub method the way a flow does, and gives back what it returned. */
	private static Object call(FlowContext context, String method, String... args) throws Exception {
		// Builds one <arg> element per argument and returns the first result of the flow run.
		StringBuilder flow = new StringBuilder("<call class='com.icbc.cospn.hrpub.HrCospPub' method='" + method + "'>");
		for (String arg : args)
			flow.append("<arg>").append(arg).append("</arg>");
		return Flows.run(context, flow.append("</call>").toString()).get(0);
	}

	private static Object call(String method, String... args) throws Exception {
		// Runs against an empty context, for methods that read nothing from it.
		return call(Flows.context(""), method, args);
	}

	@Test
	void amounts() throws Exception {
		// number2UpperCase writes yuan, jiao and fen in capital numerals; a negative amount loses
		// its sign, so -0.5 reads as zero yuan, five jiao, zero fen.
		assertEquals("壹仟贰佰叁拾肆元伍角陆分", call("number2UpperCase", "1234.56"));
		assertEquals("零元伍角零分", call("number2UpperCase", "-0.5"));
		// getUpperCase maps each digit; passing "false" reverses the digit order, so "105" becomes
		// "伍零壹".
		assertEquals("壹零伍", call("getUpperCase", "105"));
		assertEquals("伍零壹", call("getUpperCase", "105", "false"));
		// changeF2Y turns fen into yuan with thousands separators: 123456789 fen is 1,234,567.89.
		// String input drops currency signs and commas, and a value with a decimal point gives "".
		assertEquals("1,234,567.89", HrCospPub.changeF2Y(123456789L));
		assertEquals("-0.05", HrCospPub.changeF2Y(-5L));
		assertEquals("12.34", HrCospPub.changeF2Y("￥1,234"));
		assertEquals("", HrCospPub.changeF2Y("1.5"));
		// changeY2F cuts off rather than rounds: 12.345 yuan gives 1234 fen and "0.129" gives 12,
		// while "7." counts as 7 yuan, 700 fen.
		assertEquals("1234", HrCospPub.changeY2F(12.345));
		assertEquals("123450", HrCospPub.changeY2F("$1,234.5"));
		assertEquals("700", HrCospPub.changeY2F("7."));
		assertEquals("12", HrCospPub.changeY2F("0.129"));
		// add_qfh also cuts off, so 1234567.899 shows as .89, not .90.
		assertEquals("1,234,567.89", HrCospPub.add_qfh(1234567.899));
	}

	@Test
	void stringsAndDates() throws Exception {
		// stringTrim turns null into "".
		assertEquals("", HrCospPub.stringTrim(null));
		assertEquals("a", HrCospPub.stringTrim(" a "));
		// subTextString cuts to a byte count without splitting a two-byte character: "a张长12@#" is
		// 1+2+2+1+1+1+1 = 9 bytes, and the next "好" would make 11, over the limit of 10, so it
		// stops at 9; "交易成功" is exactly 8 bytes.
		assertEquals("9999", call("subTextString", "9999", "8"));
		assertEquals("交易成功", call("subTextString", "交易成功处理完毕", "8"));
		assertEquals("a张长12@#", call("subTextString", "a张长12@#好asd", "10"));
		// addDays rolls across the end of a year and returns unparsable input unchanged;
		// getIntervalDays gives the first date minus the second, and 0 when either fails to parse.
		assertEquals("2027-01-01", call("addDays", "2026-12-31", "1"));
		assertEquals("bad", call("addDays", "bad", "1"));
		assertEquals(59L, call("getIntervalDays", "2026-03-01", "2026-01-01"));
		assertEquals(0L, call("getIntervalDays", "x", "2026-01-01"));
		// getSysDate returns as many characters as asked for among 6, 8, 10, 14 and 19; length 6
		// is the time as hhmmss, and an unlisted length gives 19.
		for (int length : new int[] { 6, 8, 10, 14, 19 })
			assertEquals(length, ((String) call("getSysDate", "" + length)).length());
		assertTrue(((String) call("getSysDate", "6")).matches("([01]\\d|2[0-3])[0-5]\\d[0-5]\\d"));
		assertEquals(19, ((String) call("getSysDate", "7")).length());
	}

	@Test
	void serialNumbers() throws Exception {
		// getSequence draws the next value of the named database sequence, or "" for an unknown
		// sequence.
		long first = Long.parseLong((String) call("getSequence", "SEQ_COSPN_TRXSEQ"));
		assertEquals(first + 1, Long.parseLong((String) call("getSequence", "SEQ_COSPN_TRXSEQ")));
		assertEquals("", call("getSequence", "NO_SUCH_SEQ"));
		// getCospTrxSeq keeps the first eight characters of CospSerno and appends the next
		// sequence value, first + 2 after the two draws above; the old serial is kept in
		// CospSerno_bak.
		FlowContext context = Flows.context("<Channel><CospSerno>2026121200000001</CospSerno></Channel>");
		assertEquals("20261212" + (first + 2), call(context, "getCospTrxSeq"));
		assertEquals("20261212" + (first + 2), context.getValueAt("xml:Channel/CospSerno"));
		assertEquals("2026121200000001", context.getValueAt("xml:Channel/CospSerno_bak"));
	}

	@Test
	void responseCodeMapping() throws Exception {
		FlowContext context = Flows.context("");
		// With a mapping for CORP1/E01, pdata_respconv returns 0 and writes the mapped code and
		// message. Without one it returns -1 and puts the third-party code in Public/RetCode and
		// the third party's TRANSMSG in Trade/PUBLIC/TRANSMSG, or a fixed message when that is
		// absent.
		assertEquals(0, call(context, "pdata_respconv", "CORP1", "E01"));
		assertEquals("1001", context.getValueAt("xml:Trade/PUBLIC/RETCODE"));
		assertEquals("余额不足", context.getValueAt("xml:Public/RetMsg"));
		context = Flows.context("<Trade><CORP><TRANSMSG>corp says no</TRANSMSG></CORP></Trade>");
		assertEquals(-1, call(context, "pdata_respconv", "CORP1", "E99"));
		assertEquals("E99", context.getValueAt("xml:Public/RetCode"));
		assertEquals("corp says no", context.getValueAt("xml:Trade/PUBLIC/TRANSMSG"));
		context = Flows.context("");
		call(context, "pdata_respconv", "CORP1", "E99");
		assertEquals("第三方返回信息转换失败", context.getValueAt("xml:Public/RetMsg"));
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> acctype(String pan) throws Exception {
		return (Map<String, String>) call("get_acctype", pan);
	}

	@Test
	void cardAndAccountChecks() throws Exception {
		// Check-digit tests for 16-, 19- and 15-digit cards; the passing and failing numbers
		// differ only in the last digit.
		assertTrue(HrCospPub.card2112Check16(DEBIT16));
		assertFalse(HrCospPub.card2112Check16("6222021901004103"));
		assertTrue(HrCospPub.card2112Check19("6222021901004109359"));
		assertTrue(HrCospPub.card2121Check15("370012345678905"));
		assertFalse(HrCospPub.card2121Check15("370012345678906"));
		// get_acctype gives Pantype 0 for the account, 1 for the debit cards and 2 for the credit
		// cards. It gives Errcode 0033 for a bad length, 0040 for a failed check digit, and 0039
		// with Pantype -5 for the 999999 card.
		assertEquals(39, HrCospPub.get_acc_chk(ACCOUNT));
		assertEquals("0", acctype(ACCOUNT).get("Pantype"));
		assertEquals("1", acctype(DEBIT16).get("Pantype"));
		assertEquals("1", acctype("6222021901004109359").get("Pantype"));
		assertEquals("2", acctype(CREDIT16).get("Pantype"));
		assertEquals("2", acctype("370012345678905").get("Pantype"));
		assertEquals("0033", acctype("12345").get("Errcode"));
		assertEquals("0040", acctype("6222021901004103").get("Errcode"));
		assertEquals("0040", acctype("1901001234567890138").get("Errcode"));
		Map<String, String> noBin = acctype("9999991901004105");
		assertEquals("0039", noBin.get("Errcode"));
		assertEquals("-5", noBin.get("Pantype"));
		// queryDict returns the dictionary value or ""; queryCardbin lists bin and type for a card
		// length, and only 370012 is seeded with length 15.
		assertEquals("622202,625965", call("queryDict", "16Lbin"));
		assertEquals("", call("queryDict", "none"));
		assertEquals(List.of(Map.of("CARD_BIN", "370012", "CARD_TYPE", "准贷记卡")), call("queryCardbin", "15"));
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> zone(String method, String pan) throws Exception {
		// get_zonebrno takes only the number; get_zonebrno2 takes an extra first argument, passed
		// empty here.
		return (Map<String, String>) (method.equals("get_zonebrno") ? call(method, pan) : call(method, "", pan));
	}

	/**
	 * Writes "ip|port" into the SERVERIP_PORT parameter of app HRYC, which conect87273 reads.
	 */
	private static void point87273At(int port) throws Exception {
		VDbPoolFuns.doExecute("update app_param_data set para_value = ? where app_code = 'HRYC' and"
				+ " para_name = 'SERVERIP_PORT'", new Object[] { "127.0.0.1|" + port });
	}

	@Test
	void zoneAndBranchByTableAndByThe87273Host() throws Exception {
		// Both variants give the same table answers: city code 01901 and branch 00088, the seeded
		// '1901' and '88' padded to five digits.
		for (String method : new String[] { "get_zonebrno", "get_zonebrno2" }) {
			assertEquals(Map.of("Errcode", "0000", "Errmsg", "正常账(卡)号", "Pantype", "0", "city_code", "01901",
					"branch_no", "00088"), zone(method, ACCOUNT));
			assertEquals("1", zone(method, DEBIT16).get("Pantype"));
			assertEquals("01901", zone(method, CREDIT16).get("city_code"));
			assertEquals("0033", zone(method, "123").get("Errcode"));
			assertEquals("0039", zone(method, "9999991901004105").get("Errcode"));
		}
		// While the socket host listens, the zone comes from it, with branch 07777 for
		// CREDIT_BY_HOST.
		try (ServerSocket host = HostStandIn.start87273(0)) {
			point87273At(host.getLocalPort());
			Map<String, String> byHost = zone("get_zonebrno", CREDIT_BY_HOST);
			assertEquals("01901", byHost.get("city_code"));
			assertEquals("07777", byHost.get("branch_no"));
			assertEquals("0000", HrCospPub.conect87273(CREDIT_BY_HOST).get("RETCODE"));
		}
		int closed;
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		// A closed port makes get_zonebrno2 report Pantype -1 and conect87273 return RETCODE 9999;
		// with the parameter row deleted, conect87273 reports that nothing is configured.
		point87273At(closed);
		assertEquals("-1", zone("get_zonebrno2", CREDIT_BY_HOST).get("Pantype"));
		assertEquals("9999", HrCospPub.conect87273(CREDIT_BY_HOST).get("RETCODE"));
		VDbPoolFuns.doExecute("delete from app_param_data where para_name = 'SERVERIP_PORT'", null);
		assertEquals("未配置87273交易GTCG连接IP/PORT数据库参数", HrCospPub.conect87273(CREDIT_BY_HOST).get("RETMSG"));
		// Puts a SERVERIP_PORT row back, pointing at port 1.
		VDbPoolFuns.doExecute("insert into app_param_data values ('HRYC', 0, 'SERVERIP_PORT', '127.0.0.1|1')", null);
	}

	@Test
	void zoneAndBranchThroughDsr() throws Exception {
		// Both conectMaster variants return 0 and write the card number, return code, host message
		// and the card's zone and branch into the context.
		try (ServerSocket host = HostStandIn.startDsr(0, HostStandIn::dsrAnswer)) {
			System.setProperty("dsr.port", "" + host.getLocalPort());
			for (String method : new String[] { "conectMaster", "conectMaster2" }) {
				FlowContext context = Flows.context("");
				assertEquals(0, method.equals("conectMaster") ? call(context, method, DEBIT16)
						: call(context, method, "", DEBIT16));
				assertEquals(DEBIT16, context.getValueAt("xml:Trade/PUBLIC/CARDNO"));
				assertEquals("0", context.getValueAt("xml:Public/RetCode"));
				assertEquals("EI59245 ok", context.getValueAt("xml:Public/hostRetMsg"));
				assertEquals("00041", context.getValueAt("xml:Trade/PUBLIC/CARDZONENO"));
				assertEquals("01901", context.getValueAt("xml:Trade/PUBLIC/CARDBRNO"));
			}
		} finally {
			System.clearProperty("dsr.port");
		}
		// Nothing listens on port 1, so the DSR call fails with RetCode -1.
		System.setProperty("dsr.port", "1");
		try {
			FlowContext context = Flows.context("");
			call(context, "conectMaster", DEBIT16);
			assertEquals("-1", context.getValueAt("xml:Public/RetCode"));
		} finally {
			System.clearProperty("dsr.port");
		}
	}

	@Test
	void zoneAndBranchThroughTheApi() throws Exception {
		// conectMasterApi must leave these Channel and Trade fields intact: the account number and
		// channel serial are checked unchanged afterwards.
		String body = "<Channel><AppCode>HR01</AppCode><EventSerno>E0</EventSerno><CHANSERNO>C0</CHANSERNO></Channel>"
				+ "<Trade><PUBLIC><ACCNO>keep</ACCNO></PUBLIC></Trade>";
		// gateway.url gives the API's base address; the answer lands in CARDINFO ZONENO and BRNO.
		HttpServer host = HostStandIn.startGateway(0);
		System.setProperty("gateway.url", "http://127.0.0.1:" + host.getAddress().getPort());
		try {
			FlowContext context = Flows.context(body);
			assertEquals(0, call(context, "conectMasterApi", CREDIT_BY_HOST));
			assertEquals("01901", context.getValueAt("xml:Trade/CARDINFO/ZONENO"));
			assertEquals("07777", context.getValueAt("xml:Trade/CARDINFO/BRNO"));
			assertEquals("keep", context.getValueAt("xml:Trade/PUBLIC/ACCNO"));
			assertEquals("C0", context.getValueAt("xml:Channel/CHANSERNO"));
		} finally {
			host.stop(0);
			System.clearProperty("gateway.url");
		}
		// This gateway answers ret_code 0 but also a host code, and the call returns -1;
		// lastRequest shows the card info sent, channel type 502 and a new channel serial instead
		// of C0.
		try (TestGateway gateway = new TestGateway(r -> Map.of("public", Map.of("ret_code", "0", "host_retcode", "H9")))) {
			assertEquals(-1, call(Flows.context(body), "conectMasterApi", CREDIT_BY_HOST));
			assertEquals(Map.of("card_no", CREDIT_BY_HOST, "serv_face", "12", "term_id", "COSPN"),
					gateway.lastRequest.get("card_info"));
			assertEquals("502", ((Map<?, ?>) gateway.lastRequest.get("channel")).get("chan_type"));
			assertNotEquals("C0", ((Map<?, ?>) gateway.lastRequest.get("channel")).get("chan_serno"));
		}
		// Nothing listens on port 1, so the call returns -1.
		System.setProperty("gateway.url", "http://127.0.0.1:1");
		try {
			assertEquals(-1, call(Flows.context(body), "conectMasterApi", CREDIT_BY_HOST));
		} finally {
			System.clearProperty("gateway.url");
		}
	}

	@Test
	void channelLog() throws Exception {
		// HrBranchChannelLog creates a channel serial, copies it to EventSerno, copies MAC from
		// Trade/PUBLIC to Channel and logs a row with the IP and cite_dsr 'true'.
		FlowContext context = Flows.context("<Channel><CHANTYPE>101</CHANTYPE><Zoneno>01901</Zoneno></Channel>"
				+ "<Trade><PUBLIC><IP>10.1.1.1</IP><MAC>00-11</MAC></PUBLIC></Trade>");
		assertEquals(true, call(context, "HrBranchChannelLog", ""));
		String serno = (String) context.getValueAt("xml:Channel/CHANSERNO");
		assertEquals(serno, context.getValueAt("xml:Channel/EventSerno"));
		assertEquals("00-11", context.getValueAt("xml:Channel/MAC"));
		assertEquals(1, VDbPoolFuns.getCount("standin_channel_log", "chanserno = ? and cite_dsr = 'true' and ip = ?",
				new Object[] { serno, "10.1.1.1" }));

		// With no Channel data, CHANTYPE is taken from TRX_ORIGIN and the row is logged with
		// cite_dsr 'false'.
		context = Flows.context("<Trade><PUBLIC><TRX_ORIGIN>502</TRX_ORIGIN></PUBLIC></Trade>");
		assertEquals(true, call(context, "HrBranchChannelLog", ""));
		assertEquals("502", context.getValueAt("xml:Channel/CHANTYPE"));
		assertEquals(1, VDbPoolFuns.getCount("standin_channel_log", "chanserno = ? and cite_dsr = 'false'",
				new Object[] { context.getValueAt("xml:Channel/CHANSERNO") }));

		// qryChannelConf returns the matching row as a map keyed by column name, or an empty map
		// when nothing matches.
		assertEquals("007", ((Map<?, ?>) call("qryChannelConf", "HRPUB", "88988", "101")).get("app_seq"));
		assertEquals(Map.of(), call("qryChannelConf", "HRPUB", "x", "101"));
	}

	@Test
	void contextCopy() throws Exception {
		// SetXmlPathToAnother copies a leaf as a value, a subtree as nested maps, repeated
		// elements as rows reachable by index and repeated leaves as a list, and does nothing for
		// a missing source.
		FlowContext context = Flows.context("<A><LEAF>1</LEAF><TREE><X>2</X><Y><Z>3</Z></Y></TREE>"
				+ "<ROW><N>1</N></ROW><ROW><N>2</N></ROW><V>a</V><V>b</V></A>");
		call(context, "SetXmlPathToAnother", "xml:A/LEAF", "xml:B/LEAF");
		call(context, "SetXmlPathToAnother", "xml:A/TREE", "xml:B/TREE");
		call(context, "SetXmlPathToAnother", "xml:A/ROW", "xml:B/ROW");
		call(context, "SetXmlPathToAnother", "xml:A/V", "xml:B/V");
		call(context, "SetXmlPathToAnother", "xml:A/NONE", "xml:B/NONE");
		assertEquals(context.getValueAt("xml:A/LEAF"), context.getValueAt("xml:B/LEAF"));
		assertEquals(Map.of("X", "2", "Y", Map.of("Z", "3")), context.getValueAt("xml:B/TREE"));
		assertEquals("2", context.getValueAt("xml:B/ROW[2]/N"));
		assertEquals(List.of("a", "b"), context.getValueAt("xml:B/V"));
		assertEquals(null, context.getValueAt("xml:B/NONE"));
	}
}
