/*
 * Checks the byte-width padding and column splitting helpers, the string and amount helpers, how
 * ApiRetInfo turns a platform code and a host code into a result, code and message, and removal of
 * a node from a flow context by path. Each test calls the static helpers directly, except the
 * last, which first builds a context from XML.
 */
package com.icbc.cosp.hrpub.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icbc.cosp.hrpub.util.trx.ApiRetInfo;
import com.icbc.cosp.hrpub.util.trx.EnumResult;

import java.nio.charset.Charset;

import org.junit.jupiter.api.Test;

import standin.FlowContext;
import standin.Flows;

class TextAndNumberUtilTest {
	/**
	 * GBK encodes each Chinese character in two bytes, so "张" fills two of the four-byte widths
	 * below.
	 */
	private static final Charset GBK = Charset.forName("GBK");

	@Test
	void fixedWidthPadsAndSplitsByBytes() throws Exception {
		// lpad counts bytes, so "张" (two bytes) needs two '0' to reach width 4; "张三" is four
		// bytes, wider than 3, and throws instead of being cut.
		assertEquals("00张", HrFixByteUtil.lpad("张", 4, '0'));
		assertEquals("张  ", HrFixByteUtil.rpad("张", 4, ' ', GBK));
		assertEquals("000", HrFixByteUtil.lpad(null, 3, '0'));
		assertThrows(Exception.class, () -> HrFixByteUtil.lpad("张三", 3, '0'));
		// Widths 2 and 2 take "张" and "12", and the bytes after the last width come back as a
		// final column "tail"; a width that runs past the end, or a zero width, throws.
		assertArrayEquals(new String[] { "张", "12", "tail" },
				HrFixByteUtil.splitCols("张12tail", new int[] { 2, 2 }, GBK));
		assertThrows(Exception.class, () -> HrFixByteUtil.splitCols("12", new int[] { 3 }, GBK));
		assertThrows(Exception.class, () -> HrFixByteUtil.splitCols(new byte[2], new int[] { 0 }));
		assertEquals("**ab", HrFixCharsUtil.leftPad("ab", '*', 4));
		assertEquals("ab**", HrFixCharsUtil.rightPad("ab", '*', 4, GBK));
	}

	@Test
	void stringsAndAmounts() {
		// isAllChar0 ignores surrounding spaces but needs at least one '0' and no other character.
		assertTrue(HrStringUtil.isAllChar0(" 000 "));
		assertFalse(HrStringUtil.isAllChar0(" "));
		assertFalse(HrStringUtil.isAllChar0("0010"));
		// Splitting "aaa" on "aa" matches from the left, leaving "" and "a"; a trailing separator
		// keeps an empty last field, while empty input gives no fields at all.
		assertArrayEquals(new String[] { "", "a" }, HrStringUtil.split("aaa", "aa"));
		assertArrayEquals(new String[] { "a", "" }, HrStringUtil.split("a,", ','));
		assertArrayEquals(new String[0], HrStringUtil.split("", ","));
		// equalsAmount absorbs floating error such as 0.1 + 0.2, yet still tells 1.001 from 1.002.
		assertTrue(HrNumberUtil.equalsAmount(0.1 + 0.2, 0.3));
		assertFalse(HrNumberUtil.equalsAmount(1.001, 1.002));
		assertEquals("1,234.50", HrNumberUtil.format(1234.5, "#,##0.00"));
	}

	@Test
	void apiRetInfoMapsPlatformAndHostCodes() {
		// Platform code "0" with host code "000" is Ok; a non-zero platform code fails, and a
		// blank message is reported as "空".
		assertEquals(EnumResult.Ok, new ApiRetInfo("0", "000", "m").getResult());
		ApiRetInfo fail = new ApiRetInfo("E1", "0", " ");
		assertEquals(EnumResult.Fail, fail.getResult());
		assertEquals("空", fail.getRetMessage());
		// In the four-argument form, a host code other than "-1" becomes the return code, while
		// "-1" makes the host message the return message; an empty host code gives UnKnown, and a
		// null platform code reads back as "-1".
		assertEquals("H9", new ApiRetInfo("0", "H9", "m", "host").getRetCode());
		assertEquals("host", new ApiRetInfo("0", "-1", "m", "host").getRetMessage());
		assertEquals(EnumResult.UnKnown, new ApiRetInfo("0", "", "m").getResult());
		assertEquals("-1", new ApiRetInfo(null, "0", "m").getRetCode());
	}

	@Test
	void rmValueAtRemovesTheNode() throws Exception {
		FlowContext context = Flows.context("<A><B>1</B><C>2</C></A>");
		HrContextUtil.rmValueAt(context, "xml:A/B");
		assertNull(context.getValueAt("xml:A/B"));
		assertEquals("2", context.getValueAt("xml:A/C"));
	}
}
