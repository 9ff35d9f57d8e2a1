/*
 * Reads busi_log rows into BusiLogDtl objects and writes a third-party result back to both
 * busi_log and mastls. The factory hands out one shared BusiLogDaoImpl, and both of its query
 * methods go through pri_queryByWhereSql. That method opens a connection from DbUtil's JDBC
 * template, maps every column and closes the resources in finally. The two update methods run on a
 * VDbProcess the caller passes in. Each first sets trxFlag on the passed BusiLogDtl from the
 * EnumResult, then updates busi_log and then mastls from that same object, so mastls mirrors the
 * new flag and error message.
 */
package com.icbc.cosp.hrpub.bean.BusiLogDtl;

import com.icbc.cosp.hrpub.util.db.VDbProcess;
import com.icbc.cosp.hrpub.util.trx.EnumResult;
import com.icbc.cospn.util.DbUtil;
import com.icbc.cospn.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class BusiLogDaoFactory{
    
    /**
     * One instance serves every caller. The implementation keeps no fields: each query opens and
     * releases its own connection, and updates run on the caller's process.
     */
    private final static IBusiLogDao dao = new BusiLogDaoImpl();
    
    /**
     *  BusiLog DAO工厂方法
     *    
     * @return IBusiLogDao dao实例
     */
    public final static IBusiLogDao getInstance(){
        return dao;
    }
    
    /**
     *  STD_BusiLog DAO接口 内部实现类
     */
    private static class BusiLogDaoImpl implements IBusiLogDao
    {
        
        //------------------ 按条件查询，以数组方式返回 -------------------------
        
        private BusiLogDtl[] pri_queryByWhereSql(String s_where, String[] parms) throws Exception
        {
            //定义SQL语句及变量
            String sql="select ZONENO,BRNO,TELLERNO,APPCODE,TRXCODE,TERMNO,COSP_SERNO,TRXSERNO,EVENT_SERNO,PRE_SERNO,EX_SERNO,REVTRANF,"
                      +"CHANLTYPE,TRXTYPE,AMOUNT,AMOUNT1,AMOUNT2,DRACCNO,DRACCNAME,DRBANK,CRACCNO,CRACCNAME,CRBANK,AGENTNO,MERNO,SUMMARY,WORKDATE,WORKTIME,"
                      +"HOSTDATE,HOSTTIME,RETCODE,TRANSMSG,CORPUNITNO,CORPCUSTID,CORPCUSTNAME,CORPSERNO,CORPDATE,CORPTIME,CORPERRCODE,CORPERRMSG,TRXFLAG,"
                      +"NOTE0,NOTE1,NOTE2,NOTE3,NOTE4,NOTE5,NOTE6 "
                      +"FROM busi_log t ";
            
            // s_where is appended verbatim after "FROM busi_log t ", so it must carry its own
            // keyword, such as WHERE or ORDER BY, and may use the alias t. Null or blank text
            // selects the whole table.
            if( s_where!=null && s_where.trim().length()>0 )
                sql = sql + s_where;
            
            // These are declared outside try so that finally can close whatever was opened; any
            // that are still null are passed to closeConnection as they are.
            Connection conn = null;
            PreparedStatement stmt = null;
            ResultSet rs        = null;
            
            try 
            {
                //执行查询
                conn=DbUtil.getJDBCTemplate().getDataSource().getConnection();
                
                // Each ? in s_where pairs with parms by position, starting at JDBC index 1, so
                // parms[0] binds the first placeholder. Every value binds as a string, numbers
                // included, as queryByCospSerno does with revtranf.
                stmt=conn.prepareStatement(sql);
                //将参数设置到prepareStatement对象
                if( parms!=null )
                    for( int i=0; i<parms.length; i++ )
                        stmt.setString(i+1,parms[i]);
               
                rs = stmt.executeQuery();
                
                java.util.ArrayList<BusiLogDtl> list = new java.util.ArrayList<BusiLogDtl>(); 
                
                while (rs.next()) 
                {
                    // A fresh object is built for each row, and each string column passes through
                    // StringUtil.nvl with "" as the fallback for NULL.
                    BusiLogDtl obj = new BusiLogDtl();
                    obj.setZoneno(StringUtil.nvl(rs.getString("ZONENO"),""));
                    obj.setBrno(StringUtil.nvl(rs.getString("BRNO"),""));
                    obj.setTellerno(StringUtil.nvl(rs.getString("TELLERNO"),""));
                    obj.setAppCode(StringUtil.nvl(rs.getString("APPCODE"),""));
                    obj.setTrxcode(StringUtil.nvl(rs.getString("TRXCODE"),""));
                    obj.setTermno(StringUtil.nvl(rs.getString("TERMNO"),""));
                    obj.setCosp_serno(StringUtil.nvl(rs.getString("COSP_SERNO"),""));
                    obj.setTrxSerno(StringUtil.nvl(rs.getString("TRXSERNO"),""));
                    obj.setEvent_serno(StringUtil.nvl(rs.getString("EVENT_SERNO"),""));
                    obj.setPre_serno(StringUtil.nvl(rs.getString("PRE_SERNO"),""));
                    obj.setEx_serno(StringUtil.nvl(rs.getString("EX_SERNO"),""));
                    obj.setRevtranf(StringUtil.nvl(rs.getString("REVTRANF"),""));
                    obj.setChanlType(StringUtil.nvl(rs.getString("CHANLTYPE"),""));
                    // TRXTYPE is the one column read as an int, and it has no fallback. A NULL or
                    // non-numeric value makes Integer.parseInt throw NumberFormatException, which
                    // is not an SQLException, so it leaves the method without the wrapping below.
                    obj.setTrxType( Integer.parseInt(rs.getString("TRXTYPE")) );
                    obj.setAmount(StringUtil.nvl(rs.getString("AMOUNT"),""));
                    obj.setAmount1(StringUtil.nvl(rs.getString("AMOUNT1"),""));
                    obj.setAmount2(StringUtil.nvl(rs.getString("AMOUNT2"),""));
                    obj.setDrAccno(StringUtil.nvl(rs.getString("DRACCNO"),""));
                    obj.setDrAccName(StringUtil.nvl(rs.getString("DRACCNAME"),""));
                    obj.setDrBank(StringUtil.nvl(rs.getString("DRBANK"),""));
                    obj.setCrAccno(StringUtil.nvl(rs.getString("CRACCNO"),""));
                    obj.setCrAccName(StringUtil.nvl(rs.getString("CRACCNAME"),""));
                    obj.setCrBank(StringUtil.nvl(rs.getString("CRBANK"),""));
                    obj.setAgentNo(StringUtil.nvl(rs.getString("AGENTNO"),""));
                    obj.setMerno(StringUtil.nvl(rs.getString("MERNO"),""));
                    obj.setSummary(StringUtil.nvl(rs.getString("SUMMARY"),""));
                    obj.setWorkDate(StringUtil.nvl(rs.getString("WORKDATE"),""));
                    obj.setWorkTime(StringUtil.nvl(rs.getString("WORKTIME"),""));
                    obj.setHostDate(StringUtil.nvl(rs.getString("HOSTDATE"),""));
                    obj.setHostTime(StringUtil.nvl(rs.getString("HOSTTIME"),""));
                    
                    // RETCODE, TRANSMSG, CORPERRCODE and CORPERRMSG use the protected _set
                    // methods, which store the text as read instead of passing it through
                    // subTextString like the public setters.
                    obj._setRetCode(StringUtil.nvl(rs.getString("RETCODE"),""));
                    obj._setTransMsg(StringUtil.nvl(rs.getString("TRANSMSG"),""));
                    
                    obj.setCorpUnitNo(StringUtil.nvl(rs.getString("CORPUNITNO"),""));
                    obj.setCorpCustId(StringUtil.nvl(rs.getString("CORPCUSTID"),""));
                    obj.setCorpCustName(StringUtil.nvl(rs.getString("CORPCUSTNAME"),""));
                    obj.setCorpSerno(StringUtil.nvl(rs.getString("CORPSERNO"),""));
                    obj.setCorpDate(StringUtil.nvl(rs.getString("CORPDATE"),""));
                    obj.setCorpTime(StringUtil.nvl(rs.getString("CORPTIME"),""));
                    obj._setCorpErrCode(StringUtil.nvl(rs.getString("CORPERRCODE"),""));
                    obj._setCorpErrMsg(StringUtil.nvl(rs.getString("CORPERRMSG"),""));
                    
                    obj.setTrxFlag(StringUtil.nvl(rs.getString("TRXFLAG"),""));
                    obj.setNote0(StringUtil.nvl(rs.getString("NOTE0"),""));
                    obj.setNote1(StringUtil.nvl(rs.getString("NOTE1"),""));
                    obj.setNote2(StringUtil.nvl(rs.getString("NOTE2"),""));
                    obj.setNote3(StringUtil.nvl(rs.getString("NOTE3"),""));
                    obj.setNote4(StringUtil.nvl(rs.getString("NOTE4"),""));
                    obj.setNote5(StringUtil.nvl(rs.getString("NOTE5"),""));
                    obj.setNote6(StringUtil.nvl(rs.getString("NOTE6"),""));
                    list.add(obj);
                }
                
                // The array is built before finally runs. No matching rows gives a zero-length
                // array, never null.
                return list.toArray(new BusiLogDtl[list.size()]);
            }
            catch (SQLException e) 
            {
                // Only the driver message is kept, prefixed with a note that the busi_log query
                // failed.
                throw new Exception("查询Busi_log表失败,"+e.getMessage());
            }
            finally
            {
                // This runs on success and on failure alike, including when mapping a row throws.
                DbUtil.closeConnection(conn, stmt, rs);
            }
        }
        
                
        
        //---------------------- 根据条件查询 ----------------------------
        @Override
        public BusiLogDtl[] queryByWhereSql(String s_where, String[] parms) throws Exception
        {
            return this.pri_queryByWhereSql(s_where,parms);
        }
        
        //---------------------- 自定义查询 ------------------------------
        @Override
        public BusiLogDtl queryByCospSerno(String workdate8,String cosp_serno,int revtranf) throws Exception{
            
            // Any value other than 0 or 1 is rejected before the database is touched.
            if( ! (revtranf==0 || revtranf==1) )
                throw new Exception("通过CospSerno查询Busi_log表时，正反交易标志只能为0或1");
            
            String s_where = "WHERE workdate=? AND cosp_serno=? AND revtranf=?";
            // revtranf is bound as its decimal text, so 1 becomes "1". workdate8 is compared as
            // given, with no format check.
            String[] parms = new String[]{workdate8, cosp_serno, revtranf+""};
            
            BusiLogDtl[] arr = this.pri_queryByWhereSql(s_where, parms);
            
            // With no ORDER BY, when several rows share this key only the first one the driver
            // returns is used. No match returns null rather than throwing.
            return (arr.length>0 ? arr[0] : null);
        }

        @Override
        public void update_afterToThird(VDbProcess process, BusiLogDtl busiLog,EnumResult thirdResult) throws Exception{
            
            if( process==null )
                throw new NullPointerException("事务处理对象为null");
            // Only a forward record, one with revtranf "0", may be changed. Anything else throws
            // here, before the object is modified.
            if( !busiLog.getRevtranf().equals("0") )
                throw new NullPointerException("此函数限定了只允许修改正交易明细");
           
            // The flag is set on the caller's object before any SQL runs, so both statements read
            // it back through getTrxFlag. The caller keeps the new value even if a statement then
            // fails. For example, a fail result writes "4" to both busi_log.trxflag and
            // mastls.mast210.
            if( thirdResult.isOk() ){
                busiLog.setTrxFlag("0");//正常.成功
            }
            else if( thirdResult.isFail() ){
                busiLog.setTrxFlag("4");//第三方返回失败
            }
            else{
                busiLog.setTrxFlag("6");//第三方返回结果不确定
            }
            
            // The row is found by work date and serial, with revtranf fixed at 0 to match the
            // guard above. corpErrCode and corpErrMsg are whatever the caller set on busiLog.
            String sqlString = "UPDATE busi_log t SET "
                        + "corpErrCode=?, corpErrMsg=?, trxflag=? "
                        + "WHERE t.workdate=? AND t.cosp_serno=? AND t.revtranf=0";
            
            process.doExecute(sqlString, new String[]{
                busiLog.getCorpErrCode(), busiLog.getCorpErrMsg(), busiLog.getTrxFlag(), 
                busiLog.getWorkDate(), busiLog.getCosp_serno()
            });
            
            //同步刷新mastls中的记录
            String mast210 = busiLog.getTrxFlag();
            // mastls receives the same flag and error message that busi_log just got.
            String mast150 = busiLog.getCorpErrMsg();
            // MAST050 is the last 8 characters of the platform serial, as the journal steps write
            // it, e.g. "20261212000012345678" gives "12345678".
            String MAST050 = busiLog.getCosp_serno().substring(busiLog.getCosp_serno().length()-8);
            
            // The mastls row is matched by transaction code, work date and the 8-character serial
            // tail. A cosp_serno shorter than 8 characters makes substring throw
            // StringIndexOutOfBoundsException before this statement is built.
            sqlString = "UPDATE mastls t SET mast210=?, mast150=? WHERE MAST040=?"
                      + " AND MAST110=?"
                      + " AND MAST050=?";
            process.doExecute(sqlString, new String[]{mast210, mast150,
                busiLog.getTrxcode(), busiLog.getWorkDate(), MAST050});
            
        }

        /**
         * Writes a cancel outcome onto the original forward record (revtranf "0"), not onto a
         * reverse record.
         */
        @Override
        public void update_afterToThirdForCancelTrx(VDbProcess process,
                BusiLogDtl busiLog, EnumResult thirdResult) throws Exception {
            
            if( process==null )
                throw new NullPointerException("事务处理对象为null");
            if( !busiLog.getRevtranf().equals("0") )
                throw new NullPointerException("此函数限定了只允许修改原正交易明细");
           
            // The mapping differs from the forward update: success sets "4" and unknown sets "6".
            // A fail result matches neither branch, so whatever trxFlag the caller left is written
            // back; for example, "0" stays "0" in both tables.
            if( thirdResult.isOk() ){
                //撤销成功,原交易置为"4"
                busiLog.setTrxFlag("4");
            }
            else if( thirdResult.isUnknown() ){
                busiLog.setTrxFlag("6");//第三方返回结果不确定
            }
            
            String sqlString = "UPDATE busi_log t SET "
                        + "corpErrCode=?, corpErrMsg=?,trxflag=? "
                        + "WHERE t.workdate=? AND t.cosp_serno=? AND t.revtranf=0";
            
            process.doExecute(sqlString, new String[]{
                busiLog.getCorpErrCode(), busiLog.getCorpErrMsg(), busiLog.getTrxFlag(), 
                busiLog.getWorkDate(), busiLog.getCosp_serno()
            });
            
            //同步刷新mastls中的记录
            String mast210 = busiLog.getTrxFlag();
            String mast150 = busiLog.getCorpErrMsg();
            // Same last-8-character rule as the forward update.
            String MAST050 = busiLog.getCosp_serno().substring(busiLog.getCosp_serno().length()-8);
            
            // mastls is matched and refreshed exactly as in the forward update.
            sqlString = "UPDATE mastls t SET mast210=?, mast150=? WHERE MAST040=?"
                      + " AND MAST110=?"
                      + " AND MAST050=?";
            process.doExecute(sqlString, new String[]{mast210, mast150,
                busiLog.getTrxcode(), busiLog.getWorkDate(), MAST050});
        }

    }
    
}
