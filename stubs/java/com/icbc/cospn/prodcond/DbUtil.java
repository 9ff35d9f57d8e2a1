/* Stand-in for the platform's statement and result-set closers; each accepts null. */
package com.icbc.cospn.prodcond;

import java.sql.ResultSet;
import java.sql.Statement;

public final class DbUtil {
	private DbUtil() {
	}

	public static void closeStatement(Statement stmt) {
		com.icbc.cospn.util.DbUtil.closeStatement(stmt);
	}

	public static void closeResultSet(ResultSet rs) {
		com.icbc.cospn.util.DbUtil.closeConnection(null, rs);
	}
}
