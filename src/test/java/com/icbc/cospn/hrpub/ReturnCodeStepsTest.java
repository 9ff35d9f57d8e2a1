/*
 * Checks how XmlHrTool calls, DoNothingOpStep, SetReturnMsgOpStep and the HrBakFormat wrapper read
 * and write the return-code and message nodes. The same code and message are expected in both
 * xml:Public and xml:Trade/PUBLIC, with the next path under xml:PUBLIC/NEXTPATH. Within a flow
 * each writer overwrites the last, so the final node state reflects only the last call. Errors
 * raised by a tool call come back as that call's entry in the result list.
 */
package com.icbc.cospn.hrpub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icbc.cte.base.TranFailException;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import standin.FlowContext;
import standin.Flows;

class ReturnCodeStepsTest {
	/**
	 * The tag is left open so each use appends the quoted method name and its arg elements.
	 */
	private static final String TOOL = "<call class='com.icbc.cospn.hrpub.XmlHrTool' method=";

	/**
	 * nextPath is compared as an Object, so an Integer 0 and a missing node (null) count as
	 * different.
	 */
	private static void assertReturnNodes(FlowContext context, String code, String msg, Object nextPath)
			throws Exception {
		assertEquals(code, context.getValueAt("xml:Public/RetCode"));
		assertEquals(msg, context.getValueAt("xml:Public/RetMsg"));
		assertEquals(code, context.getValueAt("xml:Trade/PUBLIC/RETCODE"));
		assertEquals(msg, context.getValueAt("xml:Trade/PUBLIC/TRANSMSG"));
		assertEquals(nextPath, context.getValueAt("xml:PUBLIC/NEXTPATH"));
	}

	@Test
	void stepsAndToolSetAndReadReturnNodes() throws Exception {
		FlowContext context = Flows.context("<Trade><PUBLIC><ZONENO>1901</ZONENO></PUBLIC></Trade>");
		// Xml_GetElement with true returns the value of a present node, and without the flag a
		// missing node gives null. Xml_SetElement yields null. DoNothingOpStep returns 0 and
		// writes the success code, message and next path 0.
		List<Object> results = Flows.run(context,
				TOOL + "'Xml_GetElement'><arg>xml:Trade/PUBLIC/ZONENO</arg><arg>true</arg></call>"
						+ TOOL + "'Xml_GetElement'><arg>xml:Trade/PUBLIC/NONE</arg></call>"
						+ TOOL + "'Xml_SetElement'><arg>xml:Trade/PUBLIC/NOTE</arg><arg>paid</arg></call>"
						+ "<step class='com.icbc.cospn.hrpub.DoNothingOpStep' id='n'/>");
		assertEquals(Arrays.asList("1901", null, null, 0), results);
		assertEquals("paid", context.getValueAt("xml:Trade/PUBLIC/NOTE"));
		assertReturnNodes(context, "0000", "交易成功", 0);

		// SetReturnMsgOpStep first writes 1234 with the NOTE text. Xml_SetMsg then replaces both
		// and sets next path 2, which is also its result.
		results = Flows.run(context, "<step class='com.icbc.cospn.hrpub.SetReturnMsgOpStep' id='s'>"
				+ "<input name='retCode' src=\"'1234'\"/><input name='retMsg' src='xml:Trade/PUBLIC/NOTE'/></step>"
				+ TOOL + "'Xml_SetMsg'><arg>9</arg><arg>nine</arg><arg>2</arg></call>");
		assertEquals(Arrays.asList(0, 2), results);
		assertReturnNodes(context, "9", "nine", 2);
	}

	@Test
	void mustHaveElementAndSetErrThrowWithErrorNodes() throws Exception {
		// A node that exists but is empty fails the must-have check. The TranFailException comes
		// back as the call's result, and the error nodes get -1 with next path -1.
		FlowContext context = Flows.context("<Trade><PUBLIC><EMPTY></EMPTY></PUBLIC></Trade>");
		List<Object> results = Flows.run(context,
				TOOL + "'Xml_GetElement'><arg>xml:Trade/PUBLIC/EMPTY</arg><arg>true</arg></call>");
		assertTrue(results.get(0) instanceof TranFailException);
		assertReturnNodes(context, "-1", "->Xml_GetElement获取xml:Trade/PUBLIC/EMPTY结点错误", -1);

		context = Flows.context("");
		// With all arguments empty, Xml_SetErr falls back to -1 and a generic message and leaves
		// NEXTPATH unset. Given values replace both.
		results = Flows.run(context, TOOL + "'Xml_SetErr'><arg></arg><arg></arg><arg></arg></call>");
		assertTrue(results.get(0) instanceof TranFailException);
		assertReturnNodes(context, "-1", "系统出错", null);
		Flows.run(context, TOOL + "'Xml_SetErr'><arg>E1</arg><arg>bad</arg><arg></arg></call>");
		assertEquals("E1", context.getValueAt("xml:Trade/PUBLIC/RETCODE"));
		assertEquals("bad", context.getValueAt("xml:Public/RetMsg"));
	}

	@Test
	void bakFormatWrapsTradeAsMapsWithSuccessCode() throws Exception {
		FlowContext context = Flows.context("<Trade><PUBLIC><AMOUNT>100</AMOUNT></PUBLIC>"
				+ "<ITEM><N>1</N></ITEM><ITEM><N>2</N></ITEM></Trade>");
		// The children of Trade are written under a MAPS root in order, repeated ITEM nodes
		// included. With no prior RetCode, succCode and succMsg are added inside PUBLIC and
		// succCode is set as Public/RetCode.
		List<Object> results = Flows.run(context, "<wrapper class='com.icbc.cospn.hrpub.HrBakFormat'>"
				+ "<property name='succCode' value='0000'/><property name='succMsg' value='ok'/></wrapper>");
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><MAPS><PUBLIC><AMOUNT>100</AMOUNT>"
				+ "<RETCODE>0000</RETCODE><TRANSMSG>ok</TRANSMSG></PUBLIC><ITEM><N>1</N></ITEM><ITEM><N>2</N></ITEM>"
				+ "</MAPS>", results.get(0));
		assertEquals("0000", context.getValueAt("xml:Public/RetCode"));

		// An existing RetCode E9 is kept, nothing is added to Trade, and the encoding property
		// goes into the XML declaration.
		context = Flows.context("<Public><RetCode>E9</RetCode></Public><Trade><A>1</A></Trade>");
		results = Flows.run(context, "<wrapper class='com.icbc.cospn.hrpub.HrBakFormat'>"
				+ "<property name='encoding' value='GBK'/></wrapper>");
		assertEquals("<?xml version=\"1.0\" encoding=\"GBK\"?><MAPS><A>1</A></MAPS>", results.get(0));
		assertEquals("E9", context.getValueAt("xml:Public/RetCode"));
		assertNull(context.getValueAt("xml:Trade/PUBLIC/RETCODE"));
	}
}
