/*
 * Runs VDbPoolFuns statements against table t_funs and checks how VDbProcess handles transactions
 * on a connection it is handed. The pool functions bind an Object[] of parameters, which may be
 * null, to the ? marks. VDbProcess holds one connection and commits it on close, unless an error
 * or setRollbackFlag came first, in which case it rolls back. Rows from one test stay for the
 * other, so counts are filtered by id prefix.
 */
package com.icbc.cosp.hrpub.util.db;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.icbc.cospn.util.DbUtil;

import java.io.IOException;
import java.sql.Connection;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DbFunsTest {
	@BeforeAll
	static void createTable() throws Exception {
		// Created once for the class; both tests share the table, so each uses ids the other does
		// not.
		VDbPoolFuns.doExecute("create table t_funs (id varchar(10) primary key, amt number(10,2), n int)", null);
	}

	@Test
	void poolFunsExecuteQueryListAndCount() throws Exception {
		assertEquals(1, VDbPoolFuns.doExecute("insert into t_funs values (?, ?, ?)", new Object[] { "a", 1.5, 3 }));
		VDbPoolFuns.doExecute("insert into t_funs values (?, ?, ?)", new Object[] { "b", 2L, null });
		// getCount takes the table name and a condition, with or without a leading "where".
		assertEquals(2, VDbPoolFuns.getCount("t_funs", "where id in ('a','b')", null));
		assertEquals(1, VDbPoolFuns.getCount("t_funs", "n = ?", new Object[] { 3 }));
		String[][] rows = VDbPoolFuns.getAllRecords("select id, n from t_funs where id in (?, ?) order by id",
				new Object[] { "a", "b" });
		// A null column comes back as an empty string, so row b reads {"b", ""}.
		assertArrayEquals(new String[][] { { "a", "3" }, { "b", "" } }, rows);
		assertEquals(1, VDbPoolFuns.getList("select id from t_funs where amt > ?", new Object[] { 1.8 }).size());
		// A duplicate primary key, a blank statement, an empty table name and a parameter of an
		// unsupported type each throw.
		assertThrows(Exception.class, () -> VDbPoolFuns.doExecute("insert into t_funs values ('a', 1, 1)", null));
		assertThrows(Exception.class, () -> VDbPoolFuns.doExecute(" ", null));
		assertThrows(Exception.class, () -> VDbPoolFuns.getCount("", null, null));
		assertThrows(Exception.class, () -> VDbPoolFuns.getList("select 1 from dual where 1 = ?",
				new Object[] { new Object() }));
	}

	@Test
	void processCommitsOnCloseAndRollsBackAfterAnError() throws Exception {
		// try-with-resources calls close, which commits, so p1 is visible through the pool
		// afterwards.
		try (VDbProcess process = new VDbProcess()) {
			process.setConnection(DbUtil.getJDBCTemplate().getDataSource().getConnection());
			process.doExecute("insert into t_funs (id) values (?)", new Object[] { "p1" });
			assertEquals(1, process.getCount("t_funs", "id like 'p%'", null));
		}
		assertEquals(1, VDbPoolFuns.getCount("t_funs", "id like 'p%'", null));

		// The failed duplicate insert marks the process, so close rolls back p2 as well and the
		// count stays at 1.
		try (VDbProcess process = new VDbProcess()) {
			process.setConnection(DbUtil.getJDBCTemplate().getDataSource().getConnection());
			process.doExecute("insert into t_funs (id) values (?)", new Object[] { "p2" });
			assertThrows(Exception.class, () -> process.doExecute("insert into t_funs (id) values ('p1')", null));
		}
		assertEquals(1, VDbPoolFuns.getCount("t_funs", "id like 'p%'", null));

		// setRollbackFlag gives the same rollback without any error, discarding p3.
		try (VDbProcess process = new VDbProcess()) {
			process.setConnection(DbUtil.getJDBCTemplate().getDataSource().getConnection());
			process.doExecute("insert into t_funs (id) values (?)", new Object[] { "p3" });
			process.setRollbackFlag();
		}
		assertEquals(1, VDbPoolFuns.getCount("t_funs", "id like 'p%'", null));

		// After a failure, handing the same object a fresh connection lets it work again, and
		// close then commits p4, so the count becomes 2.
		VDbProcess reused = new VDbProcess();
		reused.setConnection(DbUtil.getJDBCTemplate().getDataSource().getConnection());
		assertThrows(Exception.class, () -> reused.doExecute("insert into t_funs (id) values ('p1')", null));
		reused.setConnection(DbUtil.getJDBCTemplate().getDataSource().getConnection());
		reused.doExecute("insert into t_funs (id) values (?)", new Object[] { "p4" });
		reused.close();
		assertEquals(2, VDbPoolFuns.getCount("t_funs", "id like 'p%'", null));

		// Closing the connection underneath makes close throw IOException, and p5 is not
		// committed, leaving the count at 2.
		Connection lost = DbUtil.getJDBCTemplate().getDataSource().getConnection();
		reused.setConnection(lost);
		reused.doExecute("insert into t_funs (id) values (?)", new Object[] { "p5" });
		lost.close();
		assertThrows(IOException.class, reused::close);
		assertEquals(2, VDbPoolFuns.getCount("t_funs", "id like 'p%'", null));
	}
}
