/*
 * Runs single statements on connections borrowed from a DataSource and releases each connection
 * after the call. Every operation has a variant taking an explicit DataSource and one that uses
 * the data source of DbUtil's JDBC template; both hand the SQL work to _ConnFuns. Updates run in
 * their own transaction, committed on success and rolled back on any exception, while queries and
 * counts run with the connection's existing auto-commit setting. String results come from
 * StringArrayRowMapper, so every value is a string and nulls become empty strings.
 */
package com.icbc.cosp.hrpub.util.db;

import com.icbc.cospn.util.DbUtil;

import java.sql.Connection;
import java.util.List;

import javax.sql.DataSource;

public class VDbPoolFuns {

    /**
     * 数据库连接池中按需获取连接
     * @see VDbPoolFuns#doExecute(java.lang.String, java.lang.Object[]) 
     * @throws Exception 
     */
    public static int doExecute(DataSource dataSource , String sql, Object[] parms) throws Exception {
        // Checked before borrowing, so a missing data source fails without touching any
        // connection.
        if(dataSource == null) {
            throw new Exception("DataSource为空");
        }
        Connection i_conn = null;
        int ret = 0 ;
        try{
            i_conn = dataSource.getConnection();
            // Auto-commit is turned off so that the explicit commit below and the rollback in the
            // catch decide the update's outcome.
            i_conn.setAutoCommit(false);
            ret = _ConnFuns.doExecute(i_conn, sql, parms);
            i_conn.commit();        
        }catch(Exception e){
            // A failure inside getConnection leaves i_conn null, so there is nothing to roll back;
            // the original exception is then rethrown.
            if(i_conn != null){i_conn.rollback();}
            throw e;
        }finally{
            // Runs on success and failure alike, so the borrowed connection is released in both
            // cases.
            DbUtil.closeConnection(i_conn); 
        }
        return ret;
    }

    /**
     * 快速Update语句操作
     * @throws Exception 
     */
    public static int doExecute(String sql, Object[] parms) throws Exception{
        return doExecute(DbUtil.getJDBCTemplate().getDataSource(),sql,parms);
    }
    
    /**
     *  连接池查询，返回String二维数组，其中请注意clob字段的处理方式
     * 
     * @see VDbPoolFuns#getList(java.lang.String, java.lang.Object[]) 
     * @throws Exception 
     */
    public static String[][] getAllRecords(DataSource dataSource , String sql, Object[] parms) throws Exception{
        List<String[]> list = getList(dataSource,sql, parms);
        // An empty result gives a zero-length array, not null.
        return list.toArray(new String[0][]);
    }

    /**
     * 快速池化连接数据查询 
     * @see VDbPoolFuns#getAllRecords(javax.sql.DataSource, java.lang.String, java.lang.Object[])
     * @throws Exception 
     */
    public static String[][] getAllRecords(String sql, Object[] parms) throws Exception {
        return getAllRecords(DbUtil.getJDBCTemplate().getDataSource(),sql,parms);
    }
    
    
    /**
     * 连接池查询，每行记录映射为String数组
     * @see VDbPoolFuns#getList(java.lang.String, java.lang.Object[]) 
     * @throws Exception 
     */
    public static List<String[]> getList(DataSource dataSource , String sql, Object[] parms) throws Exception{
        // A new mapper is made per call because it caches the first row's metadata in its fields.
        StringArrayRowMapper rowMapper = new StringArrayRowMapper();
        return getList(dataSource,sql,parms,rowMapper);
    }

    /**
     * 快速池化连接数据查询 
     * @see VDbPoolFuns#getList(javax.sql.DataSource, java.lang.String, java.lang.Object[])
     * @throws Exception 
     */
    public static List<String[]> getList(String sql, Object[] parms) throws Exception {
        return getList(DbUtil.getJDBCTemplate().getDataSource(),sql,parms);
    }

    /**
     * 连接池查询
     * @see VDbPoolFuns#getList(java.lang.String, java.lang.Object[], IRowMapper) 
     * @throws Exception 
     */
    public static <T> List<T> getList(DataSource dataSource , String sql, Object[] parms, IRowMapper<T> rowMapper) throws Exception{
        if(dataSource == null) {
            throw new Exception("DataSource为空");
        }
        Connection i_conn = null;
        try{
            i_conn = dataSource.getConnection();
            // The list is fully built before the finally block closes the connection, so callers
            // get no open result set.
            return _ConnFuns.getList(i_conn, sql, parms,rowMapper);
        }finally{
            DbUtil.closeConnection(i_conn); 
        }
    }

    /**
     * 快速池化连接数据查询 
     * @see VDbPoolFuns#getList(javax.sql.DataSource, java.lang.String, java.lang.Object[], IRowMapper)
     * @throws Exception 
     */
    public static <T> List<T> getList(String sql, Object[] parms, IRowMapper<T> rowMapper) throws Exception{
        return getList(DbUtil.getJDBCTemplate().getDataSource(), sql, parms, rowMapper);
    }
    
    /**
     * 连接池记录统计
     * @see VDbPoolFuns#getCount(java.lang.String, java.lang.String, java.lang.Object[])  
     * @throws Exception 
     */
    public static int getCount(DataSource dataSource , String i_table, String i_where , Object[] parms) throws Exception {
        if(dataSource == null) {
            throw new Exception("DataSource为空");
        }
        Connection i_conn = null;
        try{
            i_conn = dataSource.getConnection();
            return _ConnFuns.getCount(i_conn, i_table, i_where, parms);
        }finally{
            DbUtil.closeConnection(i_conn);
        }
    }

    /**
     * (快速池化连接) 记录统计
     * @see VDbPoolFuns#getCount(javax.sql.DataSource, java.lang.String, java.lang.String, java.lang.Object[])
     * @throws Exception 
     */
    public static int getCount(String i_table, String i_where , Object[] parms) throws Exception {
        return getCount(DbUtil.getJDBCTemplate().getDataSource(),i_table,i_where,parms);
    }

}
