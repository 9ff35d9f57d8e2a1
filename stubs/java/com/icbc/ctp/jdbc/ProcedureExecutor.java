/*
 * Stand-in for the platform's procedure runner. A procedure id is defined in the settings as
 * procedure.<id>=<procedure>|<context keys of the IN parameters>|<context keys of the OUT parameters>;
 * the IN values come from the context and the OUT values are put back into it.
 */
package com.icbc.ctp.jdbc;

import com.icbc.cospn.util.DbUtil;
import com.icbc.cte.base.TranFailException;
import com.icbc.ctp.core.IContext;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Types;

import standin.Settings;

public final class ProcedureExecutor {
	private ProcedureExecutor() {
	}

	public static void execProcedure(String id, JDBCTemplate template, IContext context) throws TranFailException {
		String definition = Settings.get("procedure." + id);
		if (definition == null)
			throw new TranFailException(id, "no procedure defined for " + id);
		String[] parts = definition.split("\\|");
		String[] ins = parts[1].split(",");
		String[] outs = parts[2].split(",");
		StringBuilder call = new StringBuilder("{ call ").append(parts[0]).append('(');
		for (int i = 0; i < ins.length + outs.length; i++)
			call.append(i == 0 ? "?" : ",?");
		Connection conn = null;
		CallableStatement cs = null;
		try {
			conn = template.getDataSource().getConnection();
			cs = conn.prepareCall(call.append(") }").toString());
			for (int i = 0; i < ins.length; i++)
				cs.setString(i + 1, (String) context.get(ins[i]));
			for (int i = 0; i < outs.length; i++)
				cs.registerOutParameter(ins.length + i + 1, Types.VARCHAR);
			cs.execute();
			for (int i = 0; i < outs.length; i++)
				context.put(outs[i], cs.getString(ins.length + i + 1));
			conn.commit();
		} catch (Exception e) {
			throw new TranFailException(id, e.getMessage(), e);
		} finally {
			DbUtil.closeConnection(conn, cs);
		}
	}
}
