/*
 * Carries out the JDBC work on a connection supplied by the caller: binding positional parameters,
 * running updates, running queries through a row mapper, building and running count queries, and
 * logging failures. It never commits, rolls back or closes the connection; VDbPoolFuns and
 * VDbProcess own that. Each SQL failure inside the statement work is logged with the statement and
 * parameters before being rethrown unchanged.
 */
package com.icbc.cosp.hrpub.util.db;

import com.icbc.cosp.logging.LogManager;
import com.icbc.cospn.prodcond.DbUtil;
import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

final class _ConnFuns {
    private static void pri_setParameters(PreparedStatement stmt,Object[] parms) throws SQLException{
        if(parms == null) {
            return ;
        }
        for(int i = 0 ;i < parms.length ; i++) {
            Object p = parms[i];
            // Null is bound as an empty string, not as SQL NULL, so no column type is needed; a
            // comparison such as col = ? then tests against the empty string.
            if(p == null) {// null参数按空串处理
                stmt.setString(i+1, "");
            }else if(p instanceof String) {
                stmt.setString(i+1, (String)p);
            }else if(p instanceof Long) {
                stmt.setLong(i+1, (Long)p);
            }else if(p instanceof Integer) {
                stmt.setInt(i+1, (Integer)p);
            }else if(p instanceof Short) {
                stmt.setShort(i+1, (Short)p);
            }else if(p instanceof Double) {
                stmt.setDouble(i+1, (Double)p);
            }else if(p instanceof Float) {
                stmt.setFloat(i+1, (Float)p);
            }else {
                // Only these six types are bound; anything else, such as a BigDecimal or a date,
                // stops binding with an exception that the caller logs and rethrows.
                throw new SQLException("不支持的sql参数类型["+p.getClass().getName()+"]");
            }
        }        
    }
    
    /**
     * API1:Update Sql
     * 
     * @param i_conn  数据库连接句柄
     * @param parms   sql参数
     * @throws Exception 
     */
    public static int doExecute(Connection i_conn, String sql, Object[] parms) throws Exception{
        // Checked before the try block, so a blank statement fails without preparing anything and
        // without being logged.
        if(sql==null || sql.trim().length() == 0) {
            throw new Exception("sql语句为空");
        }
        if(i_conn == null) {
            throw new Exception("数据库连接对象空");
        }
        PreparedStatement ps = null;
        try{
            ps = i_conn.prepareStatement(sql);
            pri_setParameters(ps,parms);
            return ps.executeUpdate();
        }catch(Exception e) {
            logError(sql,parms,e);
            throw e;
        }finally {
            DbUtil.closeStatement(ps);
        }
    }
    
    
    /**
     * API2.1 : Select Sql--Simple String
     * 
     * 这是一个兼容性api，含义同 getList
     * 
     * <br>注意处理：
     * <br>1、各字段值均转换为字符串，null转换为空串
     * <pre>
     * 2、clob字段处理：
     *     此处按整个clob读取成字符串，只适合小clob字段的处理
     * </pre>
     * 
     * @throws Exception 
     */
    public static String[][] getAllRecords(Connection i_conn, String     sql  ,  Object[] parms) throws Exception{
        List<String[]> list = getList(i_conn,sql, parms);
        return list.toArray(new String[0][]);
    }
    
    
    /**
     * API2: Select Sql 一行记录（ 基本类型） --String[]
     * 
     * String version
     * <code>getList(i_conn,sql, parms,new IRowMapper<String[]>);</code>
     * 
     * <br>注意处理：
     * <br>1、各字段值均转换为字符串，null转换为空串
     * <pre>
     * 2、clob字段处理：
     *     此处按整个clob读取成字符串，只适合小clob字段的处理
     * </pre>
     * @throws Exception 
     */
    public static List<String[]> getList(Connection i_conn, String     sql  ,  Object[] parms) throws Exception{
        // A fresh mapper per call keeps one query's cached column metadata from carrying over into
        // the next.
        IRowMapper<String[]> mapper =new StringArrayRowMapper();
        return getList(i_conn,sql,parms,mapper);
    }
    
    

    /**
     * API2: Select Sql 一行记录（ 基本类型 ）
     * 
     * 配合自己的 mapper: 见IRowMapper的说明
     * @param rowMapper 结果集每一行的映射处理
     * @throws Exception 
     */
    public static <T> List<T> getList(Connection i_conn, String sql  ,  Object[] parms,IRowMapper<T> rowMapper) throws Exception{
        if(sql==null || sql.trim().length() == 0) {
            throw new Exception("sql语句为空");
        }
        if(i_conn == null) {
            throw new Exception("数据库连接对象空");
        }
        List<T> list = new ArrayList<T>();
        PreparedStatement ps = null;
        ResultSet resultSet = null;
        try{
            ps = i_conn.prepareStatement(sql);
            pri_setParameters(ps,parms);
            resultSet = ps.executeQuery();
            T subObj;
            while(resultSet.next()) {
                // The mapper only reads the current row; advancing is done solely by this loop.
                subObj = rowMapper.mapper(resultSet);
                list.add(subObj);
            }
            return list ;
        }catch(Exception e) {
            logError(sql,parms,e);
            throw e;
        }finally {
            // Statement and result set are both handed to DbUtil for closing on success and
            // failure alike.
            DbUtil.closeStatement(ps);
            DbUtil.closeResultSet(resultSet);
        }
    }
    
    
    /**
     * API3:记录统计
     * <pre>
     *  i_where以where开头时直接拼接，否则自动补充WHERE关键字
     * </pre>
     */
    public static int getCount(Connection i_conn,String     i_table,  String i_where,Object[] parms)throws Exception{
        int ret = 0;
        if(i_table == null || i_table.trim().length() == 0) {
            throw new Exception("表名为空");
        }
        String sql = "SELECT COUNT(1) FROM " + i_table ;
        if(i_where != null && i_where.trim().length()>0) {
            String s_where = i_where.trim();
            // Example: " where id=?" is trimmed and appended as is, giving SELECT COUNT(1) FROM t
            // where id=?, while "id=?" gets WHERE added in front.
            if(s_where.toLowerCase().startsWith("where")) {
                sql += " "        + s_where;
            }else {
                sql += " WHERE "  + s_where;
            }    
        }
        // The count comes back as a string through the string-array mapper and is parsed; no row
        // or no column leaves the result 0.
        List<String[]> list = getList(i_conn,sql,parms);
        if(list.size()>0) {
            String[] rets = list.get(0);
            if(rets.length>0) {
                ret = Integer.parseInt(rets[0]);
            }            
        }
        return ret ;
    }
    
    
    /**
     * 错误日志
     * 
     * 优先记录到交易日志，取不到时记录到CTP日志
     */
    protected static void logError(String executeInfo, Object[] parms ,Throwable e){
        // Example: executeInfo "sql", parms {1,null} and an exception e give
        // 执行[sql],参数[1,null],异常描述[e.toString()].
        StringBuilder buf = new StringBuilder() ;
        buf.append(("执行[" + executeInfo + "]"));
        if(parms != null && parms.length > 0) {
            buf.append(",参数[").append(parms[0]);
            for(int i = 1 ; i < parms.length; i++) {
                buf.append("," +  parms[i] ) ;
            }
            buf.append("]");
        }
        buf.append(",异常描述[").append(e.toString()).append("]");
        try{
            Log logger = LogManager.getTradeLogger();
            // Falls back to the CTP log when no trade logger is available; any failure while
            // logging is printed to standard error and swallowed so it never hides the original
            // exception.
            if(logger == null) {
                logger = LogFactory.getCtpLog();
            }
            logger.error("DB error-->", buf.toString());
        }catch(Throwable e1) {
            e1.printStackTrace();
        }
    }
}
