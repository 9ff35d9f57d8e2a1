/* Stand-in for the platform's JDBC template over a DataSource; rows are keyed by upper-case column label. */
package com.icbc.ctp.jdbc;

import com.icbc.cospn.util.DbUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.sql.DataSource;

public class JDBCTemplate {
	private final DataSource dataSource;

	public JDBCTemplate(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	public List<Map<String, Object>> queryForList(String sql) throws SQLException {
		Connection conn = dataSource.getConnection();
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);
			ResultSetMetaData meta = rs.getMetaData();
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			while (rs.next()) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				for (int i = 1; i <= meta.getColumnCount(); i++)
					row.put(meta.getColumnLabel(i).toUpperCase(Locale.ROOT), rs.getObject(i));
				rows.add(row);
			}
			return rows;
		} finally {
			DbUtil.closeConnection(conn, stmt, rs);
		}
	}

	/** The one row the query gives; none or several is an error. */
	public Map<String, Object> queryForMap(String sql) throws SQLException {
		List<Map<String, Object>> rows = queryForList(sql);
		if (rows.size() != 1)
			throw new SQLException("expected one row, got " + rows.size() + ": " + sql);
		return rows.get(0);
	}

	public long queryForLong(String sql) throws SQLException {
		return ((Number) queryForMap(sql).values().iterator().next()).longValue();
	}
}
