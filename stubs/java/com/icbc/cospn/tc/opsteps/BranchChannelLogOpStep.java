/*
 * Stand-in for the platform's branch channel log step: records the channel in standin_channel_log
 * under the channel serial (xml:Channel/CHANSERNO, drawn anew when empty) and sets errCode "0",
 * or "-1" with the error's message.
 */
package com.icbc.cospn.tc.opsteps;

import com.icbc.cospn.event.BranchEventSernoManager;
import com.icbc.cospn.util.DbUtil;
import com.icbc.cte.base.TranFailException;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.annotations.Reference;
import com.icbc.ctp.core.impl.OperationStep;
import com.icbc.ctp.jdbc.JDBCTemplate;

import java.sql.Connection;
import java.sql.PreparedStatement;

public class BranchChannelLogOpStep extends OperationStep {
	@Reference(name = "jdbcTemplate")
	private JDBCTemplate jdbcTemplate;

	public void setJdbcTemplate(JDBCTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	@Override
	protected int execute(IContext context) throws TranFailException {
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			String chantype = text(context, "xml:Channel/CHANTYPE");
			String zoneno = text(context, "xml:Channel/Zoneno");
			String serno = text(context, "xml:Channel/CHANSERNO");
			if (serno.length() == 0)
				serno = BranchEventSernoManager.getCorpEventSerno(jdbcTemplate.getDataSource().getConnection(),
						chantype, (String) getInputValue(context, "hostId"), zoneno);
			conn = jdbcTemplate.getDataSource().getConnection();
			ps = conn.prepareStatement("insert into standin_channel_log (chanserno, chantype, zoneno, ip, mac, cite_dsr,"
					+ " host_id) values (?, ?, ?, ?, ?, ?, ?)");
			ps.setString(1, serno);
			ps.setString(2, chantype);
			ps.setString(3, zoneno);
			ps.setString(4, text(context, "xml:Channel/IP"));
			ps.setString(5, text(context, "xml:Channel/MAC"));
			ps.setString(6, (String) getInputValue(context, "citeDsr"));
			ps.setString(7, (String) getInputValue(context, "hostId"));
			ps.executeUpdate();
			conn.commit();
			context.setValueAt("xml:Channel/CHANSERNO", serno);
			setOutputValue(context, "errCode", "0");
			setOutputValue(context, "errMsg", "channel logged");
			return 0;
		} catch (Exception e) {
			setOutputValue(context, "errCode", "-1");
			setOutputValue(context, "errMsg", String.valueOf(e.getMessage()));
			return -1;
		} finally {
			DbUtil.closeConnection(conn, ps);
		}
	}

	private static String text(IContext context, String path) throws TranFailException {
		Object value = context.getValueAt(path);
		return value == null ? "" : value.toString();
	}
}
