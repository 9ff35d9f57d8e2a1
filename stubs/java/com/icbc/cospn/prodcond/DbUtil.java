/* Stand-in for the platform's statement and result-set closers; each accepts null. */
package com.icbc.cospn.prodcond;

import java.sql.ResultSet;
import java.sql.Statement;

public final class DbUtil {
	private DbUtil() {
	}

	public static void closeStatement(Statement stmt) {
		try {
			if (stmt != null)
				stmt.close();
		} catch (Exception e) {
			// closing is best effort
		}
	}

	public static void closeResultSet(ResultSet rs) {
		try {
			if (rs != null)
				rs.close();
		} catch (Exception e) {
			// closing is best effort
		}
	}
}
