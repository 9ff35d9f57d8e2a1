/*
 * Uses the IBusiLogDao from BusiLogDaoFactory on journal rows made by running InsertJnlOpStep with
 * IsNewApp 0 and IsToThird 1, which start at TRXFLAG 6. One test covers lookups by serial and by
 * where-clause. The other feeds each EnumResult to the two update methods and checks TRXFLAG along
 * with its MAST210 copy in mastls.
 */
package com.icbc.cosp.hrpub.bean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.icbc.cosp.hrpub.bean.BusiLogDtl.BusiLogDaoFactory;
import com.icbc.cosp.hrpub.bean.BusiLogDtl.BusiLogDtl;
import com.icbc.cosp.hrpub.bean.BusiLogDtl.IBusiLogDao;
import com.icbc.cosp.hrpub.util.db.VDbProcess;
import com.icbc.cosp.hrpub.util.trx.EnumResult;
import com.icbc.cospn.util.DbUtil;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import standin.Flows;
import standin.Journal;

class BusiLogDaoTest {
	private static final IBusiLogDao DAO = BusiLogDaoFactory.getInstance();

	/** An old-app row written by InsertJnlOpStep, with a third-party serial shorter than eight characters. */
	private static String journalRow() throws Exception {
		String serno = Journal.cospSerno();
		Map<String, String> fields = Journal.tradePublic();
		fields.put("CORPSERNO", "C1");
		assertEquals(List.of(0), Flows.run(Journal.context(serno, fields),
				Journal.step("com.icbc.cospn.hrpub.InsertJnlOpStep", "IsNewApp", "0", "IsToThird", "1")));
		return serno;
	}

	private static void update(BusiLogDtl row, EnumResult result, boolean cancel) throws Exception {
		// The code is "C" plus the ordinal; the asserts expect C0 for Ok and C1 for Fail.
		row.setCorpErrCode("C" + result.ordinal());
		row.setCorpErrMsg("third " + result);
		// Each update runs on its own VDbProcess over a pooled connection, closed when the block
		// ends.
		try (VDbProcess process = new VDbProcess()) {
			process.setConnection(DbUtil.getJDBCTemplate().getDataSource().getConnection());
			if (cancel)
				DAO.update_afterToThirdForCancelTrx(process, row, result);
			else
				DAO.update_afterToThird(process, row, result);
		}
	}

	private static void assertFlags(String serno, String flag) throws Exception {
		assertEquals(flag, Journal.row(serno).get("TRXFLAG"));
		assertEquals(flag, Journal.mastls(serno.substring(12)).get("MAST210"));
	}

	@Test
	void queriesFindTheRowByWhereAndByCospSerno() throws Exception {
		String serno = journalRow();
		// The last argument picks the outcome here: 0 finds the row, 1 gives null, 2 throws.
		BusiLogDtl row = DAO.queryByCospSerno("20261212", serno, 0);
		assertEquals(serno, row.getCosp_serno());
		assertEquals("6", row.getTrxFlag());
		assertNull(DAO.queryByCospSerno("20261212", serno, 1));
		assertThrows(Exception.class, () -> DAO.queryByCospSerno("20261212", serno, 2));
		// Positional parameters fill the where-clause; flag 6 matches one row, flag 0 none, and an
		// unknown column throws.
		assertEquals(1, DAO.queryByWhereSql("WHERE cosp_serno=? AND trxflag=?", new String[] { serno, "6" }).length);
		assertEquals(0, DAO.queryByWhereSql("WHERE cosp_serno=? AND trxflag=?", new String[] { serno, "0" }).length);
		assertThrows(Exception.class, () -> DAO.queryByWhereSql("WHERE no_such_column=?", new String[] { "x" }));
	}

	@Test
	void thirdPartyResultsMapToFlags() throws Exception {
		String serno = journalRow();
		BusiLogDtl row = DAO.queryByCospSerno("20261212", serno, 0);
		// Plain updates map Fail to 4, UnKnown to 6 and Ok to 0, and store the message in MAST150.
		update(row, EnumResult.Fail, false);
		assertFlags(serno, "4");
		assertEquals("third Fail", Journal.mastls(serno.substring(12)).get("MAST150"));
		update(row, EnumResult.UnKnown, false);
		assertFlags(serno, "6");
		update(row, EnumResult.Ok, false);
		assertFlags(serno, "0");
		assertEquals("C0", Journal.row(serno).get("CORPERRCODE"));

		// The reversal update flips Ok and Fail: Fail gives 0, Ok gives 4, and UnKnown is still 6.
		update(row, EnumResult.Fail, true);
		assertFlags(serno, "0");
		assertEquals("C1", Journal.row(serno).get("CORPERRCODE"));
		update(row, EnumResult.UnKnown, true);
		assertFlags(serno, "6");
		update(row, EnumResult.Ok, true);
		assertFlags(serno, "4");

		BusiLogDtl reversal = new BusiLogDtl();
		// A blank row and a null process both end in NullPointerException.
		assertThrows(NullPointerException.class, () -> update(reversal, EnumResult.Ok, false));
		assertThrows(NullPointerException.class, () -> DAO.update_afterToThird(null, row, EnumResult.Ok));
	}
}
