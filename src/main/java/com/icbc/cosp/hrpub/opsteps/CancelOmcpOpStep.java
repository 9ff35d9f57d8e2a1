/*
 * Reverses an earlier transaction. It finds the original row in BUSI_LOG, writes a reversal row,
 * sends a request to a host over a socket, and then records the host's answer. execute drives the
 * whole flow in this order: read the inputs; run init, which generates a new platform serial,
 * checks the context fields and loads the original row; insert the reversal row; exchange messages
 * in executeComm; update the rows. Each call creates four beans and passes them through every
 * helper. busiLog and omcp describe the reversal, and prebusiLog and preomcp describe the
 * original. Each stage reports failure through the errCode/errMsg outputs and returns -1 or false,
 * and the next stage runs only after the previous one succeeds.
 */
package com.icbc.cosp.hrpub.opsteps;

import com.icbc.cosp.hrpub.bean.BusiLog;
import com.icbc.cosp.hrpub.bean.Omcp;
import com.icbc.cosp.logging.LogManager;
import com.icbc.cosp.tc.comm.CommServers;
import com.icbc.cosp.tc.comm.DataTransfer2;
import com.icbc.cosp.tc.opsteps.ErrMessage;
import com.icbc.cosp.util.DateUtil;
import com.icbc.cosp.util.NumberUtil;
import com.icbc.cospn.runtime.def.TradeDefinition;
import com.icbc.cospn.runtime.def.TradeDefinitionManager;
import com.icbc.cospn.runtime.entity.Cosp;
import com.icbc.cospn.runtime.entity.MessageLog;
import com.icbc.cospn.runtime.handler.CospHandlerException;
import com.icbc.cospn.runtime.spi.MessageFormatter;
import com.icbc.cospn.tc.opsteps.BranchChannelLogOpStep;
import com.icbc.cospn.util.ContextUtil;
import com.icbc.cospn.util.DbUtil;
import com.icbc.cospn.util.ResourceUtil;
import com.icbc.cte.base.TranFailException;
import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.channel.ChannelContext;
import com.icbc.ctp.channel.flow.exceptions.HandlerException;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.annotations.Input;
import com.icbc.ctp.core.annotations.Output;
import com.icbc.ctp.core.annotations.Reference;
import com.icbc.ctp.core.exception.ContextEvaluateException;
import com.icbc.ctp.core.impl.InputParameter;
import com.icbc.ctp.core.impl.OperationStep;
import com.icbc.ctp.core.impl.OutputParameter;
import com.icbc.ctp.core.impl.ParameterType;
import com.icbc.ctp.core.model.OpStepDefinition;
import com.icbc.ctp.jdbc.JDBCTemplate;
import com.icbc.ctp.jdbc.ProcedureExecutor;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.Base64;
import java.util.HashMap;
import java.util.Properties;

/**
 * <b>功能：</b>冲正交易<br>
 */
@Input(name = { "IsNewApp", "citeDsr", "hostId", "commId", "sendbuf",
"timeOut", "securityManager" }, type = { "String", "String", "String",
"String", "String", "String", "String" }, mustInput = { true,
true, true, true, true, false, false }, description = {
 "1-新应用,0-老应用","是否行内渠道第一次上主机","上主机标识",
"通讯服务器配置ID", "发送的报文", "超时时间(毫秒)", "报文加解密类" },isVariable = { false, false, false,
		false, true, false, true })
@Output(name = { "recvbuf", "errCode",
"errMsg","hostRetCode","hostRetMsg" }, type = { "String", "String", "String","String","String" }, description = {
		"接收报文", "错误代码", "错误信息","主机错误码","主机错误信息" })
public class CancelOmcpOpStep extends OperationStep {
	/** 通讯服务器列表 */
	@Reference(name = "TServers", defaultModuleId = "tServers")
	private CommServers tServers;

	/** 数据源 */
	@Reference(name = "jdbcTemplate", defaultModuleId = "jdbcTemplate")
	private JDBCTemplate jdbcTemplate;
	
	public static final String COSP_LOG_TYPE = "->tc4cosp";
	// Assigned at the start of each execute call. Helpers that log through this field rely on
	// execute having set it first.
	private Log logger = null;
	
	// The 48 columns match the 48 placeholders one to one. HrInsertBusiLog binds values by
	// position in this column order, so any new column needs a placeholder and a setString at the
	// same index.
	private static String insertBusiLogSql = "insert into busi_log (ZONENO, BRNO, TELLERNO, APPCODE, TRXCODE, TERMNO,COSP_SERNO, TRXSERNO, EVENT_SERNO, PRE_SERNO, EX_SERNO, REVTRANF, CHANLTYPE, TRXTYPE, AMOUNT, AMOUNT1, AMOUNT2, DRACCNO, DRACCNAME, DRBANK, CRACCNO, CRACCNAME, CRBANK, AGENTNO, MERNO, SUMMARY, WORKDATE, WORKTIME, HOSTDATE, HOSTTIME, RETCODE, TRANSMSG, CORPUNITNO, CORPCUSTID, CORPCUSTNAME, CORPSERNO, CORPDATE, CORPTIME, CORPERRCODE, CORPERRMSG, TRXFLAG, NOTE0, NOTE1, NOTE2, NOTE3, NOTE4, NOTE5, NOTE6) "+
				"values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
	
	// Finds the original row by host date and EX_SERNO. initOmcp binds the order reference id to
	// EX_SERNO when the context carries no original platform serial. The column order matches the
	// insert, so results are read by index from 1 (ZONENO) to 48 (NOTE6).
	private static String SelectBusiLogSql1 = "select ZONENO, BRNO, TELLERNO, APPCODE, TRXCODE, TERMNO,COSP_SERNO, TRXSERNO, EVENT_SERNO, PRE_SERNO, EX_SERNO, REVTRANF, CHANLTYPE, TRXTYPE, AMOUNT, AMOUNT1, AMOUNT2, DRACCNO, DRACCNAME, DRBANK, CRACCNO, CRACCNAME, CRBANK, AGENTNO, MERNO, SUMMARY, WORKDATE, WORKTIME, HOSTDATE, HOSTTIME, RETCODE, TRANSMSG, CORPUNITNO, CORPCUSTID, CORPCUSTNAME, CORPSERNO, CORPDATE, CORPTIME, CORPERRCODE, CORPERRMSG, TRXFLAG, NOTE0, NOTE1, NOTE2, NOTE3, NOTE4, NOTE5, NOTE6 " +
			       "from busi_log where hostdate=? and EX_SERNO=?";
	
	// Same column list as the query above, but keyed by COSP_SERNO. initOmcp uses it whenever the
	// original platform serial taken from the context is non-empty.
	private static String SelectBusiLogSql2 = "select ZONENO, BRNO, TELLERNO, APPCODE, TRXCODE, TERMNO,COSP_SERNO, TRXSERNO, EVENT_SERNO, PRE_SERNO, EX_SERNO, REVTRANF, CHANLTYPE, TRXTYPE, AMOUNT, AMOUNT1, AMOUNT2, DRACCNO, DRACCNAME, DRBANK, CRACCNO, CRACCNAME, CRBANK, AGENTNO, MERNO, SUMMARY, WORKDATE, WORKTIME, HOSTDATE, HOSTTIME, RETCODE, TRANSMSG, CORPUNITNO, CORPCUSTID, CORPCUSTNAME, CORPSERNO, CORPDATE, CORPTIME, CORPERRCODE, CORPERRMSG, TRXFLAG, NOTE0, NOTE1, NOTE2, NOTE3, NOTE4, NOTE5, NOTE6 " +
               "from busi_log where hostdate=? and COSP_SERNO=?";
	/**
	 * @param tServers
	 *            the tServers to set
	 */
	public void setTServers(CommServers tServers) {
		// Holds the server list. executeComm and CreatSocket look up server settings in it by the
		// commId input.
		this.tServers = tServers;
	}

	/**
	 * @param jdbcTemplate
	 *            the jdbcTemplate to set
	 */
	public void setJdbcTemplate(JDBCTemplate jdbcTemplate) {
		// Supplies the data source that every query, insert, update and message log in this step
		// uses.
		this.jdbcTemplate = jdbcTemplate;
	}

	/**
	 * 初始化日志并组装冲正数据
	 */
	private int init(IContext context,BusiLog busiLog,Omcp omcp,BusiLog prebusiLog,Omcp preomcp) throws Exception {
		// Only delegates, so it keeps initOmcp's contract: 0 means the context and beans are ready
		// to send, and -1 means the error outputs are already set.
		return initOmcp(context,busiLog,omcp,prebusiLog,preomcp);
}
	
	/**
	 * 生成平台流水号
	 */
	private String getCorpEventSerno(Connection conn) throws Exception {
		CallableStatement cs = null;
		String serno = "";
		try {
			cs = conn.prepareCall("{ call "
					+ "pckg_cospn_event_mng.proc_cosp_serno_generate"
					+ "(?,?,?,?) }");
			// All four parameters are outputs. The code reads index 3 as the return code, index 2
			// as the error message and index 4 as the new serial; index 1 is never read.
			cs.registerOutParameter(1, Types.VARCHAR);
			cs.registerOutParameter(2, Types.VARCHAR);
			cs.registerOutParameter(3, Types.VARCHAR);
			cs.registerOutParameter(4, Types.VARCHAR);
			cs.execute();
			String retCode = cs.getString(3);

			// A non-zero code fails without committing, so no reversal runs under the original
			// serno.
			if (!"0".equals(retCode)) {
				throw new Exception("errCode=" + retCode + ",errMsg=" + cs.getString(2));
			}
			serno = cs.getString(4);
			// The commit happens only after the serial has been read successfully. The caller
			// closes this connection right afterwards, so the procedure's work is committed before
			// the close.
			conn.commit();
			return serno;
		} catch (Exception e) {
			// The procedure's error code and message, or the error that stopped the call.
			throw new Exception(e.getMessage(), e);

		} finally {
			// Only the statement is closed here; initOmcp owns the connection and closes it in its
			// own finally block.
			closeStatement(cs);
		}

	}

	// Swallows close errors so that cleanup in a finally block never replaces the real result or
	// exception.
	private void closeStatement(Statement stmt) {
		if (stmt != null) {
			try {
				stmt.close();
			} catch (Exception e) {

			}
		}
	}

	// Ignores null and swallows close errors, the same way closeStatement does.
	private void closeConnection(Connection conn) {
		if (conn != null) {
			try {
				conn.close();
			} catch (Exception e) {

			}
		}
	}

	private void closeConnection(Connection conn, Statement stmt) {
		closeStatement(stmt);
		closeConnection(conn);
	}


	/**
	 * 查询原交易流水并组装冲正数据
	 */
	private int initOmcp(IContext context,BusiLog busiLog,Omcp omcp,BusiLog prebusiLog,Omcp preomcp) throws Exception {
		
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
        // Reads the original transaction's platform serial before CospSerno is overwritten with
        // the new one below. This saved value later decides which lookup query runs.
        prebusiLog.setCOSP_SERNO((String)context.getValueAt("xml:Channel/CospSerno"));
        
        try{
			conn = jdbcTemplate.getDataSource().getConnection();
			// The stored procedure commits on this connection, which is closed before the checks
			// below; the BUSI_LOG query takes its own.
			String cosp_serno = getCorpEventSerno(conn);
			// Only a non-empty generated serial replaces the context value. Otherwise CospSerno
			// keeps its earlier value, and busiLog reads that value below.
			if (cosp_serno != null && !cosp_serno.equals("")) {
				context.setValueAt("xml:Channel/CospSerno", cosp_serno);
			}
        }catch(Exception e){
        	// A failure here ends the step before any context field is checked, with empty host
        	// code and message outputs.
        	logger.error("->CancleDsrAndUpdJnlOpStep", "生成平台流水失败", e);
			setOutputValue(context, "errCode", "-1");
			setOutputValue(context, "errMsg", "生成平台流水失败" + e.getMessage());
			setOutputValue(context,"hostRetCode","");
			setOutputValue(context,"hostRetMsg","");
			return -1;
        }finally{
        	closeConnection(conn);
        }
        
        omcp.setPaymentType((String)context.getValueAt("xml:Trade/PRIVATE/paymentType"));
        
        // TRXMODE takes paymentType when it is not blank; otherwise it falls back to "0". For
        // example, a paymentType of " " gives "0".
        if(omcp.getPaymentType()!=null&&!omcp.getPaymentType().trim().equals("")){
        	omcp.setTRXMODE(omcp.getPaymentType());
        }else{
        	omcp.setTRXMODE("0");
        }
        
        preomcp.setTrxDate((String)context.getValueAt("xml:Trade/PUBLIC/trxDate"));
        // The original trade date is required because it is the hostdate key in both lookup
        // queries. Only null or "" count as missing here, so a value of spaces passes.
        if(preomcp.getTrxDate()==null||preomcp.getTrxDate().equals("")){
        	logger.error("->CancleOmcpOpStep","上下文中xmlPath[xml:Trade/PUBLIC/trxDate]未赋值");
    		setOutputValue(context, "errCode", "-1");
    		setOutputValue(context, "errMsg", "上下文中xmlPath[xml:Trade/PUBLIC/trxDate]未赋值");
    		return -1;
        }
        
        // This value is temporary: the lookup below overwrites TRXSERNO with the stored original
        // row's value.
        prebusiLog.setTRXSERNO((String)context.getValueAt("xml:Trade/PUBLIC/TRXSERNO"));
        
        String trx_origin = (String)context.getValueAt("xml:Trade/PUBLIC/TRX_ORIGIN");
        String zoneno = (String)context.getValueAt("xml:Trade/PUBLIC/ZONENO");
        // For TRX_ORIGIN and ZONENO, a value made only of spaces also counts as missing, unlike
        // trxDate and orderRefGuid.
        if(trx_origin==null||trx_origin.trim().equals("")){
        	logger.error("->CancleOmcpOpStep","上下文中xmlPath[xml:Trade/PUBLIC/TRX_ORIGIN]未赋值");
    		setOutputValue(context, "errCode", "-1");
    		setOutputValue(context, "errMsg", "上下文中xmlPath[xml:Trade/PUBLIC/TRX_ORIGIN]未赋值");
    		return -1;
    	}
        if(zoneno==null||zoneno.trim().equals("")){
        	logger.error("->CancleOmcpOpStep","上下文中xmlPath[xml:Trade/PUBLIC/ZONENO]未赋值");
    		setOutputValue(context, "errCode", "-1");
    		setOutputValue(context, "errMsg", "上下文中xmlPath[xml:Trade/PUBLIC/ZONENO]未赋值");
    		return -1;
        }
        preomcp.setOrderRefGuid((String)context.getValueAt("xml:Trade/PRIVATE/payment/orderRefGuid"));
        // orderRefGuid is required even when the lookup will go by platform serial, because this
        // check runs before the query is chosen.
        if(preomcp.getOrderRefGuid()==null||preomcp.getOrderRefGuid().equals("")){
        	logger.error("->CancleOmcpOpStep","上下文中xmlPath[xml:Trade/PRIVATE/payment/orderRefGuid]未赋值");
    		setOutputValue(context, "errCode", "-1");
    		setOutputValue(context, "errMsg", "上下文中xmlPath[xml:Trade/PRIVATE/payment/orderRefGuid]未赋值");
    		return -1;
        }
        
        
        busiLog.setCOSP_SERNO((String)context.getValueAt("xml:Channel/CospSerno"));
        // seria8 is the last eight characters of the new serial. For example, a serial ending in
        // "12345678" gives "12345678". A serial shorter than eight characters throws, and
        // execute's catch around init handles it.
        String seria8 = busiLog.getCOSP_SERNO().substring(busiLog.getCOSP_SERNO().length()-8,busiLog.getCOSP_SERNO().length());
		omcp.setTrxsqnb((String)context.getValueAt("xml:Trade/PRIVATE/trxsqnb"));
		if(omcp.getTrxsqnb() == null || omcp.getTrxsqnb().equals("")){
			// Defaults split seria8 into a five-character tail and the rest. "12345678" gives
			// trxsqnb "45678" and trxsqns "123". Values already in the context are kept instead.
			context.setValueAt("xml:Trade/PRIVATE/trxsqnb", seria8.substring(seria8.length()-5));
			omcp.setTrxsqnb((String)context.getValueAt("xml:Trade/PRIVATE/trxsqnb"));
		}
		
		omcp.setTrxsqns((String)context.getValueAt("xml:Trade/PRIVATE/trxsqns"));
		if(omcp.getTrxsqns() == null || omcp.getTrxsqns().equals("")){
			context.setValueAt("xml:Trade/PRIVATE/trxsqns", seria8.substring(0,seria8.length()-5));
			omcp.setTrxsqns((String)context.getValueAt("xml:Trade/PRIVATE/trxsqns"));
		}
		
		// The reversal's TRXSERNO joins the two parts as sqns then sqnb. In the example above this
		// rebuilds "12345678".
		busiLog.setTRXSERNO(omcp.getTrxsqns() + omcp.getTrxsqnb());
		// The work date and time come from the current clock. WORKDATE8 later keys the update of
		// the reversal row, so that update matches the row inserted on the same day under the new
		// serial.
		busiLog.setWORKDATE8(DateUtil.format("yyyyMMdd"));
		busiLog.setWORKTIME(DateUtil.format("HHmmss"));
		// REVTRANF "1" marks this as the reversal row. The updates filter on "1" for this row and
		// "0" for the original row.
		busiLog.setREVTRANF("1");
		omcp.setAgentno((String)context.getValueAt("xml:Trade/PUBLIC/Agentno"));
		
		// Sets the fixed business code and copies the zone and origin into the channel paths
		// before the channel log step runs.
		context.setValueAt("xml:Trade/APPROOT/UP/BIZCODE","omcp0051");
		context.setValueAt("xml:Channel/Zoneno",zoneno);
		context.setValueAt("xml:PUBLIC/bizZone",zoneno);
		context.setValueAt("xml:PRIVATE/payment/trxZoneNo",zoneno);
		context.setValueAt("xml:Channel/CHANTYPE",trx_origin);
		
		// The channel log step sets errCode/errMsg itself on failure, so this method only returns
		// -1.
		if(HrCancleBranchChannelLog(jdbcTemplate,context,busiLog,omcp,prebusiLog,preomcp)==false){
			return -1;
		}
		// Copies the channel type and channel serial into Trade/PUBLIC and blanks MAC and CHANLNO.
		context.setValueAt("xml:Trade/PUBLIC/channelType", (String)context.getValueAt("xml:Channel/CHANTYPE"));
		context.setValueAt("xml:Trade/PUBLIC/CHANTYPE", (String)context.getValueAt("xml:Channel/CHANTYPE"));
		context.setValueAt("xml:Trade/PUBLIC/CHANSERIALNO", (String)context.getValueAt("xml:Channel/CHANSERNO"));
		context.setValueAt("xml:Trade/PUBLIC/MAC", "");
		context.setValueAt("xml:Trade/PUBLIC/CHANLNO", "");
	
		int count = 0;
		    /**
	     * 查询流水表
	     */
	    try {
			conn = jdbcTemplate.getDataSource().getConnection();
			// A non-empty original serial selects the COSP_SERNO query; otherwise the order
			// reference id is matched against EX_SERNO. Both queries use the original trade date
			// as hostdate.
			if (prebusiLog.getCOSP_SERNO() != null &&
				!prebusiLog.getCOSP_SERNO().equals("")) {
				ps = conn.prepareStatement(SelectBusiLogSql2);
				ps.setString(1,preomcp.getTrxDate());
				ps.setString(2,prebusiLog.getCOSP_SERNO());
				

			} else {
				ps = conn.prepareStatement(SelectBusiLogSql1);
				ps.setString(1,preomcp.getTrxDate());
				ps.setString(2,preomcp.getOrderRefGuid());
				
			}
			rs = ps.executeQuery();
				
	      // Only the first matching row is read, so count is at most 1 and any further matches are
	      // ignored. Indexes 6, 12, 13, 31 and 32 (TERMNO, REVTRANF, CHANLTYPE, RETCODE, TRANSMSG)
	      // are not copied.
	      if (rs.next()) {
	    	prebusiLog.setZONENO(rs.getString(1));
			prebusiLog.setBRNO(rs.getString(2));
			prebusiLog.setTELLERNO(rs.getString(3));
			prebusiLog.setAPPCODE(rs.getString(4));
			prebusiLog.setTRXCODE(rs.getString(5));
			prebusiLog.setCOSP_SERNO(rs.getString(7));
			// MAST050 is the last eight characters of the original serial and becomes the MASTLS
			// key in the update. A stored serial shorter than eight characters throws, which the
			// catch below reports as a query failure.
			prebusiLog.setMAST050(prebusiLog.getCOSP_SERNO().substring(prebusiLog.getCOSP_SERNO().length()-8,prebusiLog.getCOSP_SERNO().length()));
			prebusiLog.setTRXSERNO(rs.getString(8));
			prebusiLog.setEVENT_SERNO(rs.getString(9));
			prebusiLog.setPRE_SERNO(rs.getString(10));
			prebusiLog.setEX_SERNO(rs.getString(11));
			prebusiLog.setTRXTYPE(rs.getString(14));
			prebusiLog.setAMOUNT(rs.getString(15));
			prebusiLog.setAMOUNT1(rs.getString(16));
			prebusiLog.setAMOUNT2(rs.getString(17));
			prebusiLog.setDRACCNO(rs.getString(18));
			prebusiLog.setDRACCNAME(rs.getString(19));
			prebusiLog.setDRBANK(rs.getString(20));
			prebusiLog.setCRACCNO(rs.getString(21));
			prebusiLog.setCRACCNAME(rs.getString(22));
			prebusiLog.setCRBANK(rs.getString(23));
			prebusiLog.setAGENTNO(rs.getString(24));
			prebusiLog.setMERNO(rs.getString(25));
			prebusiLog.setSUMMARY(rs.getString(26));
			prebusiLog.setWORKDATE8(rs.getString(27));
			prebusiLog.setWORKTIME(rs.getString(28));
			prebusiLog.setHOSTDATE(rs.getString(29));
			prebusiLog.setHOSTTIME(rs.getString(30));
			prebusiLog.setCORPUNITNO(rs.getString(33));
			prebusiLog.setCORPCUSTID(rs.getString(34));
			prebusiLog.setCORPCUSTNAME(rs.getString(35));
			prebusiLog.setCORPSERNO(rs.getString(36));
			prebusiLog.setCORPDATE(rs.getString(37));
			prebusiLog.setCORPTIME(rs.getString(38));
			prebusiLog.setCORPERRCODE(rs.getString(39));
			prebusiLog.setCORPERRMSG(rs.getString(40));
			prebusiLog.setTRXFLAG(rs.getString(41));
			prebusiLog.setNOTE0(rs.getString(42));
			prebusiLog.setNOTE1(rs.getString(43));
			prebusiLog.setNOTE2(rs.getString(44));
			prebusiLog.setNOTE3(rs.getString(45));
			prebusiLog.setNOTE4(rs.getString(46));
			prebusiLog.setNOTE5(rs.getString(47));
			prebusiLog.setNOTE6(rs.getString(48));
			
	        count++;
	      }
	      
	      // When no row matches, the step stops with -1 and empty host outputs.
	      if(count==0){
	    	  //原流水不存在，请检查输入的原冲正流水号是否正确
	    	  if(prebusiLog.getEVENT_SERNO() == null || prebusiLog.getEVENT_SERNO().trim().equals("")){
	    		logger.error("->CancelOmcpOpStep","原流水不存在，请检查输入的原冲正流水号是否正确,原订单号["+prebusiLog.getEX_SERNO()+"],原交易日期["+preomcp.getTrxDate()+"]");
	  			setOutputValue(context, "errCode", "-1");
	  			setOutputValue(context, "errMsg", "原流水不存在，请检查输入的原冲正流水号是否正确,原订单号["+prebusiLog.getEX_SERNO()+"],原交易日期["+preomcp.getTrxDate()+"]");
	    	  }
	  		  setOutputValue(context,"hostRetCode","");
	  		  setOutputValue(context,"hostRetMsg","");
	    	  return -1;
	      }
	      // A stored flag of "1" or "5" is rejected as already reversed, and "2" as a failed
	      // posting with nothing to reverse. A null TRXFLAG throws, and the catch below reports it
	      // as a query failure.
	      if(prebusiLog.getTRXFLAG().equals("1")||prebusiLog.getTRXFLAG().equals("5")){
		    	  //原流水已经冲正,请重新核实输入的原冲正流水号
		    	  logger.error("->CancelOmcpOpStep","原流水已经冲正");
		    	  setOutputValue(context, "errCode", "-1");
		    	  setOutputValue(context, "errMsg", "原流水已经冲正");
		    	  setOutputValue(context,"hostRetCode","");
		    	  setOutputValue(context,"hostRetMsg","");
		    	  return -1;
		        }
	      if(prebusiLog.getTRXFLAG().equals("2")){
		    	  //原流水记账失败，请重新核实输入的原冲正流水号
		    	  logger.error("->CancelOmcpOpStep","原流水记账失败，无需冲正");
		    	  setOutputValue(context, "errCode", "-1");
		    	  setOutputValue(context, "errMsg", "原流水记账失败，无需冲正");
		    	  setOutputValue(context,"hostRetCode","");
		    	  setOutputValue(context,"hostRetMsg","");
		    	  return -1;
		        }
		    // Sets the zone and channel type again and runs the channel log step a second time,
		    // now that the original row has been found and checked.
		    context.setValueAt("xml:Channel/Zoneno",zoneno);
			context.setValueAt("xml:PUBLIC/bizZone",zoneno);
			context.setValueAt("xml:PRIVATE/payment/trxZoneNo",zoneno);
			context.setValueAt("xml:Channel/CHANTYPE",trx_origin);
		    if(HrCancleBranchChannelLog(jdbcTemplate,context,busiLog,omcp,prebusiLog,preomcp)==false){
				return -1;
			}
		    //给公共上下文赋值
		    context.setValueAt("xml:Trade/PUBLIC/channelType", (String) context.getValueAt("xml:Channel/CHANTYPE"));
		    context.setValueAt("xml:Trade/PUBLIC/CHANTYPE", (String) context.getValueAt("xml:Channel/CHANTYPE"));
		    context.setValueAt("xml:Trade/PUBLIC/CHANSERIALNO", (String) context.getValueAt("xml:Channel/CHANSERNO"));
		    context.setValueAt("xml:Trade/PUBLIC/MAC", "");
		    context.setValueAt("xml:Trade/PUBLIC/CHANLNO", "");
			// The payment zone, branch and teller paths take the original row's values, so the
			// zone written earlier from the context is replaced here.
			context.setValueAt("xml:Trade/PUBLIC/bizZone", prebusiLog.getZONENO());
			context.setValueAt("xml:Trade/PRIVATE/payment/trxZoneNo", prebusiLog.getZONENO());
			context.setValueAt("xml:Trade/PRIVATE/payment/trxBrNo", prebusiLog.getBRNO());
			context.setValueAt("xml:Trade/PRIVATE/payment/trxTeller", prebusiLog.getTELLERNO());
			context.setValueAt("xml:Trade/PRIVATE/trxsqnb", omcp.getTrxsqnb());
			context.setValueAt("xml:Trade/PRIVATE/trxsqns", omcp.getTrxsqns());
			// Splits the original TRXSERNO the same way the new serial was split. For example,
			// "12345678" gives oriTrxsqnb "45678" and oriTrxsqns "123". A value shorter than five
			// characters throws into the catch below.
			context.setValueAt("xml:Trade/PRIVATE/oriTrxsqnb", prebusiLog.getTRXSERNO().substring(prebusiLog.getTRXSERNO().length()-5,prebusiLog.getTRXSERNO().length()));
			context.setValueAt("xml:Trade/PRIVATE/oriTrxsqns", prebusiLog.getTRXSERNO().substring(0,prebusiLog.getTRXSERNO().length()-5));
			context.setValueAt("xml:Trade/PRIVATE/payAcct", prebusiLog.getDRACCNO());
			context.setValueAt("xml:Trade/PRIVATE/payAmount", prebusiLog.getAMOUNT());
			// OSERIALN carries the original row's EVENT_SERNO.
			context.setValueAt("xml:Trade/PUBLIC/OSERIALN", prebusiLog.getEVENT_SERNO());
			
			omcp.setCHANSERNO((String)context.getValueAt("xml:Channel/CHANSERNO"));
			// busiLog's EVENT_SERNO ends up as the channel serial; the later assignment reads the
			// same context path.
			busiLog.setEVENT_SERNO(omcp.getCHANSERNO());
			omcp.setCHANTYPE((String)context.getValueAt("xml:Trade/PUBLIC/CHANTYPE"));
			omcp.setCHANSERNO((String)context.getValueAt("xml:Trade/PUBLIC/CHANSERIALNO"));
			
			busiLog.setCOSP_SERNO((String)context.getValueAt("xml:Channel/CospSerno"));
			busiLog.setEVENT_SERNO((String)context.getValueAt("xml:Channel/CHANSERNO"));
			// The reversal row starts with flag "7". execute keeps the same flag when the host
			// result code stays 9999.
			busiLog.setTRXFLAG("7");
			// The reversal bean gets the same MAST050 as the original, taken from the original's
			// serial.
			busiLog.setMAST050(prebusiLog.getCOSP_SERNO().substring(prebusiLog.getCOSP_SERNO().length()-8,prebusiLog.getCOSP_SERNO().length()));
	         
	    } catch (Exception e) {
	    	logger.error("->CancleDsrAndUpdJnlOpStep", "查询流水表BUSI_LOG失败", e);
			setOutputValue(context, "errCode", "-1");
			setOutputValue(context, "errMsg", "查询流水表BUSI_LOG失败" + e.getMessage());
			setOutputValue(context,"hostRetCode","");
			setOutputValue(context,"hostRetMsg","");
			return -1;
	    } finally {
		// Runs on every path, including the early returns above, so the connection, statement and
		// result set are always closed.
		DbUtil.closeConnection(conn, ps, rs);
	    }
	    
	    // 9999 is preset as the host result code that execute reads, so the outcome stays
	    // "unknown" until the host replies.
	    context.setValueAt("xml:Result/APPROOT/PUBLIC/RetCode", "9999");

		// Only 0 lets execute go on to insert the reversal row.
		return 0;
	}
	
	/**
	 * 渠道记账
	 * @param jdbcTemplate
	 * @param context
	 * @return 记账成功返回true
	 * @throws Exception
	 */
	private boolean HrCancleBranchChannelLog(JDBCTemplate jdbcTemplate,IContext context,BusiLog busiLog,Omcp omcp,BusiLog prebusiLog,Omcp preomcp) throws Exception {

		try {
			// 调用渠道记账
			HashMap<String, InputParameter> inputMap = new HashMap<String, InputParameter>();
			// citeDsr and hostId come from omcp, which execute fills from this step's inputs
			// before calling init. Each value is wrapped in single quotes as the parameter's
			// source.
			InputParameter param1 = new InputParameter();
			param1.setName("citeDsr");
			param1.setType(ParameterType.STRING);
			param1.setSrc("'"+omcp.getCiteDsr()+"'");
			
			inputMap.put("citeDsr", param1);// 向引用容器中填入数

			InputParameter param2 = new InputParameter();
			param2.setName("hostId");
			param2.setType(ParameterType.STRING);
			param2.setSrc("'"+omcp.getHostId()+"'");
			inputMap.put("hostId", param2);

			HashMap<String, OutputParameter> outputMap = new HashMap<String, OutputParameter>();
			OutputParameter oparam1 = new OutputParameter();
			oparam1.setName("errCode");
			oparam1.setType(ParameterType.STRING);
			// The nested step writes its code and message to xml:Public, and this method reads
			// them back right after doExecute.
			oparam1.setTarget("xml:Public/RetCode");
			outputMap.put("errCode", oparam1);

			OutputParameter oparam2 = new OutputParameter();
			oparam2.setName("errMsg");
			oparam2.setType(ParameterType.STRING);
			oparam2.setTarget("xml:Public/RetMsg");
			outputMap.put("errMsg", oparam2);

			BranchChannelLogOpStep BranchChannelLog = new BranchChannelLogOpStep();
			// The nested step shares this step's parent and data source and runs synchronously
			// against the same context.
			BranchChannelLog.setParent(this.getParent());
			BranchChannelLog.setInputMap(inputMap);
			BranchChannelLog.setJdbcTemplate(jdbcTemplate);
			BranchChannelLog.setOutputMap(outputMap);
			BranchChannelLog.doExecute(context);

			String retcode = (String) context.getValueAt("xml:Public/RetCode");
			String retmsg = (String) context.getValueAt("xml:Public/RetMsg");

			// A code that parses to 0 counts as success; for example, "00" also succeeds. A null
			// or non-numeric code throws, and the catch below turns it into -1 and false.
			if (Integer.parseInt(retcode) == 0) {
				return true;
			} else {
				// The nested step's own code and message become this step's error outputs.
				setOutputValue(context, "errCode", retcode);
				setOutputValue(context, "errMsg", retmsg);
				return false;
			}

		} catch (Exception e) {
			logger.error("->OmcpOpStep", "执行HrBranchChannelLog异常", e);
			setOutputValue(context, "errCode", "-1");
			setOutputValue(context, "errMsg", "执行HrBranchChannelLog异常"
				+ e.getMessage());
			setOutputValue(context,"hostRetCode","");
    		setOutputValue(context,"hostRetMsg","");
			return false;
		}
	}
	
	@Override
	protected int execute(IContext context) throws TranFailException {

		// Stays -1 unless executeComm runs. On the full path the step returns executeComm's
		// result, even though the flag logic below uses the host code.
		int ret = -1;
		BusiLog busiLog = new BusiLog();
		Omcp omcp = new Omcp();
		BusiLog prebusiLog = new BusiLog();
		Omcp preomcp = new Omcp();
		
		// 输出参数
		String retcode="";
		String trxmsg="";
		
        // Uses the trade logger and falls back to the CTP log when none is available.
        logger = LogManager.getTradeLogger();
		if (logger == null) {
			logger = LogFactory.getCtpLog();
		}
		try {
			// If reading any of these inputs fails, the step stops before the database or the host
			// is touched.
			omcp.setIsNewApp((String) getInputValue(context, "IsNewApp"));
			omcp.setCiteDsr((String) getInputValue(context, "citeDsr"));
			omcp.setHostId((String) getInputValue(context, "hostId"));
		} catch (Exception e) {
			logger.error("->OmcpOpStep", "获取输入参数有误", e);
			setOutputValue(context, "errCode", "-1");
			setOutputValue(context, "errMsg", "输入参数有误" + e.getMessage());
    		setOutputValue(context,"hostRetCode","");
    		setOutputValue(context,"hostRetMsg","");
			ret = -1;
			return ret;
		}
		
        try
        {
            // A negative result means initOmcp has already set the error outputs.
            if(init(context,busiLog,omcp,prebusiLog,preomcp) < 0){
            	ret = -1;
    			return ret;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            // Exceptions that escape init, such as a substring on a short serial, are wrapped
            // using the context's "errMsg" value and passed to errorProcess. The step still
            // returns -1.
            TranFailException tranFailException = new TranFailException((String)context.getValueAt("errMsg"));
            errorProcess(tranFailException, context);
            return -1;
        }
		
		
		try {
			
			// IsNewApp must trim to "0" or "1". This check runs only after init has generated the
			// new serial and run the channel log step. A null value throws into the catch below.
			if (!omcp.getIsNewApp().trim().equals("0")  
					&& !omcp.getIsNewApp().trim().equals("1")) {
				logger.error("->OmcpOpStep",
						"获取输入有误，新旧应用标识值只能是0或者1");
				setOutputValue(context, "errCode", "-1");
				setOutputValue(context, "errMsg", "获取输入有误，新旧应用标识值只能是0或者1");
	    		setOutputValue(context,"hostRetCode","");
	    		setOutputValue(context,"hostRetMsg","");
	    		ret = -1;
	    		return ret;
			}
				
				// These progress markers are written at error level.
				logger.error("->OmcpOpStep", "========插入流水开始========");
				
				// The reversal row is inserted and committed before the host is contacted, so it
				// exists even if communication fails.
				if (HrInsertBusiLog(jdbcTemplate, context,busiLog,omcp,prebusiLog,preomcp) == false) {
					return -1;
				}

				logger.error("->OmcpOpStep", "========插入流水结束========");
				
				// A -1 from executeComm does not stop the flow. The host code read below then
				// keeps the preset 9999, and the row is updated with flag "7". The errCode/errMsg
				// set inside executeComm are overwritten below.
				ret = executeComm(context);
				
				// The host result code is read from the result map, not from the return value of
				// executeComm. initOmcp presets it to "9999", which stays when the host does not
				// answer. A non-numeric value throws into the catch and the row is never updated.
				retcode=(String)context.getValueAt("xml:Result/APPROOT/PUBLIC/RetCode");
				logger.error("->OmcpOpStep", "retcode:"+retcode);
				//根据主机返回码设置流水状态
				if((Integer.parseInt(retcode)==9999)){
					trxmsg="主机未知";
					setOutputValue(context, "errCode", retcode);
					setOutputValue(context, "errMsg", trxmsg);
		    		setOutputValue(context,"hostRetCode","");
		    		setOutputValue(context,"hostRetMsg","");
		    		
		    		busiLog.setTRXFLAG("7");
				}else if(Integer.parseInt(retcode)==0){
					trxmsg="主机冲正成功";
					setOutputValue(context, "errCode", retcode);
					setOutputValue(context, "errMsg", trxmsg);
					
					// trxmsg is replaced with the host's message, so the update stores the host's
					// text rather than the fixed success text.
					trxmsg = (String)context.getValueAt("xml:Result/APPROOT/PUBLIC/RetMsg");//主机返回错误信息
					setOutputValue(context,"hostRetCode",retcode);
		    		setOutputValue(context,"hostRetMsg",trxmsg);
					
		    		//注意冲正交易，主机成功，回写busilog表的交易流水标识为1
					busiLog.setTRXFLAG("1");
					
				}else{
					trxmsg=(String)context.getValueAt("xml:Result/APPROOT/PUBLIC/RetMsg");//主机错误信息
					
					setOutputValue(context, "errCode", retcode);
					setOutputValue(context, "errMsg", trxmsg);
					
					trxmsg = (String)context.getValueAt("xml:Result/APPROOT/PUBLIC/RetMsg");//主机错误信息
					setOutputValue(context,"hostRetCode",retcode);
		    		setOutputValue(context,"hostRetMsg",trxmsg);
		    		
		    		/*注意：不是0交易不成功*/
					busiLog.setTRXFLAG("2");
					
				}
				
				/**
				 * 更新流水表
				 */
				if (HrCancleUpdateBusiLog(jdbcTemplate, context,busiLog,omcp,prebusiLog,preomcp,retcode,trxmsg) == false) {
					return -1;
				}

				logger.error("->OmcpOpStep", "========主机返回更新流水结束========");
		
			
		} catch (Exception e) {
			logger.error("->OmcpOpStep", "执行OmcpOpStep异常", e);
			setOutputValue(context, "errCode", "-1");
			setOutputValue(context, "errMsg", "执行OmcpOpStep异常" + e.getMessage());
			setOutputValue(context,"hostRetCode","");
    		setOutputValue(context,"hostRetMsg","");
			ret = -1;
			return ret;
		}

		return ret;

	}
	
	/**
	 * 插入流水表
	 * @param jdbcTemplate
	 * @param context
	 * @return 插入成功返回true
	 * @throws Exception
	 */
	private boolean HrInsertBusiLog(JDBCTemplate jdbcTemplate,
			IContext context,BusiLog busiLog,Omcp omcp,BusiLog prebusiLog,Omcp preomcp) throws Exception {

		Connection conn = null;
		PreparedStatement ps = null;
		
		/*******************设置公共字段内容******************************/


		busiLog.setTERMNO((String)context.getValueAt("xml:Trade/PUBLIC/IP"));
		// TERMNO tries the IP, then TERMNO, then Channel/CHANLNO, and takes the first non-blank
		// value. If all are blank it becomes "". The result is written back to
		// Trade/PUBLIC/TERMNO.
		if(busiLog.getTERMNO() == null || busiLog.getTERMNO().trim().equals("")){
			busiLog.setTERMNO((String)context.getValueAt("xml:Trade/PUBLIC/TERMNO"));
			if(busiLog.getTERMNO() == null || busiLog.getTERMNO().trim().equals("")){
				busiLog.setTERMNO((String)context.getValueAt("xml:Channel/CHANLNO"));
				if(busiLog.getTERMNO() == null || busiLog.getTERMNO().trim().equals("")){
					busiLog.setTERMNO("");
				}
			}
		}
		context.setValueAt("xml:Trade/PUBLIC/TERMNO", busiLog.getTERMNO());
		
		busiLog.setEVENT_SERNO((String)context.getValueAt("xml:Channel/CHANSERNO"));
		// A null or blank channel serial is stored as "", so EVENT_SERNO is never null in the
		// insert.
		if(busiLog.getEVENT_SERNO() == null || busiLog.getEVENT_SERNO().trim().equals("")){
			busiLog.setEVENT_SERNO("");
		}
		context.setValueAt("xml:Trade/PUBLIC/EVENT_SERNO", busiLog.getEVENT_SERNO());

		busiLog.setCHANLTYPE((String)context.getValueAt("xml:Channel/CHANTYPE"));
		// initOmcp copied TRX_ORIGIN into Channel/CHANTYPE and rejected a blank origin, so this
		// check normally passes.
		if(busiLog.getCHANLTYPE()==null||busiLog.getCHANLTYPE().trim().equals("")){
			//渠道类别CHANTYPE为必输项
			logger.error("->OmcpOpStep","上下文中 渠道种类xmlPath[xml:Channel/CHANLTYPE]未赋值");
			setOutputValue(context, "errCode", "-1");
			setOutputValue(context, "errMsg", "上下文中 渠道种类xmlPath[xml:Channel/CHANLTYPE]未赋值");
			return false;
		}
		context.setValueAt("xml:Trade/PUBLIC/CHANLTYPE", busiLog.getCHANLTYPE());
		
		try {
			conn = jdbcTemplate.getDataSource().getConnection();
			ps = conn.prepareStatement(insertBusiLogSql);

			// Business fields such as accounts, amounts, branch, teller and notes are copied from
			// the original row. Serials, date, time, REVTRANF, channel type and flag come from the
			// reversal bean. Column 10 (PRE_SERNO) stores the original's COSP_SERNO.
			ps.setString(1, prebusiLog.getZONENO());
			ps.setString(2, prebusiLog.getBRNO());
			ps.setString(3, prebusiLog.getTELLERNO());
			ps.setString(4, prebusiLog.getAPPCODE());
			ps.setString(5, prebusiLog.getTRXCODE());
			ps.setString(6, busiLog.getTERMNO());
			ps.setString(7, busiLog.getCOSP_SERNO());
			ps.setString(8, busiLog.getTRXSERNO());
			ps.setString(9, busiLog.getEVENT_SERNO());
			ps.setString(10, prebusiLog.getCOSP_SERNO());
			ps.setString(11, prebusiLog.getEX_SERNO());
			ps.setString(12, busiLog.getREVTRANF());
			ps.setString(13, busiLog.getCHANLTYPE());
			ps.setString(14, prebusiLog.getTRXTYPE());
			ps.setString(15,prebusiLog.getAMOUNT());
			ps.setString(16,prebusiLog.getAMOUNT1());
			ps.setString(17,prebusiLog.getAMOUNT2());
			ps.setString(18, prebusiLog.getDRACCNO());
			ps.setString(19, prebusiLog.getDRACCNAME());
			ps.setString(20, prebusiLog.getDRBANK());
			ps.setString(21, prebusiLog.getCRACCNO());
			ps.setString(22, prebusiLog.getCRACCNAME());
			ps.setString(23, prebusiLog.getCRBANK());
			ps.setString(24, prebusiLog.getAGENTNO());
			ps.setString(25, prebusiLog.getMERNO());
			ps.setString(26, prebusiLog.getSUMMARY());
			ps.setString(27, busiLog.getWORKDATE8());
			ps.setString(28, busiLog.getWORKTIME());
			ps.setString(29, prebusiLog.getHOSTDATE());
			ps.setString(30, prebusiLog.getHOSTTIME());
			// RETCODE and TRANSMSG take whatever busiLog holds at insert time;
			// HrCancleUpdateBusiLog sets them after the host replies.
			ps.setString(31, busiLog.getRETCODE());
			ps.setString(32, busiLog.getTRANSMSG());
			ps.setString(33, prebusiLog.getCORPUNITNO());
			ps.setString(34, prebusiLog.getCORPCUSTID());
			ps.setString(35, prebusiLog.getCORPCUSTNAME());
			ps.setString(36, prebusiLog.getCORPSERNO());
			ps.setString(37, prebusiLog.getCORPDATE());
			ps.setString(38, prebusiLog.getCORPTIME());
			ps.setString(39, prebusiLog.getCORPERRCODE());
			ps.setString(40, prebusiLog.getCORPERRMSG());
			ps.setString(41, busiLog.getTRXFLAG());
			ps.setString(42, prebusiLog.getNOTE0());
			ps.setString(43, prebusiLog.getNOTE1());
			ps.setString(44, prebusiLog.getNOTE2());
			ps.setString(45, prebusiLog.getNOTE3());
			ps.setString(46, prebusiLog.getNOTE4());
			ps.setString(47, prebusiLog.getNOTE5());
			ps.setString(48, prebusiLog.getNOTE6());

			ps.execute();
			// Committing here keeps the row even if the socket exchange fails later.
			DbUtil.commit(conn);
		} catch (Exception e) {
			// Any failure during binding or execution rolls back the insert and returns false with
			// empty host outputs.
			DbUtil.rollback(conn);
			logger.error("->OmcpOpStep", "插入流水表失败", e);
			setOutputValue(context, "errCode", "-1");
			setOutputValue(context, "errMsg", "插入流水表失败" + e.getMessage());
    		setOutputValue(context,"hostRetCode","");
    		setOutputValue(context,"hostRetMsg","");
			return false;
		} finally {
			DbUtil.closeConnection(conn, ps);
		}

		return true;

	}
	
	/**
	 * 更新流水表
	 * @param jdbcTemplate
	 * @param context
	 * @param retcode
	 * @param trxmsg
	 * @return 更新成功返回true
	 * @throws Exception
	 */
	private boolean HrCancleUpdateBusiLog(JDBCTemplate jdbcTemplate,IContext context,BusiLog busiLog,Omcp omcp,
			BusiLog prebusiLog,Omcp preomcp,String retcode,String trxmsg) throws Exception {

		Connection conn = null;
		PreparedStatement ps = null;
		
		String UpdateBusiLogSql = "";
        String UpdateMastlsSql = "";

		try {
			
			conn = jdbcTemplate.getDataSource().getConnection();
			
			// Updates the reversal row, found by REVTRANF '1', today's WORKDATE8 and the new
			// serial, with the host code, the message and the flag chosen in execute.
			UpdateBusiLogSql = "update busi_log set retcode=?"+
					                               ",transmsg=?"+
					                               ",trxflag=?"+
					                               " where "+
					                               "REVTRANF='1' and "+
					                               "workdate=? and "+
					                               "cosp_serno=?"; 
			ps = conn.prepareStatement(UpdateBusiLogSql);
			ps.setString(1, retcode);
			ps.setString(2, trxmsg);
			ps.setString(3, busiLog.getTRXFLAG());
			ps.setString(4, busiLog.getWORKDATE8());
			ps.setString(5, busiLog.getCOSP_SERNO());

			ps.execute();

			// On host success, the original row (REVTRANF '0', its own work date and serial) gets
			// flag '1' and pre_serno set to the new serial. A later reversal attempt on it is then
			// rejected as already reversed. A non-numeric code throws, which rolls back
			// everything.
			if(Integer.parseInt(retcode)==0){//失败认为不是0
				// The previous statement is closed before the variable is reused, because the
				// finally block closes only the last one.
				ps.close();
			    UpdateBusiLogSql = "update busi_log set trxflag='1',"+
                                       "pre_serno=? where "+
                                       "REVTRANF='0' and "+
                                       "workdate=? and "+
                                       "cosp_serno=?";
                ps = conn.prepareStatement(UpdateBusiLogSql);
                ps.setString(1, busiLog.getCOSP_SERNO());
                ps.setString(2, prebusiLog.getWORKDATE8());
                ps.setString(3, prebusiLog.getCOSP_SERNO());

                ps.execute();
			}
			
			// Only old applications ("0") update MASTLS. Flag "1" or "0" is normalised to "1" with
			// a fixed success message; "2" or "7" keeps the host's message. The row is keyed by
			// the original's MAST050 and work date.
			if(omcp.getIsNewApp().trim().equals("0")){//老应用更新MASTLS的状态为1 成功，2失败
				ps.close();
				if(Integer.parseInt(busiLog.getTRXFLAG())==1||Integer.parseInt(busiLog.getTRXFLAG())==0){
					busiLog.setTRXFLAG("1");
					trxmsg = "冲正成功";
				}
				UpdateMastlsSql="update mastls set mast210=?,"+
			                                        "mast150=?"+" where"+
			                                        " mast050=?"+" and "+
			                                        "mast110=?";
				ps = conn.prepareStatement(UpdateMastlsSql);
				ps.setString(1, busiLog.getTRXFLAG());
				ps.setString(2, trxmsg);
				ps.setString(3, prebusiLog.getMAST050());
				ps.setString(4, prebusiLog.getWORKDATE8());
				ps.execute();
			}
			

			// One commit covers every update, so a failure in any of them rolls back all of them.
			DbUtil.commit(conn);
		} catch (Exception e) {
			DbUtil.rollback(conn);
			logger.error("->CancelOmcpOpStep", "更新流水表失败", e);
			setOutputValue(context, "errCode", "-1");
			setOutputValue(context, "errMsg", "更新流水表失败" + e.getMessage());
			return false;
		} finally {
			DbUtil.closeConnection(conn, ps);
		}

		return true;

	}
	
	/**
	 * 发送报文
	 * 
	 * @param context
	 * @return
	 * @throws TranFailException
	 */
	private int executeComm(IContext context) throws TranFailException {
		// isNew is false only when "_cosp" is absent and "PUBLIC" is present. The new path formats
		// the message and logs it through MessageLog. The old path records COSP.CORP_RESULT and
		// logs through logMsg.
		boolean isNew = false;

		Cosp cosp = (Cosp)context.get("_cosp");
		if(cosp != null){
			isNew = true;
		}else{
			Object publicMap = context.get("PUBLIC");
			if(publicMap != null){
				isNew = false;
			}else{
				isNew = true;
			}
		}

		if(isNew){
			logger.debug("->ocmpComm", ResourceUtil.getMessage("cosp-tcommopstep-001"));
			Socket sk = null;
			Connection conn = null;
			
			//1.格式化
			try{
				// isNew can be true with no Cosp object, and in that case formatting is skipped.
				if(cosp!=null){
					format(cosp,context, getDefinition(), true, jdbcTemplate);
				}
			}catch(Exception e){
				logger.error("->ocmpComm",ResourceUtil.getMessage("cosp-tcommopstep-002") + "：" + e.getMessage(),e);
				setOutputValue(context, "errMsg", ResourceUtil.getMessage("cosp-tcommopstep-002"));
				setOutputValue(context, "errCode", "4");
				return -1;
			}

			/** 获取输入参数 */
			String id = (String) getInputValue(context, "commId");
			String msg = (String) getInputValue(context, "sendbuf");
			// A missing or non-numeric timeOut becomes -1, and CreatSocket then uses the server's
			// configured timeout.
			int timeOut = -1;
			try {
				timeOut = Integer.parseInt(((String) getInputValue(context,"timeOut")).trim());
			} catch (Exception e) {
				timeOut = -1;
			}
			logger.debug("->ocmpComm", ResourceUtil.getMessage("cosp-tcommopstep-003") + "：[" + msg + "]");
			// Presetting "-1" leaves a failure code on every early return that does not set its
			// own code.
			setOutputValue(context, "errCode", "-1");

			/** 判断输入参数是否为空 */
			if (tServers.getServers().get(id) == null) {
				logger.error("->ocmpComm", ErrMessage.ERR_GETPARAMATER + ":" + "commId");
				setOutputValue(context, "errMsg", ErrMessage.ERR_GETPARAMATER+":" + "commId");
				return -1;
			}
			
			if (msg == null || msg.trim().length() == 0) {
				logger.error("->ocmpComm", ErrMessage.ERR_SEND_SDATENULL);
				setOutputValue(context, "errMsg", ErrMessage.ERR_SEND_SDATENULL);
				return -1;
			}

			// The limit is compared with the trimmed character count, not the byte length.
			if (msg.trim().length() > tServers.getServers().get(id).getSendmaxlen()) {
				logger.error("->ocmpComm", ErrMessage.ERR_SEND_SDATELENTH);
				setOutputValue(context, "errMsg", ErrMessage.ERR_SEND_SDATELENTH);
				return -1;
			}

			/** 建立SOCKET通道 */

			if ((sk = CreatSocket(id, timeOut)) == null) {
				logger.error("->ocmpComm", ErrMessage.ERR_SOCKET_ERROR);
				setOutputValue(context, "errMsg", ErrMessage.ERR_SOCKET_ERROR);
				setOutputValue(context, "errCode", "2");
				return -1;
			}

			
			//记录报文日志
			try{
				// Message logging failures are only logged, and the send goes ahead.
				conn = jdbcTemplate.getDataSource().getConnection();
				MessageLog.cospSend(conn, msg, context);
			}catch(Exception e){
				logger.error("->ocmpComm",ResourceUtil.getMessage("cosp-tcommopstep-004") + "：" + e.getMessage(),e);
			}finally{
				DbUtil.closeConnection(conn);
			}

			String manager = null;
			try{
				manager = (String)getInputValue(context,"securityManager");
			}catch(Exception e){
				manager=null;
			}
			
			com.icbc.cospn.runtime.spi.SecurityManager sManager = null;
			
			// The securityManager input names a class and its properties, which ContextUtil
			// resolves. The class is loaded by reflection, and the socket is closed if that fails.
			if(manager!=null&&!manager.trim().equals("")){
				try{
					String smStr  = ContextUtil.getParamClass(manager);
					Properties props = ContextUtil.getParamProps(manager, cosp);
					sManager = (com.icbc.cospn.runtime.spi.SecurityManager)Class.forName(smStr).newInstance();
					sManager.setProperties(props);
				}
				catch(Exception e){
					logger.error("->ocmpComm",ResourceUtil.getMessage("cosp-tcommopstep-005") + "：" + e.getMessage(),e);
					setOutputValue(context, "errMsg", ResourceUtil.getMessage("cosp-tcommopstep-005"));
					setOutputValue(context, "errCode", "-1");
					// 关掉通道
					CloseSocket(sk);
					
					return -1;
				}
			}

			//加密
			if(sManager!=null){
				try{
					// A non-blank error code from the manager stops the exchange even when encode
					// returns without throwing.
					msg = sManager.encode(msg, null, null, jdbcTemplate);
					String errCode = sManager.getErrCode();
					String errMsg = sManager.getErrMsg();
					
					if(errCode!=null&&!errCode.trim().equals("")){
						logger.error("->ocmpComm",ResourceUtil.getMessage("cosp-tcommopstep-006") + "：" + errCode +"," + errMsg);
						setOutputValue(context, "errMsg", errMsg);
						setOutputValue(context, "errCode", errCode);
						CloseSocket(sk);
						return -1;
					}
					
					logger.debug("->ocmpComm",ResourceUtil.getMessage("cosp-tcommopstep-007") + "：[" + msg + "]");
				}catch(Exception e){
					logger.error("->ocmpComm",ResourceUtil.getMessage("cosp-tcommopstep-008") + "：" + e.getMessage(),e);
					setOutputValue(context, "errMsg", ResourceUtil.getMessage("cosp-tcommopstep-008"));
					setOutputValue(context, "errCode", "-1");
					// 关掉通道
					CloseSocket(sk);
					
					return -1;
				}
			}
			
			/** 发送数据 */
			String encode = tServers.getServers().get(id).getEncoding();
			DataTransfer2 transfer = new DataTransfer2(sk);
			try {
				byte[] bytesToSend = null;
				if(encode.toLowerCase().equals("base64")){
					Base64.Decoder base64decoder = Base64.getMimeDecoder();
					bytesToSend = base64decoder.decode(msg);
				}else{
					bytesToSend = msg.getBytes(encode);
				}
				transfer.REQSendDatas(bytesToSend);
			} catch (IOException e) {
				logger.error("->ocmpComm", ErrMessage.ERR_SEND_ERROR, e);
				setOutputValue(context, "errMsg", ErrMessage.ERR_SEND_ERROR);
				// 关掉通道
				CloseSocket(sk);
				return -1;
			}

			/** 接收数据 */
			try {
				msg = null;
				int maxlen = tServers.getServers().get(id).getRecvmaxlen();
				// The reply is checked for emptiness and for maxlen after conversion to text,
				// using the trimmed character count.
				byte[] bytesRcv = transfer.natpRecv();
				if(encode.toLowerCase().equals("base64")){
					Base64.Encoder base64encoder = Base64.getMimeEncoder();
					msg = base64encoder.encodeToString(bytesRcv);
				}else{
					msg = new String(bytesRcv, encode);
				}

				if (msg == null || msg.trim().length() == 0) {
					logger.error("->ocmpComm", ErrMessage.ERR_RECV_ERROR);
					setOutputValue(context, "errMsg", ErrMessage.ERR_RECV_ERROR);
					// 关掉通道
					CloseSocket(sk);
					return -1;
				}

				if (msg.trim().length() > maxlen) {
					logger.error("->ocmpComm",ErrMessage.ERR_RECV_SDATELENTH);
					setOutputValue(context, "errMsg",ErrMessage.ERR_RECV_SDATELENTH);
					// 关掉通道
					CloseSocket(sk);
					return -1;
				}
			} catch (SocketTimeoutException e) {
				logger.error("->ocmpComm", ErrMessage.ERR_RECV_ERROR, e);
				setOutputValue(context, "errMsg", ErrMessage.OUT_TIME);
				setOutputValue(context, "errCode", "1");
				// 关掉通道
				CloseSocket(sk);
				return -1;
			} catch (IOException e) {
				logger.error("->ocmpComm", ErrMessage.ERR_RECV_ERROR, e);
				setOutputValue(context, "errMsg", ErrMessage.ERR_RECV_ERROR);
				setOutputValue(context, "errCode", "3");
				// 关掉通道
				CloseSocket(sk);
				return -1;
			}

			logger.debug("->ocmpComm", ResourceUtil.getMessage("cosp-tcommopstep-009") + "：[" + msg + "]");
			
			//解密
			if(sManager!=null){
				try{
					// The reply is decoded before the after-receive formatting, so the formatter
					// sees plain text.
					msg = sManager.decode(msg, null, null, jdbcTemplate);
					String errCode = sManager.getErrCode();
					String errMsg = sManager.getErrMsg();
					
					if(errCode!=null&&!errCode.trim().equals("")){
						logger.error("->ocmpComm",ResourceUtil.getMessage("cosp-tcommopstep-0010") + "：" + errCode +"," + errMsg);
						setOutputValue(context, "errMsg", errMsg);
						setOutputValue(context, "errCode", errCode);
						CloseSocket(sk);
						return -1;
					}
					
					logger.debug("->ocmpComm",ResourceUtil.getMessage("cosp-tcommopstep-0011") + "：[" + msg + "]");
				}catch(Exception e){
					logger.error("->ocmpComm",ResourceUtil.getMessage("cosp-tcommopstep-012") + "：" + e.getMessage(),e);
					setOutputValue(context, "errMsg", ResourceUtil.getMessage("cosp-tcommopstep-012"));
					setOutputValue(context, "errCode", "-1");
					// 关掉通道
					CloseSocket(sk);
					
					return -1;
				}
			}
			
			/**格式化*/
			try{
				if(cosp!=null){
					format(cosp,context, getDefinition(), false, jdbcTemplate);
				}
			}catch(Exception e){
				logger.error("->ocmpComm",ResourceUtil.getMessage("cosp-tcommopstep-002") + "：" + e.getMessage(),e);
				setOutputValue(context, "errMsg", ResourceUtil.getMessage("cosp-tcommopstep-002"));
				setOutputValue(context, "errCode", "5");
				CloseSocket(sk);
				return -1;
			}
			
			/** 记录日志 */
			conn = null;
			try{
				conn = jdbcTemplate.getDataSource().getConnection();
				MessageLog.cospRecv(conn, msg, context);
			}catch(Exception e){
				logger.error("->ocmpComm",ResourceUtil.getMessage("cosp-tcommopstep-003") + "：" + e.getMessage(),e);
			}finally{
				DbUtil.closeConnection(conn);
			}

			/** 设置输出参数 */
			setOutputValue(context, "recvbuf", msg);
			setOutputValue(context, "errCode", "0");
			// 关掉通道
			CloseSocket(sk);
			logger.debug("->ocmpComm", ResourceUtil.getMessage("cosp-tcommopstep-013"));
			return 0;
		}else{
			logger.debug("->ocmpComm", "TCommOpStep START");
			Socket sk = null;
			/** 获取输入参数 */
			String id = (String) getInputValue(context, "commId");
			String msg = (String) getInputValue(context, "sendbuf");
			String timeOutStr = null;
			try{
				timeOutStr = (String) getInputValue(context,"timeOut");
			}catch(Exception e){
				timeOutStr = null;
			}
			logger.debug("->ocmpComm", "id=[" + id + "]");
			int timeOut = -1;
			if(timeOutStr!=null){
				try {
					timeOut = Integer.parseInt(timeOutStr.trim());
				} catch (Exception e) {
					timeOut = -1;
				}
			}

			setOutputValue(context, "errCode", "-1");

			try {
				// CORP_RESULT is preset to "1" and changes to "0" only at the very end of a
				// successful exchange.
				context.setValueAt("COSP.CORP_RESULT", "1");
				context.setValueAt("COSP.CORP_RESULT_DESC", ResourceUtil.getMessage("cosp-tcommopstep-014"));
			} catch (ContextEvaluateException e1) {
				logger.error("->ocmpComm", ResourceUtil.getMessage("cosp-tcommopstep-015")
						+ e1.getMessage(), e1);
			}

			/** 判断输入参数是否为空 */
			if (tServers.getServers().get(id) == null) {
				logger.debug("->ocmpComm", ErrMessage.ERR_GETPARAMATER + "commId");
				setOutputValue(context, "errMsg", ErrMessage.ERR_GETPARAMATER+"commId");
				try {
					context.setValueAt("COSP.CORP_RESULT_DESC",
							ErrMessage.ERR_GETPARAMATER + "commId");
				} catch (ContextEvaluateException e1) {
					logger.error("->ocmpComm", ResourceUtil.getMessage("cosp-tcommopstep-015")
							+ e1.getMessage(), e1);
				}
				return -1;
			}

			if (msg == null || msg.trim().length() == 0) {
				logger.debug("->ocmpComm", ErrMessage.ERR_SEND_SDATENULL);
				setOutputValue(context, "errMsg", ErrMessage.ERR_SEND_SDATENULL);
				try {
					context.setValueAt("COSP.CORP_RESULT_DESC",
							ErrMessage.ERR_SEND_SDATENULL);
				} catch (ContextEvaluateException e1) {
					logger.error("->ocmpComm", ResourceUtil.getMessage("cosp-tcommopstep-015")
							+ e1.getMessage(), e1);
				}
				return -1;
			}

			if (msg.trim().length() > tServers.getServers().get(id).getSendmaxlen()) {
				logger.debug("->ocmpComm", ErrMessage.ERR_SEND_SDATELENTH);
				setOutputValue(context, "errMsg", ErrMessage.ERR_SEND_SDATELENTH);
				try {
					context.setValueAt("COSP.CORP_RESULT_DESC",
							ErrMessage.ERR_SEND_SDATELENTH);
				} catch (ContextEvaluateException e1) {
					logger.error("->ocmpComm", ResourceUtil.getMessage("cosp-tcommopstep-015")
							+ e1.getMessage(), e1);
				}
				return -1;
			}

			logger.debug("->ocmpComm", "SEND:[" + msg + "]");

			/** 建立SOCKET通道 */
			if ((sk = CreatSocket(id, timeOut)) == null) {
				logger.error("->ocmpComm", ErrMessage.ERR_SOCKET_ERROR);
				setOutputValue(context, "errMsg", ErrMessage.ERR_SOCKET_ERROR);
				setOutputValue(context, "errCode", "2");
				try {
					context.setValueAt("COSP.CORP_RESULT_DESC",
							ErrMessage.ERR_SOCKET_ERROR);
				} catch (ContextEvaluateException e1) {
					logger.error("->ocmpComm", ResourceUtil.getMessage("cosp-tcommopstep-015")
							+ e1.getMessage(), e1);
				}
				return -1;
			}

			try {
				String logFlag = (String) context.getValueAt("COSP.trxLogFlag");
				// With trxLogFlag null or "0", an empty MSG_SERNO is set to "000" without logging.
				// Otherwise the serial is incremented and padded to three digits (for example
				// "004" becomes "005"), then the message is logged. Errors are only logged.
				if (logFlag == null || "0".equals(logFlag)) {
					String msgSerno = (String) context
							.getValueAt("COSP.MSG_SERNO");
					if (msgSerno == null || msgSerno.equals("")) {
						context.setValueAt("COSP.MSG_SERNO", "000");
					} else {
						int lastMsgSerno = Integer.parseInt(msgSerno);
						String nextMsgSerno = NumberUtil.lpad2(lastMsgSerno + 1, 3, '0');
						context.setValueAt("COSP.MSG_SERNO", nextMsgSerno);
						// Send direction: the sender is PUBLIC.SERVER_IP and the receiver is the
						// host server, with flags "1" and "0".
						logMsg(context, (String) context
								.getValueAt("PUBLIC.SERVER_IP"),
								tServers.getServers().get(id).getServer(),
								"1", "0", msg);
					}
				} else {
					logger.debug("->ocmpComm", ResourceUtil.getMessage("cosp-tcommopstep-016"));
				}
			} catch (Exception e) {
				logger.error("->ocmpComm", ResourceUtil.getMessage("cosp-tcommopstep-017") + e.getMessage(), e);
			}

			/** 发送数据 */
			String encode = tServers.getServers().get(id).getEncoding();
			DataTransfer2 transfer = new DataTransfer2(sk);
			try {
				byte[] bytesToSend = null;
				if(encode.toLowerCase().equals("base64")){
					Base64.Decoder base64decoder = Base64.getMimeDecoder();
					bytesToSend = base64decoder.decode(msg);
				}else{
					bytesToSend = msg.getBytes(encode);
				}
				transfer.REQSendDatas(bytesToSend);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				logger.error("->ocmpComm", ErrMessage.ERR_SEND_ERROR);
				setOutputValue(context, "errMsg", ErrMessage.ERR_SEND_ERROR);
				// 关掉通道
				CloseSocket(sk);
				try {
					context.setValueAt("COSP.CORP_RESULT_DESC",
							ErrMessage.ERR_SEND_ERROR);
				} catch (ContextEvaluateException e1) {
					logger.error("->ocmpComm", ResourceUtil.getMessage("cosp-tcommopstep-015")
							+ e1.getMessage(), e1);
				}
				return -1;
			} catch (IOException e) {
				e.printStackTrace();
				logger.error("->ocmpComm", ErrMessage.ERR_SEND_ERROR);
				setOutputValue(context, "errMsg", ErrMessage.ERR_SEND_ERROR);
				// 关掉通道
				CloseSocket(sk);
				setOutputValue(context, "errCode", "1");
				try {
					context.setValueAt("COSP.CORP_RESULT_DESC",
							ErrMessage.ERR_SEND_ERROR);
				} catch (ContextEvaluateException e1) {
					logger.error("->ocmpComm", ResourceUtil.getMessage("cosp-tcommopstep-015")
							+ e1.getMessage(), e1);
				}
				return -1;
			}

			/** 接收数据 */
			try {
				msg = null;
				int maxlen = tServers.getServers().get(id).getRecvmaxlen();
				byte[] bytesRcv = transfer.natpRecv();
				if(encode.toLowerCase().equals("base64")){
					Base64.Encoder base64encoder = Base64.getMimeEncoder();
					msg = base64encoder.encodeToString(bytesRcv);
				}else{
					msg = new String(bytesRcv, encode);
				}

				if (msg == null || msg.trim().length() == 0) {
					logger.error("->ocmpComm", ErrMessage.ERR_RECV_ERROR);
					setOutputValue(context, "errMsg", ErrMessage.ERR_RECV_ERROR);
					// 关掉通道
					CloseSocket(sk);
					try {
						context.setValueAt("COSP.CORP_RESULT_DESC",
								ErrMessage.ERR_RECV_ERROR);
					} catch (ContextEvaluateException e1) {
						logger.error("->ocmpComm", ResourceUtil.getMessage("cosp-tcommopstep-015")
								+ e1.getMessage(), e1);
					}
					return -1;
				}

				if (msg.trim().length() > maxlen) {
					logger.error("->ocmpComm", ErrMessage.ERR_RECV_SDATELENTH);
					setOutputValue(context, "errMsg",ErrMessage.ERR_RECV_SDATELENTH);
					// 关掉通道
					CloseSocket(sk);
					try {
						context.setValueAt("COSP.CORP_RESULT_DESC",
								ErrMessage.ERR_RECV_SDATELENTH);
					} catch (ContextEvaluateException e1) {
						logger.error("->ocmpComm", ResourceUtil.getMessage("cosp-tcommopstep-015")
								+ e1.getMessage(), e1);
					}
					return -1;
				}
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				logger.error("->ocmpComm", ErrMessage.ERR_RECV_ERROR + e);
				setOutputValue(context, "errMsg", ErrMessage.OUT_TIME);
				// 关掉通道
				CloseSocket(sk);
				setOutputValue(context, "errCode", "1");
				try {
					context.setValueAt("COSP.CORP_RESULT_DESC",
							ErrMessage.OUT_TIME);
				} catch (ContextEvaluateException e1) {
					logger.error("->ocmpComm", ResourceUtil.getMessage("cosp-tcommopstep-015")
							+ e1.getMessage(), e1);
				}
				return -1;
			} catch (IOException e) {
				e.printStackTrace();
				logger.error("->ocmpComm", ErrMessage.ERR_RECV_ERROR + e);
				setOutputValue(context, "errMsg", ErrMessage.ERR_RECV_ERROR);
				// 关掉通道
				CloseSocket(sk);
				setOutputValue(context, "errCode", "3");
				try {
					context.setValueAt("COSP.CORP_RESULT_DESC",
							ErrMessage.ERR_RECV_ERROR);
				} catch (ContextEvaluateException e1) {
					logger.error("->ocmpComm", ResourceUtil.getMessage("cosp-tcommopstep-015")
							+ e1.getMessage(), e1);
				}
				return -1;
			}

			logger.debug("->ocmpComm", "RECV:[" + msg + "]");

			try {
				String logFlag = (String) context.getValueAt("COSP.trxLogFlag");
				if (logFlag == null || "0".equals(logFlag)) {
					String msgSerno = (String) context
							.getValueAt("COSP.MSG_SERNO");
					if (msgSerno == null || msgSerno.equals("")) {
						context.setValueAt("COSP.MSG_SERNO", "000");
					} else {
						int lastMsgSerno = Integer.parseInt(msgSerno);
						String nextMsgSerno = NumberUtil.lpad2(lastMsgSerno + 1, 3, '0');
						context.setValueAt("COSP.MSG_SERNO", nextMsgSerno);
						// Receive direction: the two addresses are swapped and the send/receive
						// flag is "1".
						logMsg(context, tServers.getServers().get(id).getServer(),
								(String) context.getValueAt("PUBLIC.SERVER_IP"),
								"1", "1", msg);
					}
				} else {
					logger.debug("->ocmpComm", ResourceUtil.getMessage("cosp-tcommopstep-016"));
				}
			} catch (Exception e) {
				logger.error("->ocmpComm", ResourceUtil.getMessage("cosp-tcommopstep-017") + e.getMessage(), e);
			}

			/** 设置输出参数 */
			setOutputValue(context, "recvbuf", msg);
			setOutputValue(context, "errCode", "0");
			// 关掉通道
			CloseSocket(sk);
			logger.debug("->ocmpComm", "TCommOpStep END");
			try {
				context.setValueAt("COSP.CORP_RESULT", "0");
				context.setValueAt("COSP.CORP_RESULT_DESC",
						ResourceUtil.getMessage("cosp-tcommopstep-018"));
			} catch (ContextEvaluateException e1) {
				logger.error("->ocmpComm", ResourceUtil.getMessage("cosp-tcommopstep-015")
						+ e1.getMessage(), e1);
			}
			return 0;
		}
	}

	/**
	 * 创建通道
	 * @param id 通讯服务器配置ID
	 * @param timeOut 超时时间(毫秒)，不大于0时取服务器配置
	 * @return 连接失败返回null
	 */
	private Socket CreatSocket(String id, int timeOut) {
		
		// The logger is resolved locally, so any Throwable from LogManager, including an Error,
		// falls back to the CTP log.
		Log logger = null;
		try{
			logger = LogManager.getTradeLogger();
		}catch(Throwable t){
			logger = LogFactory.getCtpLog();
		}
	
		Socket s = null;
		String server = null;
		// A null server or port 0 returns null. Callers report that as a socket error with code
		// "2". The caller must have checked that the id exists.
		server = tServers.getServers().get(id).getServer();
		if (server == null)
			return null;
		int port = tServers.getServers().get(id).getPort();
		if (port == 0)
			return null;
		int timeout=0;
		// A timeout of 0 or less uses the server's configured value. For example, an input of
		// "5000" gives 5000 ms, and a missing input gives -1, which falls back to the configured
		// value.
		if(timeOut<=0){
			timeout = tServers.getServers().get(id).getTimeout();
		}else{
			timeout = timeOut;
		}
		try {
			s = new Socket();
			// The connect timeout is fixed at 30 seconds. The chosen timeout applies to reads and
			// surfaces as SocketTimeoutException during receive.
			s.connect(new InetSocketAddress(server, port), 30 * 1000);
			s.setSoTimeout(timeout);
		} catch (Exception e) {
			logger.error("->ocmpComm", ErrMessage.ERR_SOCKET_ERROR + "server:[" + server + "] port:[" + port + e);
			return null;
		}
		return s;
	}

	/**
	 * 关闭通道
	 * @param sk
	 */
	private void CloseSocket(Socket sk) {
		
		Log logger = null;
		try{
			logger = LogManager.getTradeLogger();
		}catch(Throwable t){
			logger = LogFactory.getCtpLog();
		}
		
		// Close errors are logged and never propagated, so callers can return their own error code
		// right after.
		try {
			if (sk != null) {
				sk.close();
				sk = null;
			}
		} catch (Exception e) {
			logger.error("->ocmpComm", e);
		}
	}
	
	/**
	 * 记录日志
	 * @param context
	 * @param sendIp
	 * @param rcvIp
	 * @param comFlag
	 * @param sendRcvFlag
	 * @param msg
	 */
	private void logMsg(IContext context,String sendIp,String rcvIp,String comFlag,String sendRcvFlag,String msg){
		Log logger = null;
		try{
			logger = LogManager.getTradeLogger();
		}catch(Throwable t){
			logger = LogFactory.getCtpLog();
		}
		
		// Passes the log fields to the stored procedure through fixed context keys. The procedure
		// reports back through __OI_FLAG__, __OS_MSG__ and __OS_ERRCODE__.
		context.put("__OS_SENDFLAG__", sendRcvFlag);
		context.put("__OS_COMMFLAG__", comFlag);
		context.put("__MSG_SEND_IP__", sendIp);
		context.put("__MSG_RCV_IP__", rcvIp);
		context.put("__MSG__", msg);
		
		try{
			// A failed call is logged only. The result keys are still read from the context
			// afterwards, whatever they hold.
			ProcedureExecutor.execProcedure("sql.proc_cospn_message_log2", jdbcTemplate, context);
		}catch(TranFailException e){
			logger.error("->ocmpComm",ResourceUtil.getMessage("cosp-tcommopstep-019") + e.getMessage(),e);
			logger.debug("->ocmpComm",ResourceUtil.getMessage("cosp-tcommopstep-020"));
		}
		
		String oi_flag = (String)context.get("__OI_FLAG__");
		String os_msg = (String)context.get("__OS_MSG__");
		String os_errcode = (String)context.get("__OS_ERRCODE__");
		
		// Only "0" counts as success; a null or any other flag is logged as an error.
		if("0".equals(oi_flag)){
			logger.debug("->ocmpComm", os_msg);
			logger.debug("->ocmpComm", ResourceUtil.getMessage("cosp-tcommopstep-021"));
		}else{
			logger.error("->ocmpComm", os_errcode + "：" + os_msg);
			logger.debug("->ocmpComm", ResourceUtil.getMessage("cosp-tcommopstep-020"));
		}
	}
	
	
	/**
	 * 格式化报文
	 * 
	 * @param cosp
	 * @param context
	 * @param before
	 *            true 表示送交易核心之前的格式化； false 表示接收交易核心之后的格式化
	 * @throws Exception
	 */
	private static void format(Cosp cosp, IContext context, OpStepDefinition def, boolean before,
			JDBCTemplate jdbcTemplate) throws Exception {
		String appCode = cosp.getAppCode();
		String trxCode = cosp.getTrxCode();

		// The formatter configuration comes from the trade definition for the Cosp object's app
		// and trade codes. An unknown pair throws, which executeComm reports as a formatting
		// failure.
		TradeDefinition trxDef = TradeDefinitionManager.getInstance().getTradeDefinition(appCode, trxCode);
		if(trxDef == null) {
			throw new NullPointerException(ResourceUtil.getMessage(
					"cosp-tcommopstep-022",new String[]{appCode,trxCode}));
		}
		String config = trxDef.getMessageFormatter();
		String formatClass = ContextUtil.getParamClass(config);
		Properties props = ContextUtil.getParamProps(config, cosp);
		
		// formatId separates the two passes by the step definition id plus a suffix, for example
		// "<id>_before" and "<id>_after".
		props.setProperty("formatId", def.getId() + (before ? "_before" : "_after"));
		
		// A blank formatter class means no formatting, and the method returns without error.
		if(formatClass == null || formatClass.trim().equals("")) {
			return;
		}
		MessageFormatter formatter = null;
		try {
			formatter = (MessageFormatter) Class.forName(formatClass).newInstance();
			formatter.setProperties(props);
		} catch (Exception e) {
			throw new HandlerException("cospn-format-002", ResourceUtil.getMessage(
					"cosp-tcommopstep-023",new String[]{formatClass}), e);
		}
		
		formatter.format((ChannelContext) context, jdbcTemplate);
		
		// Any non-null error code, including an empty one, is raised as a CospHandlerException.
		if(formatter.getErrCode() != null) {
			throw new CospHandlerException(formatter.getErrCode(), formatter.getErrMsg());
		}
	}
}
