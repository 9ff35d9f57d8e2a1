/* Stand-in for the platform's event serial source: the work date, the channel type and the next value of SEQ_STANDIN_EVENT. */
package com.icbc.cospn.event;

import com.icbc.cospn.util.DateUtil;
import com.icbc.cospn.util.DbUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public final class BranchEventSernoManager {
	private BranchEventSernoManager() {
	}

	/** Draws the next event serial; the connection handed in is closed. */
	public static String getCorpEventSerno(Connection conn, String chantype, String appSeq, String zoneno)
			throws SQLException {
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery("select SEQ_STANDIN_EVENT.nextval from dual");
			rs.next();
			return DateUtil.getSysDate("yyyyMMdd") + chantype + String.format("%09d", rs.getLong(1));
		} finally {
			DbUtil.closeConnection(conn, stmt, rs);
		}
	}
}
