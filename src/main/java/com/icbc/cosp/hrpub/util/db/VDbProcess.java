/*
 * Holds one connection as a caller-managed transaction: setConnection switches off auto-commit,
 * the query and update methods run through _ConnFuns on that connection, and close commits or,
 * when a failure or setRollbackFlag marked the work, rolls back, then restores auto-commit and
 * closes the connection. Any exception from the update, query and count methods sets the rollback
 * mark before being rethrown. Being Closeable, it fits try-with-resources, and after close the
 * same instance can take a new connection.
 */
package com.icbc.cosp.hrpub.util.db;

import com.icbc.cospn.util.DbUtil;

import java.io.Closeable;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

public final class VDbProcess implements Closeable{
    //处理是否错误
    private boolean isErrored = false ;
    //SQL连接句柄
    private Connection conn = null ;
    //连接对象原有事务处理状态
    private boolean oldAutoCommitFlag = false ;

    
    public VDbProcess() {

    }


    /***
     * 设置连接句柄
     * @throws Exception 
     */
    public void setConnection(Connection i_conn) throws Exception {
        // Replacing a held connection first ends its transaction, committing or rolling back
        // according to the current mark.
        if(conn != null) {
            close();
        }
        try {
            if(i_conn != null) {
                // The original auto-commit state is kept so close can put it back; a null i_conn
                // is accepted and simply leaves no connection held.
                oldAutoCommitFlag = i_conn.getAutoCommit();
                if(oldAutoCommitFlag == true) {
                    i_conn.setAutoCommit(false);
                }
            }
        }catch (Exception e) {
            // On failure the incoming connection is closed here, since the instance never took it
            // over.
            DbUtil.closeConnection(i_conn);
            throw new SQLException("设置事务处理的数据库连接失败,"+e.getMessage());
        }      
        this.conn = i_conn ;
    }


    /**
     * 标识需要回滚，关闭时回滚事务
     */
    public void setRollbackFlag() {
        isErrored = true ;
    }    
    
    /**
     * 提交或回滚
     * 并关闭句柄
     */
    public void close() throws IOException {
        // With no connection held, close does nothing and the rollback mark is left as it is.
        if(conn == null) {
            return ;
        }
        IOException commitFailed = null;
        try {
            if(isErrored == true) {
                conn.rollback();
            }else {
                conn.commit();
            }
        }catch (Exception e) {
            // Rollback, restore and close failures are only logged. A failed commit is thrown once
            // the connection is released, since the work it held is lost.
            _ConnFuns.logError("DbProcess事务提交或回滚异常", null, e);
            if(isErrored == false) {
                commitFailed = new IOException("DbProcess事务提交异常,"+e.getMessage(), e);
            }
        }
        try {
            if(oldAutoCommitFlag == true) {
                conn.setAutoCommit(true);
            }
        }catch (SQLException e) {
            _ConnFuns.logError("DbProcess还原事务属性异常", null, e);
        }
        
        try {
            conn.close(); 
        }catch (Exception e) {
            _ConnFuns.logError("DbProcess事务处理后关闭连接异常", null, e);
        }
        
        conn = null ; 
        // The error flag belongs to the transaction just ended, so a reused instance starts clean.
        isErrored = false ;
        if(commitFailed != null) {
            throw commitFailed;
        }
    }
    

    /**
     * 更新语句
     * 特别注意：
     * 业务中请对出现的异常设置回滚标识---VDbProcess.setRollbackFlag 
     * 否则包含本次操作在内的前面的操作都会自动被提交
     */
    public int doExecute(String     sql ,  Object[] parms) throws Exception {
        try {
            return _ConnFuns.doExecute(conn,sql,parms);
        }catch (Exception e) {
            // Setting the mark here means work already done on this connection is rolled back at
            // close even if the caller catches the exception and never calls setRollbackFlag.
            isErrored = true ;
            throw e ;
        }
    }

    
    public String[][] getAllRecords(String     sql  ,  Object[] parms) throws Exception {
        List<String[]> list = getList(sql,parms);
        // Goes through getList, so a failed query also sets the rollback mark.
        return list.toArray(new String[0][]);
    }

    public List<String[]> getList(String     sql  ,  Object[] parms) throws Exception {
        StringArrayRowMapper rowMapper = new StringArrayRowMapper();
        return getList(sql,parms,rowMapper);
    }
    
    /**
     * 查询
     * 特别注意：
     * 业务中请对出现的异常设置回滚标识---VDbProcess.setRollbackFlag 
     * 否则包含本次操作在内的前面的操作都会自动被提交
     * @throws Exception 
     */
    public <T> List<T> getList(String     sql  ,  Object[] parms,IRowMapper<T> rowMapper) throws Exception {
        try {
            return _ConnFuns.getList(conn,sql, parms,rowMapper);
        }catch (Exception e) {
            isErrored = true ;
            throw e ;
        }
    }
    

    
    /**
     * 记录统计
     * 特别注意：
     * 业务中请对出现的异常设置回滚标识---VDbProcess.setRollbackFlag 
     * 否则包含本次操作在内的前面的操作都会自动被提交
     * @throws Exception 
     */
    public int getCount(String     i_tablen,  String i_where,Object[] parms)throws Exception{
        try {
            return _ConnFuns.getCount(conn,i_tablen,i_where,parms);
        }catch (Exception e) {
            isErrored = true ;
            throw e ;
        }
    }
}
