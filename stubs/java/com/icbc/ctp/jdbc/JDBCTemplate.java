/* Stand-in for the platform's JDBC template over a DataSource. */
package com.icbc.ctp.jdbc;

import javax.sql.DataSource;

public class JDBCTemplate {
	private final DataSource dataSource;

	public JDBCTemplate(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public DataSource getDataSource() {
		return dataSource;
	}
}
