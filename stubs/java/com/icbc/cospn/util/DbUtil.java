/*
 * Stand-in for the platform's DbUtil. The JDBC template is built over the database the settings
 * name (H2 in memory, Oracle mode, by default); the schema script runs on first use, and every
 * connection comes with auto-commit off, because the code commits and rolls back itself.
 */
package com.icbc.cospn.util;

import com.icbc.ctp.jdbc.JDBCTemplate;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

import standin.Settings;

public final class DbUtil {
	private static JDBCTemplate template;

	private DbUtil() {
	}

	public static synchronized JDBCTemplate getJDBCTemplate() {
		if (template == null) {
			JDBCTemplate built = new JDBCTemplate(dataSource());
			runSchema(built.getDataSource());
			template = built;
		}
		return template;
	}

	private static DataSource dataSource() {
		return (DataSource) Proxy.newProxyInstance(DbUtil.class.getClassLoader(), new Class<?>[] { DataSource.class },
				(proxy, method, args) -> {
					if (!method.getName().equals("getConnection"))
						throw new UnsupportedOperationException(method.getName());
					Connection conn = DriverManager.getConnection(Settings.get("jdbc.url"), Settings.get("jdbc.user"),
							Settings.get("jdbc.password"));
					conn.setAutoCommit(false);
					return conn;
				});
	}

	/** Runs each script the setting jdbc.scripts names, in order. */
	private static void runSchema(DataSource dataSource) {
		for (String script : Settings.get("jdbc.scripts").split(",")) {
			try (InputStream in = DbUtil.class.getClassLoader().getResourceAsStream(script.trim());
					Connection conn = dataSource.getConnection();
					Statement stmt = conn.createStatement()) {
				for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).split(";\\s*\\n"))
					if (sql.replaceAll("(?m)^\\s*--.*$", "").trim().length() > 0)
						stmt.execute(sql);
				conn.commit();
			} catch (Exception e) {
				throw new IllegalStateException("cannot run the script " + script, e);
			}
		}
	}

	public static void commit(Connection conn) throws SQLException {
		if (conn != null)
			conn.commit();
	}

	/** Rolls back, best effort. */
	public static void rollback(Connection conn) {
		try {
			if (conn != null)
				conn.rollback();
		} catch (SQLException e) {
			// a failed rollback leaves nothing more to undo here
		}
	}

	public static void closeStatement(Statement stmt) {
		close(stmt);
	}

	/** Closes the resources, last first, then the connection; each may be null. */
	public static void closeConnection(Connection conn, AutoCloseable... resources) {
		for (int i = resources.length - 1; i >= 0; i--)
			close(resources[i]);
		close(conn);
	}

	private static void close(AutoCloseable resource) {
		try {
			if (resource != null)
				resource.close();
		} catch (Exception e) {
			// closing is best effort
		}
	}
}
