/*
 * Checks that generateNextCospSerno returns 20 characters whose part after the first eight grows
 * by one per call, and that a failing sequence surfaces as an exception carrying the database
 * message after a fixed prefix.
 */
package com.icbc.cosp.hrpub.util.trx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icbc.cosp.hrpub.util.db.VDbPoolFuns;

import org.junit.jupiter.api.Test;

class HrCospUtilTest {
	@Test
	void nextCospSernoComesFromTheProcedureOrItsMessage() throws Exception {
		String first = HrCospUtil.generateNextCospSerno();
		String second = HrCospUtil.generateNextCospSerno();
		assertEquals(20, first.length());
		assertEquals(Long.parseLong(first.substring(8)) + 1, Long.parseLong(second.substring(8)));

		// Dropping the sequence forces the failure path; finally recreates it so later callers can
		// keep drawing numbers.
		VDbPoolFuns.doExecute("drop sequence SEQ_STANDIN_COSPSERNO", null);
		try {
			Exception e = assertThrows(Exception.class, HrCospUtil::generateNextCospSerno);
			assertTrue(e.getMessage().startsWith("获取下一平台流水号失败,serial sequence unavailable"), e.getMessage());
		} finally {
			VDbPoolFuns.doExecute("create sequence SEQ_STANDIN_COSPSERNO start with 1000000", null);
		}
	}
}
