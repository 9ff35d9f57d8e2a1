/* Stand-in for the platform's message log: each message sent or received goes into standin_message_log. */
package com.icbc.cospn.runtime.entity;

import com.icbc.ctp.core.IContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public final class MessageLog {
	private MessageLog() {
	}

	public static void cospSend(Connection conn, String msg, IContext context) throws SQLException {
		log(conn, "send", msg, context);
	}

	public static void cospRecv(Connection conn, String msg, IContext context) throws SQLException {
		log(conn, "recv", msg, context);
	}

	private static void log(Connection conn, String direction, String msg, IContext context) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement(
				"insert into standin_message_log (cosp_serno, direction, msg) values (?, ?, ?)")) {
			ps.setString(1, String.valueOf(context.get("xml:Channel/CospSerno")));
			ps.setString(2, direction);
			ps.setString(3, msg);
			ps.executeUpdate();
			conn.commit();
		}
	}
}
