/*
 * Stand-in for the platform's stored procedures, bound in H2 by db/standin.sql. H2 hands a
 * procedure's OUT parameters the columns of the one row it returns, by position, so each returns
 * one column per parameter.
 */
package standin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.h2.tools.SimpleResultSet;

public final class Procedures {
	private Procedures() {
	}

	private static SimpleResultSet columns(String... names) {
		SimpleResultSet rs = new SimpleResultSet();
		for (String name : names)
			rs.addColumn(name, Types.VARCHAR, 512, 0);
		return rs;
	}

	private static boolean describing(Connection conn) throws SQLException {
		return conn.getMetaData().getURL().equals("jdbc:columnlist:connection");
	}

	/**
	 * pckg_cospn_event_mng.proc_cosp_serno_generate(number, message, code, serial): code "0" and the
	 * next 20-digit serial, or code "1" and the reason when the serial sequence can't be read.
	 */
	public static ResultSet cospSernoGenerate(Connection conn, String number, String message, String code,
			String serial) throws SQLException {
		SimpleResultSet rs = columns("ON", "OS_MSG", "OS_ERRCODE", "OS_COSPSERNO");
		if (describing(conn))
			return rs;
		try (Statement stmt = conn.createStatement();
				ResultSet next = stmt.executeQuery("select SEQ_STANDIN_COSPSERNO.nextval from dual")) {
			next.next();
			rs.addRow("0", "ok", "0",
					new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%012d", next.getLong(1)));
		} catch (SQLException e) {
			rs.addRow("1", "serial sequence unavailable: " + e.getMessage(), "1", null);
		}
		return rs;
	}

	/** proc_cospn_message_log2(send flag, comm flag, send ip, receive ip, message, flag, message, code): logs the message. */
	public static ResultSet messageLog2(Connection conn, String sendFlag, String commFlag, String sendIp, String rcvIp,
			String msg, String flag, String outMsg, String errCode) throws SQLException {
		SimpleResultSet rs = columns("SENDFLAG", "COMMFLAG", "SENDIP", "RCVIP", "MSG", "OI_FLAG", "OS_MSG", "OS_ERRCODE");
		if (describing(conn))
			return rs;
		try (PreparedStatement ps = conn.prepareStatement(
				"insert into standin_message_log (cosp_serno, direction, msg) values (?, ?, ?)")) {
			ps.setString(1, sendIp + "->" + rcvIp);
			ps.setString(2, "0".equals(sendFlag) ? "send" : "recv");
			ps.setString(3, msg);
			ps.executeUpdate();
		}
		rs.addRow(sendFlag, commFlag, sendIp, rcvIp, msg, "0", "logged", "0");
		return rs;
	}
}
