/*
 * Records the reversal of an earlier transaction in the busi_log journal without sending anything
 * to the host. execute first checks the two input flags. HrOnlyDataCheckAndQryBusiLog then checks
 * and normalises the context values and loads the original journal row into a CancelDsr, which
 * carries every value to the later steps. HrOnlyCancleInsertBusiLog writes a reversal row copied
 * from the original and points the original at it. HrOnlyCancleUpdateBusiLog then marks the
 * original reversed, and for old applications also updates mastls, before committing. Every
 * failure sets errCode "-1" with an errMsg and returns -1; success sets errCode "0".
 */
package com.icbc.cospn.hrpub;

import com.icbc.cosp.hrpub.bean.CancelDsr;
import com.icbc.cosp.logging.LogManager;
import com.icbc.cosp.util.DateUtil;
import com.icbc.cospn.util.DbUtil;
import com.icbc.cte.base.TranFailException;
import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.annotations.Input;
import com.icbc.ctp.core.annotations.Output;
import com.icbc.ctp.core.annotations.Reference;
import com.icbc.ctp.core.impl.OperationStep;
import com.icbc.ctp.jdbc.JDBCTemplate;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 不送主机的冲正：只更新流水
 */
@Input(name={"IsNewApp", "IsToThird"},
				mustInput={true, true},
				description={"1-新应用,0-老应用", "0-不发送第三方,1-发送第三方"})
@Output(name={"errCode", "errMsg"},
				description={"错误代码", "错误信息"})
public class CancleUpdJnlOpStep extends OperationStep {
	/**
     * 依赖引用jdbcTemplate，自动注入
     */
    @Reference(name = "jdbcTemplate", defaultModuleId = "jdbcTemplate")
    private JDBCTemplate jdbcTemplate;
    // Lets the reference be supplied through a setter as well as by @Reference injection; it must
    // be set before execute runs, because both connections come from its data source.
    public void setJdbcTemplate(JDBCTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }
    
	/**
	 * 默认交易日志
	 */
	private Log logger = null;
	// Lists the 48 busi_log columns in the same order as the three SELECTs below, so a column has
	// the same 1-based position in the result set and in the insert parameters (for example 41 is
	// TRXFLAG in both).
	private static String insertBusiLogSql = "insert into busi_log (ZONENO, BRNO, TELLERNO, APPCODE, TRXCODE, TERMNO,COSP_SERNO, TRXSERNO, EVENT_SERNO, PRE_SERNO, EX_SERNO, REVTRANF, CHANLTYPE, TRXTYPE, AMOUNT, AMOUNT1, AMOUNT2, DRACCNO, DRACCNAME, DRBANK, CRACCNO, CRACCNAME, CRBANK, AGENTNO, MERNO, SUMMARY, WORKDATE, WORKTIME, HOSTDATE, HOSTTIME, RETCODE, TRANSMSG, CORPUNITNO, CORPCUSTID, CORPCUSTNAME, CORPSERNO, CORPDATE, CORPTIME, CORPERRCODE, CORPERRMSG, TRXFLAG, NOTE0, NOTE1, NOTE2, NOTE3, NOTE4, NOTE5, NOTE6) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
	// Finds the original row by an exact COSP_SERNO match; used when IsNewApp is not "0", where
	// the original platform serial must be 20 characters.
	private static String SelectBusiLogSql_1 = "select ZONENO, BRNO, TELLERNO, APPCODE, TRXCODE, TERMNO,COSP_SERNO, TRXSERNO, EVENT_SERNO, PRE_SERNO, EX_SERNO, REVTRANF, CHANLTYPE, TRXTYPE, AMOUNT, AMOUNT1, AMOUNT2, DRACCNO, DRACCNAME, DRBANK, CRACCNO, CRACCNAME, CRBANK, AGENTNO, MERNO, SUMMARY, WORKDATE, WORKTIME, HOSTDATE, HOSTTIME, RETCODE, TRANSMSG, CORPUNITNO, CORPCUSTID, CORPCUSTNAME, CORPSERNO, CORPDATE, CORPTIME, CORPERRCODE, CORPERRMSG, TRXFLAG, NOTE0, NOTE1, NOTE2, NOTE3, NOTE4, NOTE5, NOTE6 from busi_log where appcode=? and trxcode=? and workdate=? and cosp_serno=?";
	// For old applications the 8-character serial is compared with substr(cosp_serno,13,8), which
	// is characters 13 to 20 of the stored value; for a 20-character serial these are its last 8.
	private static String SelectBusiLogSql_0 = "select ZONENO, BRNO, TELLERNO, APPCODE, TRXCODE, TERMNO,COSP_SERNO, TRXSERNO, EVENT_SERNO, PRE_SERNO, EX_SERNO, REVTRANF, CHANLTYPE, TRXTYPE, AMOUNT, AMOUNT1, AMOUNT2, DRACCNO, DRACCNAME, DRBANK, CRACCNO, CRACCNAME, CRBANK, AGENTNO, MERNO, SUMMARY, WORKDATE, WORKTIME, HOSTDATE, HOSTTIME, RETCODE, TRANSMSG, CORPUNITNO, CORPCUSTID, CORPCUSTNAME, CORPSERNO, CORPDATE, CORPTIME, CORPERRCODE, CORPERRMSG, TRXFLAG, NOTE0, NOTE1, NOTE2, NOTE3, NOTE4, NOTE5, NOTE6 from busi_log where appcode=? and trxcode=? and workdate=? and substr(cosp_serno,13,8)=?";
	// Used when the original host serial PRE_TRXSERNO is given. Besides the serial, it requires
	// the current zone, branch and teller to match and the original's TRXFLAG to be one of 0, 3,
	// 4, 6 or 7, so rows in any other state are never found this way.
	private static String SelectBusiLogSql   = "select ZONENO, BRNO, TELLERNO, APPCODE, TRXCODE, TERMNO,COSP_SERNO, TRXSERNO, EVENT_SERNO, PRE_SERNO, EX_SERNO, REVTRANF, CHANLTYPE, TRXTYPE, AMOUNT, AMOUNT1, AMOUNT2, DRACCNO, DRACCNAME, DRBANK, CRACCNO, CRACCNAME, CRBANK, AGENTNO, MERNO, SUMMARY, WORKDATE, WORKTIME, HOSTDATE, HOSTTIME, RETCODE, TRANSMSG, CORPUNITNO, CORPCUSTID, CORPCUSTNAME, CORPSERNO, CORPDATE, CORPTIME, CORPERRCODE, CORPERRMSG, TRXFLAG, NOTE0, NOTE1, NOTE2, NOTE3, NOTE4, NOTE5, NOTE6 from busi_log where appcode=? and trxcode=? and workdate=? and trxserno=? and zoneno=? and brno=? and tellerno=? and trxflag in ('0','3','4','6','7')";
	@Override
	protected int execute(IContext context) throws TranFailException {
		// The CancelDsr holder is the only carrier of data between the three helpers: the check
		// step fills its PRE* fields from the original row, and the insert and update steps read
		// them back.
		CancelDsr cd = new CancelDsr();
		Connection conn = null;
		
		//交易日志
		logger = LogManager.getTradeLogger();
		if (logger == null)
        {
          logger = LogFactory.getCtpLog();
        }
		
		//(1)获取输入
		try{
			// A value that is not a String fails the cast and ends in the catch below with errCode
			// -1.
			cd.IsNewApp = (String)getInputValue(context, "IsNewApp");     // 0-老应用 1-新应用
			cd.IsToThird = (String)getInputValue(context, "IsToThird");   // 0-不发送第三方 1-发送第三方

		}catch (Exception e){
			logger.error("->CancleUpdJnlOpStep", "获取输入参数有误 ", e);
            this.setOutputValue(context, "errCode", "-1");
            this.setOutputValue(context, "errMsg", "输入参数有误" + e.getMessage());
            return -1;
		}
		// Both flags must be exactly "0" or "1" after trimming. IsNewApp is checked first, so when
		// both are wrong only its message is reported. A null flag throws inside this try and is
		// reported through the generic catch.
		try
	    {
			//获取输入特殊判断
			if(!(cd.IsNewApp.trim().equals("0") || cd.IsNewApp.trim().equals("1")))
			{
				  logger.error("->CancleUpdJnlOpStep", "获取输入有误，新旧应用标识值只能是0或者1");
		          this.setOutputValue(context, "errCode", "-1");
		          this.setOutputValue(context, "errMsg", "获取输入有误，新旧应用标识值只能是0或者1");
		          return -1;	
			}
			else
			{
				if(!(cd.IsToThird.trim().equals("0") || cd.IsToThird.trim().equals("1")))
				{
					  logger.error("->CancleUpdJnlOpStep", "获取输入有误，去第三方标识值只能是0或者1");
			          this.setOutputValue(context, "errCode", "-1");
			          this.setOutputValue(context, "errMsg", "获取输入有误，去第三方标识值只能是0或者1");
			          return -1;		
				}
			}
			// The lookup runs on its own connection, which is closed before the write connection
			// below is opened, so the original row is read outside the write transaction.
			logger.error("->CancleUpdJnlOpStep", "========上下文数据检查并查询原流水信息开始========");
			if(!HrOnlyDataCheckAndQryBusiLog(context, cd))
				return -1;
			logger.error("->CancleUpdJnlOpStep", "========上下文数据检查结束========");
			
			logger.error("->CancleUpdJnlOpStep", "========插入流水开始========");
			// The insert and the status update share one connection and commit together, so a
			// failed update leaves no reversal row behind.
			conn = jdbcTemplate.getDataSource().getConnection();
			// With auto-commit off, the insert step's rows become permanent only when
			// HrOnlyCancleUpdateBusiLog commits. Each helper that fails either rolls back or has
			// written nothing.
			conn.setAutoCommit(false);
			if(!HrOnlyCancleInsertBusiLog(conn, context, cd))
				return -1;
			logger.error("->CancleUpdJnlOpStep", "========插入流水结束========");
			
			logger.error("->CancleUpdJnlOpStep", "========更新流水开始========");
			if(!HrOnlyCancleUpdateBusiLog(conn, context, cd))
				return -1;
			logger.error("->CancleUpdJnlOpStep", "========更新流水结束========");
		}catch (Exception e){
			// Exceptions thrown outside a helper's own try end here with the exception message
			// appended, for example a non-numeric TRXTYPE or a CospSerno shorter than 8 characters
			// when the host serial is derived.
			logger.error("->CancleUpdJnlOpStep", "执行CancleUpdJnlOpStep异常", e);
            this.setOutputValue(context, "errCode", "-1");
            this.setOutputValue(context, "errMsg", "执行CancleUpdJnlOpStep异常" + e.getMessage());
            return -1;	
		}finally{
			DbUtil.closeConnection(conn);
		}
		logger.error("->CancleUpdJnlOpStep", "组件执行成功");
        // The success outputs are set only after all three helpers have returned true, which means
        // the commit in the update step has run.
        this.setOutputValue(context, "errCode", "0");
        this.setOutputValue(context, "errMsg", "不主机冲正，只更新流水成功");
	return 0;
	}
	
	/**
	 * 冲正前的上下文数据检查及原流水信息查询
	 * @param context
	 * @param cd
	 * @return
	 * @throws Exception
	 */
	private boolean HrOnlyDataCheckAndQryBusiLog(IContext context, CancelDsr cd) throws Exception
	{
		// These locals hold context values needed only for validation and for the lookup query;
		// values the insert and update steps need are stored in the CancelDsr instead.
		String  ZONENO = null;           
		String  BRNO = null;             
		String  TELLERNO = null;         
		String  APPCODE = null;          
		String  TRXCODE = null;          
		String  TRXTYPE = null;          
		String  AMOUNT = null;  
		String  PRE_TRXCODE = null;
		String  DRACCNO = null;
			
		//(1)	ZONENO-区域号
		ZONENO = (String)context.getValueAt("xml:Trade/PUBLIC/ZONENO");
		// A value that is null or only whitespace counts as missing for each required field in
		// this method.
		if( ZONENO == null || ZONENO.trim().equals("") )
		{
			logger.error("->CancleUpdJnlOpStep", "上下文中xmlPath[xml:Trade/PUBLIC/ZONENO]未赋值");
            this.setOutputValue(context, "errCode", "-1");
            this.setOutputValue(context, "errMsg", "上下文中xmlPath[xml:Trade/PUBLIC/ZONENO]未赋值");
            return false;
		}
		else
		{
			// Channel/Zoneno is filled from the trade ZONENO only when it is blank, so an existing
			// channel value is kept.
			String zoneno = (String)context.getValueAt("xml:Channel/Zoneno");
			if( zoneno == null || zoneno.trim().equals("") )
			{
				context.setValueAt("xml:Channel/Zoneno", ZONENO);
			}			
		}
		//(2)	BRNO-网点号
		BRNO = (String)context.getValueAt("xml:Trade/PUBLIC/BRNO");
		if( BRNO == null || BRNO.trim().equals("") )
		{
			logger.error("->CancleUpdJnlOpStep", "上下文中xmlPath[xml:Trade/PUBLIC/BRNO]未赋值");
            this.setOutputValue(context, "errCode", "-1");
            this.setOutputValue(context, "errMsg", "上下文中xmlPath[xml:Trade/PUBLIC/BRNO]未赋值");
            return false;
		}
		//(3)	TELLERNO-柜员号
		TELLERNO = (String)context.getValueAt("xml:Trade/PUBLIC/TELLERNO");
		if( TELLERNO == null || TELLERNO.trim().equals("") )
		{
			logger.error("->CancleUpdJnlOpStep", "上下文中xmlPath[xml:Trade/PUBLIC/TELLERNO]未赋值");
            this.setOutputValue(context, "errCode", "-1");
            this.setOutputValue(context, "errMsg", "上下文中xmlPath[xml:Trade/PUBLIC/TELLERNO]未赋值");
            return false;
		}
		//(4)	APPCODE-应用代码
		APPCODE = (String)context.getValueAt("xml:Channel/AppCode");
		if( APPCODE == null || APPCODE.trim().equals("") )
		{
			logger.error("->CancleUpdJnlOpStep", "上下文中xmlPath[xml:Channel/AppCode]未赋值");
            this.setOutputValue(context, "errCode", "-1");
            this.setOutputValue(context, "errMsg", "上下文中xmlPath[xml:Channel/AppCode]未赋值");
            return false;
		}
		else
		{
			// Copied into Trade/PUBLIC/APPCODE, overwriting any value already there; TRXCODE and
			// COSP_SERNO are mirrored the same way below.
			context.setValueAt("xml:Trade/PUBLIC/APPCODE", APPCODE);
		}
		//(5)	TRXCODE-交易代码
		TRXCODE = (String)context.getValueAt("xml:Channel/TrxCode");
		if( TRXCODE == null || TRXCODE.trim().equals("") )
		{
			logger.error("->CancleUpdJnlOpStep", "上下文中xmlPath[xml:Channel/TrxCode]未赋值");
            this.setOutputValue(context, "errCode", "-1");
            this.setOutputValue(context, "errMsg", "上下文中xmlPath[xml:Channel/TrxCode]未赋值");
            return false;
		}
		else
		{
			context.setValueAt("xml:Trade/PUBLIC/TRXCODE", TRXCODE);
		}
		//(6)	PRE_TRXCODE-原交易代码
		PRE_TRXCODE = (String)context.getValueAt("xml:Trade/PUBLIC/PRE_TRXCODE");
		// PRE_TRXCODE is the transaction code of the original and becomes the trxcode key of the
		// lookup; the current TRXCODE is not used to find the original.
		if( PRE_TRXCODE == null || PRE_TRXCODE.trim().equals("") )
		{
			logger.error("->CancleDsrAndUpdJnlOpStep", "上下文中xmlPath[xml:Trade/PUBLIC/PRE_TRXCODE]未赋值，原交易码不可空");
			this.setOutputValue(context, "errCode", "-1");
            this.setOutputValue(context, "errMsg", "上下文中xmlPath[xml:Trade/PUBLIC/PRE_TRXCODE]未赋值，原交易码不可空");
            return false;
		}
		//(7)	原主机流水号，未赋值时改用原平台流水号
		cd.PRE_TRXSERNO = (String)context.getValueAt("xml:Trade/PUBLIC/PRE_TRXSERNO");
		// When PRE_TRXSERNO is non-blank it alone drives the lookup and PRE_COSP_SERNO is never
		// read, so the length rules below apply only when the host serial is absent.
		if( cd.PRE_TRXSERNO == null || cd.PRE_TRXSERNO.trim().equals("") )
		{
			cd.PRE_COSP_SERNO = (String)context.getValueAt("xml:Trade/PUBLIC/PRE_COSP_SERNO");
			if( cd.PRE_COSP_SERNO == null || cd.PRE_COSP_SERNO.trim().equals("") )
			{
				logger.error("->CancleUpdJnlOpStep", "可用主机流水号或者平台流水号进行冲正，但上下文中 原冲正平台流水号xmlPath[xml:Trade/PUBLIC/PRE_COSP_SERNO]或者[xml:Trade/PUBLIC/PRE_TRXSERNO]都未赋值,"+
													 "其中平台流水号旧应用8位,新应用20位，主机流水号8位");
	            this.setOutputValue(context, "errCode", "-1");
	            this.setOutputValue(context, "errMsg", "可用主机流水号或者平台流水号进行冲正，但上下文中 原冲正平台流水号xmlPath[xml:Trade/PUBLIC/PRE_COSP_SERNO]或者[xml:Trade/PUBLIC/PRE_TRXSERNO]都未赋值,"+
						 								   "其中平台流水号旧应用8位,新应用20位，主机流水号8位");
	            return false;
			}
			// The length is checked after trimming: old applications need 8 characters and new
			// ones ("1") need 20.
			if(cd.IsNewApp.trim().equals("0"))
			{
				if(cd.PRE_COSP_SERNO.trim().length() != 8 )
				{
					logger.error("->CancleUpdJnlOpStep", "上下文中 旧应用原冲正平台流水号为8位，xmlPath[xml:Trade/PUBLIC/PRE_COSP_SERNO]="+"["+cd.PRE_COSP_SERNO+"]");
		            this.setOutputValue(context, "errCode", "-1");
		            this.setOutputValue(context, "errMsg", "上下文中 旧应用原冲正平台流水号为8位，xmlPath[xml:Trade/PUBLIC/PRE_COSP_SERNO]="+"["+cd.PRE_COSP_SERNO+"]");
		            return false;
				}
			}
			else
			{
				if(cd.PRE_COSP_SERNO.trim().length() != 20 )
				{
					logger.error("->CancleUpdJnlOpStep", "上下文中 新应用原冲正平台流水号为20位，xmlPath[xml:Trade/PUBLIC/PRE_COSP_SERNO]="+"["+cd.PRE_COSP_SERNO+"]");
		            this.setOutputValue(context, "errCode", "-1");
		            this.setOutputValue(context, "errMsg", "上下文中 新应用原冲正平台流水号为20位，xmlPath[xml:Trade/PUBLIC/PRE_COSP_SERNO]="+"["+cd.PRE_COSP_SERNO+"]");
		            return false;
				}
			}	
		}
		//(8)	COSP_SERNO-平台流水号
		cd.COSP_SERNO = (String)context.getValueAt("xml:Channel/CospSerno");
		// The current platform serial becomes the reversal row's COSP_SERNO. Through the linking
		// update in the insert step, it also becomes the original row's PRE_SERNO.
		if( cd.COSP_SERNO == null || cd.COSP_SERNO.trim().equals("") )
		{
			logger.error("->CancleUpdJnlOpStep", "上下文中xmlPath[xml:Channel/CospSerno]未赋值");
            this.setOutputValue(context, "errCode", "-1");
            this.setOutputValue(context, "errMsg", "上下文中xmlPath[xml:Channel/CospSerno]未赋值");
            return false;
		}
		else
		{
			context.setValueAt("xml:Trade/PUBLIC/COSP_SERNO", cd.COSP_SERNO);
		}
		//(9)	TRXSERNO-主机流水号
		cd.TRXSERNO = (String)context.getValueAt("xml:Trade/PUBLIC/TRXSERNO");
		// When no host serial is in the context, one is derived and written back. It is TRXSQNS
		// followed by TRXSQNB when both are present; otherwise it is the last 8 characters of
		// CospSerno, which for a 20-character serial are characters 13 to 20.
		if( cd.TRXSERNO == null || cd.TRXSERNO.trim().equals("") )
		{
			String TRXSQNB = (String)context.getValueAt("xml:Trade/PUBLIC/TRXSQNB");
			String TRXSQNS = (String)context.getValueAt("xml:Trade/PUBLIC/TRXSQNS");
			if( TRXSQNB == null || TRXSQNB.trim().equals("") ||
				TRXSQNS == null || TRXSQNS.trim().equals("")	)
			{
				cd.TRXSERNO = cd.COSP_SERNO.substring(cd.COSP_SERNO.length()-8, cd.COSP_SERNO.length());
			}
			else
			{
				cd.TRXSERNO = TRXSQNS+TRXSQNB;
			}
			context.setValueAt("xml:Trade/PUBLIC/TRXSERNO", cd.TRXSERNO);
		}
		//(10)	REVTRANF-冲正标志
		cd.PREREVTRANF = "1";
		context.setValueAt("xml:Trade/PUBLIC/REVTRANF", cd.PREREVTRANF);
	    context.setValueAt("xml:Channel/TRADE_TYPE", cd.PREREVTRANF);
		//(11)	TRXTYPE-交易类型
		TRXTYPE = (String)context.getValueAt("xml:Trade/PUBLIC/TRXTYPE");
		if( TRXTYPE == null || TRXTYPE.trim().equals("") )
		{
			logger.error("->CancleUpdJnlOpStep", "上下文中交易类型xmlPath[xml:Trade/PUBLIC/TRXTYPE]未赋值");
			this.setOutputValue(context, "errCode", "-1");
            this.setOutputValue(context, "errMsg", "上下文中交易类型xmlPath[xml:Trade/PUBLIC/TRXTYPE]未赋值");
            return false;
		}
		else
		{
			// TRXTYPE must parse as an integer from 0 to 5 inclusive. A non-numeric value throws
			// NumberFormatException, which this method does not catch, so execute's generic
			// handler reports it.
			if(Integer.parseInt(TRXTYPE.trim()) < 0 || Integer.parseInt(TRXTYPE.trim()) > 5 )
			{
				logger.error("->CancleUpdJnlOpStep", "无此交易类型xmlPath[xml:Trade/PUBLIC/TRXTYPE]="+"["+TRXTYPE+"]");
				this.setOutputValue(context, "errCode", "-1");
	            this.setOutputValue(context, "errMsg", "无此交易类型xmlPath[xml:Trade/PUBLIC/TRXTYPE]="+"["+TRXTYPE+"]");
	            return false;
			}
		}
		//(12)	AMOUNT-交易金额
		AMOUNT = (String)context.getValueAt("xml:Trade/PUBLIC/AMOUNT");
		if( AMOUNT == null || AMOUNT.trim().equals("") )
		{
			logger.error("->CancleUpdJnlOpStep", "上下文中交易金额xmlPath[xml:Trade/PUBLIC/AMOUNT]未赋值");
            this.setOutputValue(context, "errCode", "-1");
            this.setOutputValue(context, "errMsg", "上下文中交易金额xmlPath[xml:Trade/PUBLIC/AMOUNT]未赋值");
            return false;
		}
		//(13)	DRACCNO-借方帐号
		DRACCNO = (String)context.getValueAt("xml:Trade/PUBLIC/DRACCNO");
		// The comparison is on the trimmed text, so "01" passes the range check but is not treated
		// as "1" and skips the debit-account requirement. For all other types, a blank debit
		// account is written to the context as an empty string.
		if( TRXTYPE.trim().equals("1") )
		{
			if( DRACCNO == null || DRACCNO.trim().equals("") )
			{
				logger.error("->CancleUpdJnlOpStep", "上下文中 xmlPath[xml:Trade/PUBLIC/DRACCNO]未赋值,交易类型为转账，借方账号不可空");
                this.setOutputValue(context, "errCode", "-1");
                this.setOutputValue(context, "errMsg", "上下文中 xmlPath[xml:Trade/PUBLIC/DRACCNO]未赋值,交易类型为转账，借方账号不可空");
                return false;
			}
		}
		else
		{
			if( DRACCNO == null || DRACCNO.trim().equals("") )
			{
				DRACCNO = "";
				context.setValueAt("xml:Trade/PUBLIC/DRACCNO", DRACCNO);
			}	
		}
		//(14)	WORKDATE-交易日期，PREWORKDATE8为yyyyMMdd格式，WORKDATE为yyyy-MM-dd格式
		cd.PREWORKDATE8 = (String)context.getValueAt("xml:Trade/PUBLIC/WORKDATE");
		// PREWORKDATE8 ends up in the compact form and WORKDATE in the dashed form. A blank value
		// uses today's date. The 8-character branch converts and writes the dashed form back to
		// the context. The 10-character branch derives the compact form and leaves the context
		// unchanged. Lengths are tested on the untrimmed text, and any other length is rejected.
		if( cd.PREWORKDATE8 == null || cd.PREWORKDATE8.trim().equals("") )
		{
			cd.PREWORKDATE8 = DateUtil.format("yyyyMMdd");
			cd.WORKDATE = DateUtil.format("yyyy-MM-dd");
			context.setValueAt("xml:Trade/PUBLIC/WORKDATE", cd.WORKDATE);
		}
		else if( cd.PREWORKDATE8.length() == 8 )
		{
			try{
				// Any exception from the conversion is reported as a format error that names both
				// accepted layouts.
				cd.WORKDATE = DateUtil.format(cd.PREWORKDATE8, "yyyyMMdd", "yyyy-MM-dd");
			}catch (Exception e){
				logger.error("->CancleUpdJnlOpStep", "上下文中xmlPath[xml:Trade/PUBLIC/WORKDATE]="+"["+cd.PREWORKDATE8+"],"
													 +"格式必须为yyyyMMdd或者yyyy-MM-dd", e);
	            this.setOutputValue(context, "errCode", "-1");
	            this.setOutputValue(context, "errMsg", "上下文中xmlPath[xml:Trade/PUBLIC/WORKDATE]="+"["+cd.PREWORKDATE8+"],"
				 									   +"格式必须为yyyyMMdd或者yyyy-MM-dd" + e.getMessage());
	            return false;
			}
			context.setValueAt("xml:Trade/PUBLIC/WORKDATE", cd.WORKDATE);
		}
		else if( cd.PREWORKDATE8.length() == 10 )
		{
			try
			{
				cd.WORKDATE = cd.PREWORKDATE8;
				cd.PREWORKDATE8 = DateUtil.format(cd.WORKDATE, "yyyy-MM-dd", "yyyyMMdd");
			}catch (Exception e){
				logger.error("->CancleUpdJnlOpStep", "上下文中xmlPath[xml:Trade/PUBLIC/WORKDATE]="+"["+cd.WORKDATE+"],"
													 +"格式必须为yyyyMMdd或者yyyy-MM-dd", e);
		        this.setOutputValue(context, "errCode", "-1");
		        this.setOutputValue(context, "errMsg", "上下文中xmlPath[xml:Trade/PUBLIC/WORKDATE]="+"["+cd.WORKDATE+"],"
					 								   +"格式必须为yyyyMMdd或者yyyy-MM-dd" + e.getMessage());
		        return false;
			}
		}
		else
		{
			logger.error("->CancleUpdJnlOpStep", "上下文中xmlPath[xml:Trade/PUBLIC/WORKDATE]="+"["+cd.PREWORKDATE8+"],"
					 							+"格式必须为yyyyMMdd或者yyyy-MM-dd");
		    this.setOutputValue(context, "errCode", "-1");
		    this.setOutputValue(context, "errMsg", "上下文中xmlPath[xml:Trade/PUBLIC/WORKDATE]="+"["+cd.PREWORKDATE8+"],"
				 								    +"格式必须为yyyyMMdd或者yyyy-MM-dd");
		    return false;
		}
		//(15)	WORKTIME-交易时间
		cd.PREWORKTIME = (String)context.getValueAt("xml:Trade/PUBLIC/WORKTIME");
		// WORKTIME defaults to the current time and is written back to the context. A supplied
		// value is only checked for being exactly 6 characters long, not for containing valid
		// digits.
		if( cd.PREWORKTIME == null || cd.PREWORKTIME.trim().equals("") )
		{
			cd.PREWORKTIME = DateUtil.format("HHmmss");
			context.setValueAt("xml:Trade/PUBLIC/WORKTIME", cd.PREWORKTIME);
		}
		else if( cd.PREWORKTIME.length() != 6 )
		{
			logger.error("->CancleUpdJnlOpStep", "上下文中xmlPath[xml:Trade/PUBLIC/WORKTIME]="+"["+cd.PREWORKTIME+"],"
				 								+"格式必须为HHmmss");
		    this.setOutputValue(context, "errCode", "-1");
		    this.setOutputValue(context, "errMsg", "上下文中xmlPath[xml:Trade/PUBLIC/WORKTIME]="+"["+cd.PREWORKTIME+"],"
				 								    +"格式必须为HHmmss");
		    return false;
		}
		// No host is called, so host date and time copy the dashed work date and the work time,
		// and the return code and message are fixed success values that are later written into the
		// new row.
		cd.PREHOSTDATE  = cd.WORKDATE;
		cd.PREHOSTTIME  = cd.PREWORKTIME;
		cd.PRERETCODE = "0";
		cd.PRETRANSMSG = "不主机冲正，只更新流水成功";
			
		/**
		 * 连接数据库
		 */
		Connection conn = null; //数据库连接
		PreparedStatement ps = null; //查询语句的执行类
		ResultSet rs = null; //查询结果集
		int count = 0;
		try{
			conn = jdbcTemplate.getDataSource().getConnection();
			// The query is chosen by the same rule as step (7): the host serial when present,
			// otherwise the platform serial in its 8- or 20-character form depending on IsNewApp.
			if(!(cd.PRE_TRXSERNO == null || cd.PRE_TRXSERNO.trim().equals("")))
			{
				//根据原主机流水号查询原流水
				ps = conn.prepareStatement(SelectBusiLogSql);
				// Parameter 1 is the current APPCODE, so the original must belong to the same
				// application. Parameter 3 is the compact date resolved above, so the original
				// must carry that same work date.
				ps.setString(1, APPCODE.trim());
				ps.setString(2, PRE_TRXCODE.trim());
				ps.setString(3, cd.PREWORKDATE8.trim());
				ps.setString(4, cd.PRE_TRXSERNO.trim());
				ps.setString(5, ZONENO.trim());
				ps.setString(6, BRNO.trim());
				ps.setString(7, TELLERNO.trim());													
			}
			else
			{
				//根据原平台流水号查询原流水，旧应用按8位、新应用按20位
				if(cd.IsNewApp.trim().equals("0"))
					ps = conn.prepareStatement(SelectBusiLogSql_0);
				else
					ps = conn.prepareStatement(SelectBusiLogSql_1);
	            ps.setString(1, APPCODE.trim());
	            ps.setString(2, PRE_TRXCODE.trim());
	            ps.setString(3, cd.PREWORKDATE8.trim());
	            ps.setString(4, cd.PRE_COSP_SERNO.trim());
			}
			
	        rs = ps.executeQuery();
            // Only the first row is read, so count is 0 or 1; if several rows match, whichever the
            // database returns first is used. Columns 6, 9, 10, 12, 13 and 27 to 32 are not read,
            // because the reversal supplies its own values for them.
            if(rs.next())
            {
            	//(1)	ZONENO-区域号
            	cd.PREZONENO = rs.getString(1);
            	//(2)	BRNO-网点号
            	cd.PREBRNO = rs.getString(2);
            	//(3)	TELLERNO-柜员号
            	cd.PRETELLERNO = rs.getString(3);
            	//(4)	APPCODE-应用代码
            	cd.PREAPPCODE = rs.getString(4);
            	//(5)	TRXCODE-交易代码
            	cd.PRETRXCODE = rs.getString(5);
            	//(7)	COSP_SERNO-平台流水号
            	cd.PRECOSP_SERNO = rs.getString(7);
            	//(8)	TRXSERNO-主机流水号
            	cd.PRETRXSERNO   = rs.getString(8);
            	//原流水的平台流水号作为冲正流水的原流水号
            	cd.PREPRE_SERNO  = cd.PRECOSP_SERNO;
            	//(11)	EX_SERNO-外部流水号
            	cd.PREEX_SERNO   = rs.getString(11);
            	//(14)	TRXTYPE-交易类型
            	cd.PRETRXTYPE    = rs.getString(14);
            	//(15)	AMOUNT-交易金额
            	cd.PREAMOUNT     = rs.getString(15);
            	//(16)	AMOUNT1-费用1
            	cd.PREAMOUNT1    = rs.getString(16);
            	//(17)	AMOUNT2-费用2
            	cd.PREAMOUNT2    = rs.getString(17);
            	//(18)	DRACCNO-借方帐号
            	cd.PREDRACCNO    = rs.getString(18);
            	//(19)	DRACCNAME-借方账户名
            	cd.PREDRACCNAME  = rs.getString(19);
            	//(20)	DRBANK-借方行号
            	cd.PREDRBANK     = rs.getString(20);
            	//(21)	CRACCNO-贷方帐号
            	cd.PRECRACCNO    = rs.getString(21);
            	//(22)	CRACCNAME-贷方账户名
            	cd.PRECRACCNAME  = rs.getString(22);
            	//(23)	CRBANK-贷方行号
            	cd.PRECRBANK     = rs.getString(23);
            	//(24)	AGENTNO
            	cd.PREAGENTNO    = rs.getString(24);
            	//(25)	MERNO
            	cd.PREMERNO      = rs.getString(25);
            	//(26)	SUMMARY-摘要
            	cd.PRESUMMARY    = rs.getString(26);
            	//(33)	CORPUNITNO
            	cd.PRECORPUNITNO  = rs.getString(33);
            	//(34)	CORPCUSTID
            	cd.PRECORPCUSTID  = rs.getString(34);
            	//(35)	CORPCUSTNAME
            	cd.PRECORPCUSTNAME = rs.getString(35);
            	//(36)	CORPSERNO
            	cd.PRECORPSERNO   = rs.getString(36);
            	//(37)	CORPDATE
            	cd.PRECORPDATE    = rs.getString(37);
            	//(38)	CORPTIME
            	cd.PRECORPTIME    = rs.getString(38);
            	//(39)	CORPERRCODE
            	cd.PRECORPERRCODE = rs.getString(39);
            	//(40)	CORPERRMSG
            	cd.PRECORPERRMSG  = rs.getString(40);
            	//(41)	TRXFLAG-流水状态
            	cd.PRETRXFLAG     = rs.getString(41);
            	//(42)	NOTE0
            	cd.PRENOTE0  = rs.getString(42);
            	//(43)	NOTE1
            	cd.PRENOTE1  = rs.getString(43);
            	//(44)	NOTE2
            	cd.PRENOTE2  = rs.getString(44);
            	//(45)	NOTE3
            	cd.PRENOTE3  = rs.getString(45);
            	//(46)	NOTE4
            	cd.PRENOTE4  = rs.getString(46);
            	//(47)	NOTE5
            	cd.PRENOTE5  = rs.getString(47);
            	//(48)	NOTE6
            	cd.PRENOTE6  = rs.getString(48);
            	
      	        count++;
            }
            // The two messages differ only in which serial they report, matching the query that
            // was run.
            if(count == 0)
            {
            	if(!(cd.PRE_TRXSERNO == null || cd.PRE_TRXSERNO.trim().equals("")))
    			{
            		logger.error("->CancleUpdJnlOpStep", "原流水不存在或已经冲正，请检查输入的原冲正流水号是否正确"+ "," + "应用代码["+APPCODE+"]"+","+"原交易代码["+PRE_TRXCODE+"]"+","+"原交易日期["+cd.PREWORKDATE8+"]"+","+"原冲正主机流水号["+cd.PRE_TRXSERNO+"]"+","+"区域号["+ZONENO+"]"+","+"网点号["+BRNO+"]"+","+"柜员号["+TELLERNO+"]"+","+"流水状态['0','3','4','6','7']");
                    this.setOutputValue(context, "errCode", "-1");
                    this.setOutputValue(context, "errMsg", "原流水不存在或已经冲正，请检查输入的原冲正流水号是否正确"+ "," + "应用代码["+APPCODE+"]"+","+"原交易代码["+PRE_TRXCODE+"]"+","+"原交易日期["+cd.PREWORKDATE8+"]"+","+"原冲正主机流水号["+cd.PRE_TRXSERNO+"]"+","+"区域号["+ZONENO+"]"+","+"网点号["+BRNO+"]"+","+"柜员号["+TELLERNO+"]"+","+"流水状态['0','3','4','6','7']");
                    return false;
    			}
    			else
    			{
    				logger.error("->CancleUpdJnlOpStep", "原流水不存在或已经冲正，请检查输入的原冲正流水号是否正确"+","+"应用代码["+APPCODE+"]"+","+"原交易代码["+PRE_TRXCODE+"]"+","+"原交易日期["+cd.PREWORKDATE8+"]"+","+"原冲正流水号["+cd.PRE_COSP_SERNO+"]");
                    this.setOutputValue(context, "errCode", "-1");
                    this.setOutputValue(context, "errMsg", "原流水不存在或已经冲正，请检查输入的原冲正流水号是否正确"+","+"应用代码["+APPCODE+"]"+","+"原交易代码["+PRE_TRXCODE+"]"+","+"原交易日期["+cd.PREWORKDATE8+"]"+","+"原冲正流水号["+cd.PRE_COSP_SERNO+"]");
                    return false;
    			}
            }
            else
            {
            	// These checks matter only for the platform-serial queries, which have no TRXFLAG
            	// filter; the host-serial query already excludes flags 1, 2 and 5. Per the
            	// messages, 1 and 5 mean the original was already reversed and 2 means it failed.
            	if(cd.PRETRXFLAG.equals("1") || cd.PRETRXFLAG.equals("5"))
            	{
            		logger.error("->CancleUpdJnlOpStep", "原流水已经冲正");
            		this.setOutputValue(context, "errCode", "-1");
            		this.setOutputValue(context, "errMsg", "原流水已经冲正");
            		return false;
            	}
            	if(cd.PRETRXFLAG.equals("2"))
            	{
            		logger.error("->CancleUpdJnlOpStep", "原流水记账失败，无需冲正");
            		this.setOutputValue(context, "errCode", "-1");
            		this.setOutputValue(context, "errMsg", "原流水记账失败，无需冲正");
            		return false;
            	}
            	// The held flag becomes "1", so the inserted reversal row is stored with TRXFLAG
            	// 1, the same state the update step gives the original.
            	cd.PRETRXFLAG = "1";
            	// MAST050 is the last 8 characters of the original's COSP_SERNO and is used only
            	// as a key of the old-application mastls update. A serial shorter than 8
            	// characters throws here and is reported as a query failure below.
            	cd.MAST050 = cd.PRECOSP_SERNO.substring(cd.PRECOSP_SERNO.length()-8, cd.PRECOSP_SERNO.length());
            }
        }catch(Exception e){
            logger.error("->CancleUpdJnlOpStep", "查询流水表BUSI_LOG失败", e);
            this.setOutputValue(context, "errCode", "-1");
            this.setOutputValue(context, "errMsg", "查询流水表BUSI_LOG失败" + e.getMessage());
            return false;
        }finally{
            // The lookup connection is closed here, before execute opens the write connection.
            DbUtil.closeConnection(conn, ps, rs);
        }
        return true;
	}
	
	/**
	 * 插入冲正流水到 BUSI_LOG 表，并把冲正流水号记入原流水
	 * @param conn
	 * @param context
	 * @param cd
	 * @return
	 * @throws Exception
	 */
	private boolean HrOnlyCancleInsertBusiLog(Connection conn, IContext context, CancelDsr cd) throws Exception
	{
		// Works on the caller's connection and never commits; after a successful insert, commit or
		// rollback is left to HrOnlyCancleUpdateBusiLog.
		PreparedStatement ps = null;            //查询语句的执行类
		String updateBusiLogSql = "";           //更新流水表
		//终端号/IP
		cd.PRETERMNO = (String)context.getValueAt("xml:Trade/PUBLIC/IP");
		if( cd.PRETERMNO == null || cd.PRETERMNO.trim().equals("") )
		{
			cd.PRETERMNO = (String)context.getValueAt("xml:Trade/PUBLIC/TERMNO");
			if( cd.PRETERMNO == null || cd.PRETERMNO.trim().equals("") )
			{
				cd.PRETERMNO = (String)context.getValueAt("xml:Channel/CHANLNO");
				if( cd.PRETERMNO == null || cd.PRETERMNO.trim().equals("") )
				{
					cd.PRETERMNO = "";
				}
			}
		}
		context.setValueAt("xml:Trade/PUBLIC/TERMNO", cd.PRETERMNO);
		//事件流水号
		cd.PREEVENT_SERNO = (String)context.getValueAt("xml:Channel/CHANSERNO");
		// A blank channel serial is stored as an empty string and mirrored to
		// Trade/PUBLIC/EVENT_SERNO.
		if( cd.PREEVENT_SERNO == null || cd.PREEVENT_SERNO.trim().equals("") )
		{
			cd.PREEVENT_SERNO = "";
		}
		context.setValueAt("xml:Trade/PUBLIC/EVENT_SERNO", cd.PREEVENT_SERNO);
		//渠道种类
		cd.PRECHANLTYPE = (String)context.getValueAt("xml:Trade/PUBLIC/CHANLTYPE");
		// CHANLTYPE is checked before anything is written, so a missing value writes nothing.
		if( cd.PRECHANLTYPE == null || cd.PRECHANLTYPE.trim().equals("") )
		{
			logger.error("->CancleUpdJnlOpStep", "上下文中 渠道种类xmlPath[xml:Trade/PUBLIC/CHANLTYPE]未赋值");
            this.setOutputValue(context, "errCode", "-1");
            this.setOutputValue(context, "errMsg", "上下文中 渠道种类xmlPath[xml:Trade/PUBLIC/CHANLTYPE]未赋值");
            return false;
		}
		
        try
        {
            //插入流水表BUSI_LOG
            //(1)	ZONENO-区域号
            //(2)	BRNO-网点号
            //(3)	TELLERNO-柜员号
            //(4)	APPCODE-应用代码
            //(5)	TRXCODE-交易代码
            //(6)	TERMNO-终端号
            //(7)	COSP_SERNO-平台流水号
            //(8)	TRXSERNO-主机流水号
            //(9)	EVENT_SERNO-事件流水号
            //(10)	PRE_SERNO-原平台或主机流水号
            //(11)	EX_SERNO-外部流水号
            //(12)	REVTRANF-冲正标志
            //(13)	CHANLTYPE-渠道种类
            //(14)	TRXTYPE-交易类型
            //(15)	AMOUNT-交易金额
            //(16)	AMOUNT1-费用1
            //(17)	AMOUNT2-费用2
            //(18)	DRACCNO-借方帐号
            //(19)	DRACCNAME-借方账户名
            //(20)	DRBANK-借方行号
            //(21)	CRACCNO-贷方帐号
            //(22)	CRACCNAME-贷方账户名
            //(23)	CRBANK-贷方行号
            //(24)	AGENTNO
            //(25)	MERNO
            //(26)	SUMMARY-摘要
            //(27)	WORKDATE-交易日期
            //(28)	WORKTIME-交易时间
            //(29)	HOSTDATE-主机日期
            //(30)	HOSTTIME-主机时间
            //(31)	RETCODE-主机应答码
            //(32)	TRANSMSG-应答码描述
            //(33)	CORPUNITNO
            //(34)	CORPCUSTID
            //(35)	CORPCUSTNAME
            //(36)	CORPSERNO
            //(37)	CORPDATE
            //(38)	CORPTIME
            //(39)	CORPERRCODE
            //(40)	CORPERRMSG
            //(41)	TRXFLAG-流水状态
            //(42)-(48)	NOTE0-NOTE6
            ps = conn.prepareStatement(insertBusiLogSql);
            // Identity, amount, account and corporate fields come from the original row.
            // Parameters 6 to 9, 12, 13 and 27 to 32 carry the reversal's own terminal, serials,
            // flag, channel type, date, time and fixed host result. Parameter 10 points back to
            // the original's COSP_SERNO.
            ps.setString(1, cd.PREZONENO);
            ps.setString(2, cd.PREBRNO);
            ps.setString(3, cd.PRETELLERNO);
            ps.setString(4, cd.PREAPPCODE);
            ps.setString(5, cd.PRETRXCODE);
            ps.setString(6, cd.PRETERMNO);
            ps.setString(7, cd.COSP_SERNO);
            ps.setString(8, cd.TRXSERNO);
            ps.setString(9, cd.PREEVENT_SERNO);
            ps.setString(10, cd.PREPRE_SERNO);
            ps.setString(11, cd.PREEX_SERNO);
            ps.setString(12, cd.PREREVTRANF);
            ps.setString(13, cd.PRECHANLTYPE);
            ps.setString(14, cd.PRETRXTYPE);
            ps.setString(15, cd.PREAMOUNT);
            ps.setString(16, cd.PREAMOUNT1);
            ps.setString(17, cd.PREAMOUNT2);
            ps.setString(18, cd.PREDRACCNO);
            ps.setString(19, cd.PREDRACCNAME);
            ps.setString(20, cd.PREDRBANK);
            ps.setString(21, cd.PRECRACCNO);
            ps.setString(22, cd.PRECRACCNAME);
            ps.setString(23, cd.PRECRBANK);
            ps.setString(24, cd.PREAGENTNO);
            ps.setString(25, cd.PREMERNO);
            ps.setString(26, cd.PRESUMMARY);
            // WORKDATE gets the compact form, while HOSTDATE (parameter 29) gets the dashed form
            // copied in the check step.
            ps.setString(27, cd.PREWORKDATE8);
            ps.setString(28, cd.PREWORKTIME);
            ps.setString(29, cd.PREHOSTDATE);
            ps.setString(30, cd.PREHOSTTIME);
            ps.setString(31, cd.PRERETCODE);
            ps.setString(32, cd.PRETRANSMSG);
            ps.setString(33, cd.PRECORPUNITNO);
            ps.setString(34, cd.PRECORPCUSTID);
            ps.setString(35, cd.PRECORPCUSTNAME);
            ps.setString(36, cd.PRECORPSERNO);
            ps.setString(37, cd.PRECORPDATE);
            ps.setString(38, cd.PRECORPTIME);
            ps.setString(39, cd.PRECORPERRCODE);
            ps.setString(40, cd.PRECORPERRMSG);
            ps.setString(41, cd.PRETRXFLAG);
            ps.setString(42, cd.PRENOTE0);
            ps.setString(43, cd.PRENOTE1);
            ps.setString(44, cd.PRENOTE2);
            ps.setString(45, cd.PRENOTE3);
            ps.setString(46, cd.PRENOTE4);
            ps.setString(47, cd.PRENOTE5);
            ps.setString(48, cd.PRENOTE6);
            ps.execute();
            // The first statement is closed before ps is reused, because finally closes only the
            // last statement held in ps.
            ps.close();
                 
            // Links the original to the reversal by setting its PRE_SERNO to the new COSP_SERNO.
            // The row is matched by the original's application, transaction code, work date and
            // platform serial.
            updateBusiLogSql = "update busi_log set pre_serno=? where appcode=? and " +
       											     "trxcode=? and " +
       											     "workdate=? and " +
       											     "cosp_serno=?";
            ps = conn.prepareStatement(updateBusiLogSql);
            ps.setString(1, cd.COSP_SERNO);
            ps.setString(2, cd.PREAPPCODE);
            ps.setString(3, cd.PRETRXCODE);
            ps.setString(4, cd.PREWORKDATE8);
            ps.setString(5, cd.PRECOSP_SERNO);
            ps.execute();
        }
        catch (Exception e)
        {
            // If the linking update throws after the insert succeeded, this rollback also removes
            // the inserted row; execute then returns -1 with the messages set here.
            DbUtil.rollback(conn);
            logger.error("->CancleUpdJnlOpStep", "插入流水表失败", e);
            this.setOutputValue(context, "errCode", "-1");
            this.setOutputValue(context, "errMsg", "插入流水表失败" + e.getMessage());
            return false;
        }finally{
            DbUtil.closeStatement(ps);
        }
        return true;
	}
	/**
	 * 原流水状态改为已冲正，旧应用同时更新 MASTLS 表
	 * @param conn
	 * @param context
	 * @param cd
	 * @return
	 * @throws Exception
	 */
	private boolean HrOnlyCancleUpdateBusiLog(Connection conn, IContext context, CancelDsr cd) throws Exception
	{
		// Runs on the same connection as the insert and ends the transaction: it commits after
		// every update succeeds and rolls back on any exception.
		PreparedStatement ps = null;            //查询语句的执行类
		String UpdateBusiLogSql = "";           //更新流水表
		String UpdateMastlsSql = "";            //更新mastls表
        try
        {
        	//原流水状态修改为1-已冲正
            UpdateBusiLogSql = "update busi_log set trxflag='1' where workdate=? and cosp_serno=?";
            // The original is matched only by work date and platform serial and set to TRXFLAG 1.
            // Repeating the reversal for the same original therefore stops at the check step: the
            // platform-serial path rejects flag 1, and the host-serial query no longer finds the
            // row.
            ps = conn.prepareStatement(UpdateBusiLogSql);
            ps.setString(1, cd.PREWORKDATE8);
            ps.setString(2, cd.PRECOSP_SERNO);
            ps.execute();
            //旧应用还需更新mastls表
            if(cd.IsNewApp.trim().equals("0"))
            {
	             ps.close();
	             // Runs only for old applications (IsNewApp "0"). It sets mast210 to '1' and
	             // mast150 to the fixed success message, keyed by the original trxcode, MAST050
	             // and the compact work date.
	             UpdateMastlsSql = "update mastls set mast210='1',mast150=? where mast040=? and mast050=? and mast110=?";
	             ps = conn.prepareStatement(UpdateMastlsSql);
	             ps.setString(1, cd.PRETRANSMSG);
	             ps.setString(2, cd.PRETRXCODE);
	             ps.setString(3, cd.MAST050);
	             ps.setString(4, cd.PREWORKDATE8);
	             ps.execute();
            }
            // The busi_log and MASTLS updates commit together with the reversal insert, so an old
            // application never has one changed without the others.
            DbUtil.commit(conn);
        }
        catch (Exception e)
        {
            // After the rollback the method returns false with errCode already set, so execute
            // returns -1 without reaching its generic catch.
            DbUtil.rollback(conn);
            logger.error("->CancleUpdJnlOpStep", "更新流水表失败", e);
            this.setOutputValue(context, "errCode", "-1");
            this.setOutputValue(context, "errMsg", "更新流水表失败" + e.getMessage());
            return false;
        }finally{
            DbUtil.closeStatement(ps);
        }
        return true;
	}
}
