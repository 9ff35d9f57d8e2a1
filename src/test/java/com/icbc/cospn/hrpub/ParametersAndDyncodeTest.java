/*
 * Tests parameter loading and dynamic step dispatch against tables seeded once for the class.
 * app_param maps each parameter of an app to an xml path and a uniqueFlag letter. app_param_data
 * holds the value of each parameter per group index, and app_dyncode lists step classes per trade
 * code. Each test runs GetSysParametersOpStep, HrCospUtil.syncGetSysParameters,
 * GetZzsParametersOpStep or DyncodeOpstep on an inline context. It then reads the loaded values
 * and error nodes back from context paths.
 */
package com.icbc.cospn.hrpub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icbc.cosp.hrpub.util.db.VDbPoolFuns;
import com.icbc.cosp.hrpub.util.trx.HrCospUtil;
import com.icbc.cospn.runtime.entity.Cosp;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.FlowContext;
import standin.Flows;

class ParametersAndDyncodeTest {
	@BeforeAll
	static void seed() throws Exception {
		// CITY, flagged 0, lives in group 0. FEE is flagged a, ITEM and KIND are flagged b, and
		// RATE is flagged c. The ZZSCS parameters carry no flag. The dyncode row for DYN1 names
		// one working class, one loader and one class that does not exist, under class0 to class2.
		String[] rows = { "insert into app_param values ('HRP', 'CITY', 'xml:Trade/PARA/CITY', '0')",
				"insert into app_param values ('HRP', 'FEE', 'xml:Trade/PARA/FEE', 'a')",
				"insert into app_param values ('HRP', 'ITEM', 'xml:Trade/PARA/ITEM', 'b')",
				"insert into app_param values ('HRP', 'KIND', 'xml:Trade/PARA/KIND', 'b')",
				"insert into app_param values ('HRP', 'RATE', 'xml:Trade/PARA/RATE', 'c')",
				"insert into app_param_data values ('HRP', 0, 'CITY', 'Hangzhou')",
				"insert into app_param values ('ZZSCS', 'APPCODE', 'xml:ZZS/APPCODE', null)",
				"insert into app_param values ('ZZSCS', 'TRXCODE', 'xml:ZZS/TRXCODE', null)",
				"insert into app_param values ('ZZSCS', 'CSBZ', 'xml:ZZS/CSBZ', null)",
				"insert into app_param values ('ZZSCS', 'TAXRATE', 'xml:ZZS/TAXRATE', null)",
				"insert into app_dyncode (trxcode, flag, appcode, class0, class1, class2) values ('DYN1', '1', 'HRP',"
						+ " 'com.icbc.cospn.hrpub.DoNothingOpStep', 'com.icbc.cospn.hrpub.GetSysParametersOpStep',"
						+ " 'no.such.Step')" };
		for (String row : rows)
			VDbPoolFuns.doExecute(row, null);
		// Each entry holds a group index followed by FEE, ITEM, KIND and RATE. FEE 6 occurs in
		// groups 2 and 3, so FEE alone cannot pick between them. ITEM power with KIND home picks
		// only group 2.
		String[][] groups = { { "1", "5", "water", "home", "0.1" }, { "2", "6", "power", "home", "0.2" },
				{ "3", "6", "gas", "shop", "0.3" } };
		// The loop runs i from 1 to 4, so the empty first name lines up with the group index in
		// g[0] and is never inserted.
		for (String[] g : groups)
			for (int i = 1; i < 5; i++)
				VDbPoolFuns.doExecute("insert into app_param_data values ('HRP', ?, ?, ?)",
						new Object[] { Integer.valueOf(g[0]), new String[] { "", "FEE", "ITEM", "KIND", "RATE" }[i], g[i] });
		// Each entry holds a group index, CSBZ and TAXRATE. Both groups share APPCODE HR01 and
		// TRXCODE Z100, so CSBZ alone tells them apart.
		String[][] zzs = { { "11", "0", "0.06" }, { "12", "1", "0.03" } };
		for (String[] g : zzs)
			for (String[] p : new String[][] { { "APPCODE", "HR01" }, { "TRXCODE", "Z100" }, { "CSBZ", g[1] },
					{ "TAXRATE", g[2] } })
				VDbPoolFuns.doExecute("insert into app_param_data values ('ZZSCS', ?, ?, ?)",
						new Object[] { Integer.valueOf(g[0]), p[0], p[1] });
	}

	/**
	 * AppCode HRP selects the app_param rows. The flag is handed to the step as a quoted literal
	 * input.
	 */
	private static FlowContext sysParams(String flag, String trade) throws Exception {
		FlowContext context = Flows.context("<Channel><AppCode>HRP</AppCode></Channel><Trade>" + trade + "</Trade>");
		Flows.run(context, "<step class='com.icbc.cospn.hrpub.GetSysParametersOpStep' id='p'><input name='uniqueFlag'"
				+ " src=\"'" + flag + "'\"/><output name='errCode' target='xml:Out/errCode'/>"
				+ "<output name='errMsg' target='xml:Out/errMsg'/></step>");
		return context;
	}

	@Test
	void sysParametersLoadByFlagAndIndexGroup() throws Exception {
		// Flag 0 loads only the group-0 parameters, so FEE, flagged a, stays unset.
		FlowContext context = sysParams("0", "");
		assertEquals("0", context.getValueAt("xml:Out/errCode"));
		assertEquals("Hangzhou", context.getValueAt("xml:Trade/PARA/CITY"));
		assertNull(context.getValueAt("xml:Trade/PARA/FEE"));

		// The padded flag is still accepted. FEE 5 matches only group 1, which loads ITEM and
		// RATE, and the flag-0 CITY is loaded as well.
		context = sysParams(" a ", "<PARA><FEE>5</FEE></PARA>");
		assertEquals("0", context.getValueAt("xml:Out/errCode"));
		assertEquals("water", context.getValueAt("xml:Trade/PARA/ITEM"));
		assertEquals("0.1", context.getValueAt("xml:Trade/PARA/RATE"));
		assertEquals("Hangzhou", context.getValueAt("xml:Trade/PARA/CITY"));

		// The literal z would be rejected, as the last assertion shows. A uniqueFlag node under
		// Trade/PUBLIC is used instead, and ITEM power with KIND home resolves to group 2.
		context = sysParams("z", "<PUBLIC><uniqueFlag>b</uniqueFlag></PUBLIC><PARA><ITEM>power</ITEM><KIND>home</KIND></PARA>");
		assertEquals("6", context.getValueAt("xml:Trade/PARA/FEE"));
		assertEquals("0.2", context.getValueAt("xml:Trade/PARA/RATE"));

		// FEE 7 matches no group, while FEE 6 matches groups 2 and 3. Each case yields its own
		// message.
		assertEquals("参数表app_param_data未正确配置,通过关键参数名称及参数值未查询到分组",
				sysParams("a", "<PARA><FEE>7</FEE></PARA>").getValueAt("xml:Out/errMsg"));
		assertEquals("参数表app_param_data未正确配置,输入的参数非唯一索引,查询到多条分组记录",
				sysParams("a", "<PARA><FEE>6</FEE></PARA>").getValueAt("xml:Out/errMsg"));
		assertEquals("输入uniqueFlag的值只能是0,a,b,c,d,e其中之一", sysParams("z", "").getValueAt("xml:Out/errMsg"));
	}

	@Test
	void syncGetSysParametersLoadsOrThrows() throws Exception {
		// The direct call loads the whole group found from FEE 5 and writes no xml:Public node on
		// success. After FEE is changed to 7, no group matches and the call throws instead of
		// setting error nodes.
		FlowContext context = Flows.context("<Channel><AppCode>HRP</AppCode></Channel><Trade><PARA><FEE>5</FEE></PARA></Trade>");
		HrCospUtil.syncGetSysParameters(new DoNothingOpStep(), context, "a");
		assertEquals("home", context.getValueAt("xml:Trade/PARA/KIND"));
		assertNull(context.getValueAt("xml:Public"));
		context.setValueAt("xml:Trade/PARA/FEE", "7");
		Exception e = assertThrows(Exception.class, () -> HrCospUtil.syncGetSysParameters(new DoNothingOpStep(), context, "a"));
		assertTrue(e.getMessage().startsWith("获取系统参数失败,"), e.getMessage());
	}

	/**
	 * AppCode and TrxCode from Channel, with csbz, pick a ZZSCS group. Under realflag 1,
	 * TEMP/REALTRNOVR is copied to PUBLIC/REALTRNOVR. The step must return 0 even when no group
	 * matches.
	 */
	private static FlowContext zzs(String csbz, String realflag, String trxCode) throws Exception {
		FlowContext context = Flows.context("<Channel><AppCode>HR01</AppCode><TrxCode>" + trxCode + "</TrxCode></Channel>"
				+ "<TEMP><REALTRNOVR>1000.00</REALTRNOVR></TEMP>");
		assertEquals(List.of(0), Flows.run(context, "<step class='com.icbc.cospn.hrpub.opstep.GetZzsParametersOpStep' id='z'>"
				+ "<input name='csbz' src=\"'" + csbz + "'\"/><input name='realflag' src=\"'" + realflag + "'\"/></step>"));
		return context;
	}

	@Test
	void zzsParametersLoadTheGroupOfAppTradeAndCsbz() throws Exception {
		// csbz 0 selects group 11 with rate 0.06, and realflag 0 leaves PUBLIC/REALTRNOVR unset.
		FlowContext context = zzs("0", "0", "Z100");
		assertEquals("0.06", context.getValueAt("xml:ZZS/TAXRATE"));
		assertEquals("0000", context.getValueAt("xml:Trade/PUBLIC/RETCODE"));
		assertNull(context.getValueAt("xml:PUBLIC/REALTRNOVR"));
		context = zzs("1", "1", "Z100");
		assertEquals("0.03", context.getValueAt("xml:ZZS/TAXRATE"));
		assertEquals("1000.00", context.getValueAt("xml:PUBLIC/REALTRNOVR"));
		// No group has TRXCODE Z999. The step still returns 0 but writes 9800 and a failure
		// message to the return nodes.
		context = zzs("1", "1", "Z999");
		assertEquals("9800", context.getValueAt("xml:Public/RetCode"));
		assertEquals("交易失败", context.getValueAt("xml:Trade/PUBLIC/TRANSMSG"));
	}

	private static List<Object> dyncode(FlowContext context, String flownum) throws Exception {
		return Flows.run(context, "<step class='com.icbc.cospn.hrpub.DyncodeOpstep' id='d'><input name='flownum' src=\""
				+ flownum + "\"/><output name='errCode' target='xml:Out/errCode'/>"
				+ "<output name='errMsg' target='xml:Out/errMsg'/></step>");
	}

	@Test
	void dyncodeRunsTheConfiguredSteps() throws Exception {
		// The context starts under HR01, but the DYN1 row belongs to HRP. After flownum 0 both the
		// Channel node and the _cosp entity carry HRP, which flownum 1 then relies on to load HRP
		// parameters with uniqueFlag 0.
		FlowContext context = Flows.context("<Channel><AppCode>HR01</AppCode><TrxCode>DYN1</TrxCode></Channel>"
				+ "<Trade><PUBLIC><uniqueFlag>0</uniqueFlag></PUBLIC></Trade>");
		assertEquals(List.of(0), dyncode(context, "0"));
		assertEquals("com.icbc.cospn.hrpub.GetSysParametersOpStep", context.getValueAt("xml:Trade/PUBLIC/CLASSNAME1"));
		assertEquals("HRP", context.getValueAt("xml:Channel/AppCode"));
		assertEquals("HRP", ((Cosp) context.get("_cosp")).getAppCode());
		assertEquals("0000", context.getValueAt("xml:Out/errCode"));
		assertEquals("交易成功", context.getValueAt("xml:Out/errMsg"));

		assertEquals(List.of(0), dyncode(context, "1"));
		assertEquals("Hangzhou", context.getValueAt("xml:Trade/PARA/CITY"));

		// flownum 2 names a class that cannot be loaded, so the step returns -1 and the message
		// carries that class name. flownum 12 is refused as bad input.
		assertEquals(List.of(-1), dyncode(context, "2"));
		assertEquals("动态调用no.such.Step失败", context.getValueAt("xml:Out/errMsg"));
		assertEquals(List.of(-1), dyncode(context, "12"));
		assertTrue(((String) context.getValueAt("xml:Out/errMsg")).startsWith("输入参数有误"));

		// A trade code with no app_dyncode row fails, and the reason goes to TRANSMSG.
		context = Flows.context("<Channel><AppCode>HR01</AppCode><TrxCode>NONE</TrxCode></Channel>");
		assertEquals(List.of(-1), dyncode(context, "0"));
		assertEquals("该交易[NONE]流程数据库未配置", context.getValueAt("xml:Trade/PUBLIC/TRANSMSG"));
	}
}
