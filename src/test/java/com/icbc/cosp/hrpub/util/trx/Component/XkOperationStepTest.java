/*
 * Runs a subclass of XkOperationStep through a flow to check what XkContext offers a step and how
 * the base class handles its return value and exceptions. doExecute's result becomes the flow's
 * exit code, while an exception turns it into -1 and fills the return code and message fields.
 */
package com.icbc.cosp.hrpub.util.trx.Component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icbc.cte.logging.Log;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.FlowContext;
import standin.Flows;

class XkOperationStepTest {
	/** A caller's own step, as a flow would run it. */
	public static class CallerStep extends XkOperationStep {
		@Override
		protected int doExecute(XkContext context, Log logger) throws Exception {
			// The separator is passed in: '/' rewrites the dashed workdate into slash form, and
			// ':' splits the six-digit time into hh:mm:ss.
			context.setValueAt("xml:Out/DATE10", context.getPublicWorkdate10('/'));
			context.setValueAt("xml:Out/TIME", context.getWorkTime(':'));
			// Takes the last eight characters of the channel serial; for a 16-digit serial that is
			// "00001234".
			context.setValueAt("xml:Out/SERNO8", context.getCospSerno8());
			context.rmValueAt("xml:Trade/TMP");
			setExitCode(context, false, 0, "done");
			// setExitCode with false writes "done" to Public/RetMsg but leaves
			// Trade/PUBLIC/TRANSMSG unset, as the first test checks.
			return Integer.parseInt(context.getStringNotNil("xml:Trade/NEXT", "NEXT missing"));
		}
	}

	/**
	 * The flow XML names the step by its class.
	 */
	private static final String STEP = "<step class='" + CallerStep.class.getName() + "' id='x'/>";

	@Test
	void callerStepRunsThroughXkContext() throws Exception {
		FlowContext context = Flows.context("<Channel><CospSerno>2026121200001234</CospSerno></Channel>"
				+ "<Trade><PUBLIC><WORKDATE>2026-12-01</WORKDATE><WORKTIME>083005</WORKTIME></PUBLIC>"
				+ "<TMP>1</TMP><NEXT>3</NEXT></Trade>");
		assertEquals(List.of(3), Flows.run(context, STEP));
		assertEquals("2026/12/01", context.getValueAt("xml:Out/DATE10"));
		assertEquals("08:30:05", context.getValueAt("xml:Out/TIME"));
		assertEquals("00001234", context.getValueAt("xml:Out/SERNO8"));
		assertNull(context.getValueAt("xml:Trade/TMP"));
		assertEquals("done", context.getValueAt("xml:Public/RetMsg"));
		assertNull(context.getValueAt("xml:Trade/PUBLIC/TRANSMSG"));
	}

	@Test
	void failuresBecomeMinusOneWithExitFields() throws Exception {
		// A month of 13 makes the date call throw, so the step ends with -1 and RETCODE "-1".
		FlowContext context = Flows.context("<Channel><CospSerno>12345678</CospSerno></Channel>"
				+ "<Trade><PUBLIC><WORKDATE>2026-13-01</WORKDATE></PUBLIC></Trade>");
		assertEquals(List.of(-1), Flows.run(context, STEP));
		assertEquals("-1", context.getValueAt("xml:Trade/PUBLIC/RETCODE"));

		// With no WORKDATE, the context fills an eight-character one, and the step then fails on
		// the missing NEXT, whose message ends the RetMsg.
		context = Flows.context("<Channel><CospSerno>12345678</CospSerno></Channel>");
		assertEquals(List.of(-1), Flows.run(context, STEP));
		assertEquals(8, ((String) context.getValueAt("xml:Trade/PUBLIC/WORKDATE")).length());
		assertTrue(((String) context.getValueAt("xml:Public/RetMsg")).endsWith("NEXT missing"));
	}
}
