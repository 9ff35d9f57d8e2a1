/*
 * Records one transaction against a remote host API as a business log row and reports the host
 * result back into the context. execute runs five stages in a fixed order: validate and normalise
 * context fields into a BusiLogDtl (plus a DetailMastls for old apps), register branch channel
 * data, insert the log rows, call the API gateway, and write the outcome back to the same rows.
 * The log rows are inserted before the host call so a record exists even when the call throws.
 * Each stage catches its own exception, sets the error codes and returns -1, so a later stage
 * never runs after an earlier failure.
 */
package com.icbc.cosp.hrpub.api.opstep;

import com.icbc.cosp.hrpub.api.runtime.ApiInvokerExecuter;
import com.icbc.cosp.hrpub.bean.BusiLogDtl.BusiLogDtl;
import com.icbc.cosp.hrpub.util.trx.Component.Log1;
import com.icbc.cosp.util.DateUtil;
import com.icbc.cospn.util.DbUtil;
import com.icbc.cospn.util.StringUtil;
import com.icbc.cte.base.TranFailException;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.annotations.Input;
import com.icbc.ctp.core.annotations.Output;
import com.icbc.ctp.core.annotations.Reference;
import com.icbc.ctp.jdbc.JDBCTemplate;

import java.sql.Connection;
import java.sql.PreparedStatement;

@Input(name = { "IsNewApp", "citeDsr", "hostId", "areaId", "IsToThird" }, mustInput = { true, true, true, true, true }, description = { "1-新应用,0-老应用", "是否行内渠道第一次上主机", "上主机标识", "地区标识", "0-不发送第三方,1-发送第三方" })
@Output(name = { "errCode", "errMsg", "hostRetCode", "hostRetMsg" }, description = { "错误代码", "错误信息", "主机错误码", "主机错误信息" })
public class InsertJnlAndApiOpStep extends _ApiBusiLogOpStep {
	// Injected by the framework by reference name, or through the setter below; both database
	// methods take their own connection from its data source.
	@Reference(name = "jdbcTemplate", defaultModuleId = "jdbcTemplate")
	private JDBCTemplate jdbcTemplate;
	public void setJdbcTemplate(JDBCTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}
	// Extra fields for the mastls row, filled only for old apps (IsNewApp false). A null instance
	// is how the other methods know to skip every mastls insert and update.
	private static class DetailMastls{
		public String YWZL="";
		public String MAST125="";
		public String MAST130="";
		public String MAST140="";
		public String MAST150="";
		public String MAST151="";
		public String MAST152="";
		public String MAST160="";
		public String MAST170="";
		public String MAST180="";
		public String MAST190="";
		public String MAST200="";
		public String MAST050="";
	}	 
	// Returns 0 only when the gateway result is OK and every stage succeeded; any failure returns
	// -1, with errCode and hostRetCode telling whether the component or the host failed.
	@Override
	protected int execute(IContext context) throws TranFailException {
		Log1 logger = new Log1(this.getClass(), null);

		MyContext myContext = new MyContext(context);

		// Clears both output code pairs first so an early return never leaves values from an
		// earlier step in the context.
		this.pri_setErrCode(context, "", "");
		this.pri_setHostErrCode(context, "", "");
		InputParameters opParms = null;
		try {
			opParms = new InputParameters(context, this);
		} catch (Exception e) {
			logger.error("获取输入参数有误,",e);
			this.pri_setErrCode(context, "-1", "输入参数有误,"+ e.getMessage());
			return -1;
		}
		BusiLogDtl busiLog = new BusiLogDtl();
		DetailMastls detailMastls=null;
		
		try {
			logger.info("========上下文数据检查开始========");
			// New apps get no DetailMastls, so getBusiDatas skips the mastls fields and neither
			// database method touches the mastls table.
			if(!opParms.IsNewApp){
				detailMastls=new DetailMastls();
			}
			this.getBusiDatas(myContext, busiLog,detailMastls);
			logger.info("========上下文数据检查结束========");
		} catch (Exception e) {
			logger.error(",上下文数据检查," , e);
			this.pri_setErrCode(context, "-1", e.getMessage());
			return -1;
		}

		try {
			logger.info("========登记分行渠道要素开始========");
			// Uses the zone number that getBusiDatas just filled, so this stage must run after the
			// context check.
			super.syncBranchChannelLog(this.jdbcTemplate, this, context, busiLog.getZoneno(), opParms.citeDsr, opParms.hostId);
			// Terminal number falls back in order: client IP, then TERMNO, then the channel
			// number; the first one that is not blank after trimming wins.
			String TERMNO=myContext.getValueAtDefaultEmpty("xml:Trade/PUBLIC/IP").trim();
			if(TERMNO.equals("")){
				TERMNO=myContext.getValueAtDefaultEmpty("xml:Trade/PUBLIC/TERMNO").trim();
				if(TERMNO.equals("")){
					TERMNO=myContext.getValueAtDefaultEmpty("xml:Channel/CHANLNO").trim();
				}
			}
			busiLog.setTermno(TERMNO);
			context.setValueAt("xml:Trade/PUBLIC/TERMNO", busiLog.getTermno());
			busiLog.setEvent_serno(myContext.getValueAtDefaultEmpty("xml:Channel/CHANSERNO"));
			context.setValueAt("xml:Trade/PUBLIC/EVENT_SERNO", busiLog.getEvent_serno());
			busiLog.setChanlType(myContext.getValueAtDefaultEmpty("xml:Channel/CHANTYPE"));
			// Channel type has no default, so a blank value stops the step here, before any row is
			// inserted.
			if(busiLog.getChanlType().trim().equals("")){
				throw new Exception("上下文中 渠道种类xmlPath[xml:Channel/CHANLTYPE]未赋值");
			}
			context.setValueAt("xml:Trade/PUBLIC/CHANLTYPE", busiLog.getChanlType());
			logger.info("========登记分行渠道要素结束========");
		}catch (Exception e) {
			logger.error(",执行HrBranchChannelLog异常," , e);
			this.pri_setErrCode(context, "-1", "执行HrBranchChannelLog异常"+ e.getMessage());
			return -1;
		}
		
		try {
			logger.info("========插入流水开始========");
			insertTrxDataToTable(busiLog, detailMastls);
			logger.info("========插入流水结束========");
		} catch (Exception e) {
			logger.error("插入流水表异常",e);
			this.pri_setErrCode(context, "-1", e.getMessage());
			return -1;
		}
		ApiInvokerExecuter.Result apiRet;
		// The log row is already committed at this point, so a gateway exception leaves it with
		// trxflag "3" and retcode " " from getBusiDatas. errCode "0" marks the component itself as
		// finished while the host code carries the failure.
		try {
			logger.info("========上主机开始========");
			apiRet = runApiGateWay(context, logger, busiLog);
			logger.info("========上主机结束========");
		} catch (Exception e) {
			logger.error("调用Api平台异常",e);
			this.pri_setErrCode(context, "0", "组件执行完成");
			this.pri_setHostErrCode(context, "-1", "调用Api平台异常," + e.getMessage());
			return -1;
		}
		
		try {
			logger.info("========主机返回更新流水开始========");
			// A failure here returns -1 even if the host call succeeded, and rolls back both
			// updates, so the stored rows keep their pre-call values.
			updateTrxResultToTable(context, opParms, apiRet, busiLog,detailMastls);
			logger.info("========主机返回更新流水结束========");
		} catch (Exception e) {
			logger.error("更新流水表异常" ,e);
			this.pri_setErrCode(context, "0", "组件执行完成");
			this.pri_setHostErrCode(context, "-1", "结果更新异常"+ e.getMessage());
			return -1;
		}

		// Written back after the update because the gateway call may have changed the account
		// numbers held in busiLog; this runs only when both the call and the update succeeded.
		context.setValueAt("xml:Trade/PUBLIC/DRACCNO", busiLog.getDrAccno());
		context.setValueAt("xml:Trade/PUBLIC/CRACCNO", busiLog.getCrAccno());
		
		if (!apiRet.isOk()) {
			return -1;
		}
		logger.error("组件执行完成");
		return 0;
	}

	// Reads every field the log row needs from the context, applies defaults, checks lengths and
	// value ranges, then writes the normalised values back to the context for later steps. Any bad
	// field throws an Exception, which execute turns into errCode -1.
	private void getBusiDatas(MyContext context, BusiLogDtl busiLog,DetailMastls detailMastls) throws Exception {
		busiLog.setZoneno(context.getValueAtNotNil("xml:Trade/PUBLIC/ZONENO"));
		busiLog.setBrno(context.getValueAtNotNil("xml:Trade/PUBLIC/BRNO"));
		busiLog.setTellerno(context.getValueAtNotNil("xml:Trade/PUBLIC/TELLERNO"));
		busiLog.setAppCode(context.getValueAtNotNil("xml:Channel/AppCode"));
		busiLog.setTrxcode(context.getValueAtNotNil("xml:Channel/TrxCode"));
		busiLog.setTermno("");// 本字段会在登记分行要素时被赋值
		busiLog.setCosp_serno(context.getValueAtNotNil("xml:Channel/CospSerno"));

		// Branch serial (TRXSQNB) is at most 5 characters and is zero-padded on the left to
		// exactly 5, e.g. "42" becomes "00042"; an empty value stays empty.
		String TRXSQNB = context.getValueAtDefaultEmpty("xml:Trade/PUBLIC/TRXSQNB").trim();
		if (TRXSQNB.length() > 5) {
			throw new Exception("上下文中[xml:Trade/PUBLIC/TRXSQNB][" + TRXSQNB+ "]超长,应不超过5位");
		} else if (TRXSQNB.length() > 0) {
			TRXSQNB = StringUtil.lpad(TRXSQNB, 5, '0');
		}

		String TRXSQNS = context.getValueAtDefaultEmpty("xml:Trade/PUBLIC/TRXSQNS").trim();
		if (TRXSQNS.length() > 3) {
			throw new Exception("上下文中[xml:Trade/PUBLIC/TRXSQNS][" + TRXSQNS+ "]超长,应不超过3位");
		} else if (TRXSQNS.length() > 0) {
			TRXSQNS = StringUtil.lpad(TRXSQNS, 3, '0');
		}

		// A full serial is padded to 8 characters and must agree with any parts that were also
		// given: TRXSQNB must equal its last 5 characters and TRXSQNS its first 3. Example:
		// TRXSERNO "1234" becomes "00001234", so TRXSQNB "1234" (padded to "01234") passes, while
		// TRXSQNS "7" (padded to "007") fails against "000".
		String TRXSERNO = context.getValueAtDefaultEmpty("xml:Trade/PUBLIC/TRXSERNO").trim();
		if (TRXSERNO.length() > 8) {
			throw new Exception("上下文中[xml:Trade/PUBLIC/TRXSERNO]" + "[" + TRXSERNO+ "]超长,应不超过8位");
		} else if (TRXSERNO.length() > 0) {
			TRXSERNO = StringUtil.lpad(TRXSERNO, 8, '0');
		    if(TRXSQNB.length()>0 && !TRXSQNB.equals(TRXSERNO.substring(3))){
				throw new Exception("上下文中同时存在[xml:Trade/PUBLIC/TRXSERNO、TRXSQNB]"+"但二者不匹配[" + TRXSERNO+"," + TRXSQNB + "]");
			}
			if(TRXSQNS.length()>0 && !TRXSQNS.equals(TRXSERNO.substring(0,3))){
				throw new Exception("上下文中同时存在[xml:Trade/PUBLIC/TRXSERNO、TRXSQNS]"+"但二者不匹配[" + TRXSERNO+","+TRXSQNS + "]");
			}
		}
		// With no full serial, the serial is built from the parts: TRXSQNS "7" and TRXSQNB "42"
		// give "007"+"00042" = "00700042". TRXSQNS alone is ignored, because this branch needs
		// TRXSQNB.
		if(TRXSERNO.length()==0&&TRXSQNB.length()>0){
			TRXSERNO = TRXSQNS + TRXSQNB;
			TRXSERNO = StringUtil.lpad(TRXSERNO, 8, '0');
		}
		
		// Last resort: the last 8 characters of the cosp serial. A cosp serial shorter than 8
		// characters makes substring throw, and execute handles that like any other check failure.
		if(TRXSERNO.length()==0){
			TRXSERNO = busiLog.getCosp_serno().substring(busiLog.getCosp_serno().length() - 8);
		}
		busiLog.setTrxSerno(TRXSERNO);//未上主机前交易流水号取cospSerno后8位

		busiLog.setEvent_serno("");
		busiLog.setPre_serno(context.getValueAtDefaultEmpty("xml:Trade/PUBLIC/PRE_SERNO").trim());
		busiLog.setEx_serno(context.getValueAtDefaultEmpty("xml:Trade/PUBLIC/EX_SERNO").trim());
		busiLog.setRevtranf("0");
		busiLog.setChanlType("");//由登记分行渠道要素赋值

		// Trade type must parse as an integer from 0 to 5 inclusive; a non-numeric value and an
		// out-of-range value each get their own message.
		String sTRXTYPE = context.getValueAtDefaultEmpty("xml:Trade/PUBLIC/TRXTYPE").trim();
		if (sTRXTYPE.length() == 0) {
			throw new Exception("上下文中交易类型xmlPath[xml:Trade/PUBLIC/TRXTYPE]未赋值");
		} else {
			try {
				int iTRXTYPE = Integer.parseInt(sTRXTYPE);
				busiLog.setTrxType(iTRXTYPE);
			} catch (Exception ex) {
				throw new Exception("交易类型xmlPath[xml:Trade/PUBLIC/TRXTYPE]=[" + sTRXTYPE + "]错误");
			}
		}	

		if (busiLog.getTrxType() < 0 || busiLog.getTrxType() > 5) {
			throw new Exception("无此交易类型xmlPath[xml:Trade/PUBLIC/TRXTYPE]=[" + busiLog.getTrxType() + "]");
		}

		
		busiLog.setAmount(context.getValueAtNotNil("xml:Trade/PUBLIC/AMOUNT"));
		busiLog.setAmount1(context.getValueAtDefaultEmpty("xml:Trade/PUBLIC/AMOUNT1").trim());
		// Blank secondary amounts are stored as "0"; the main amount has no default because
		// getValueAtNotNil is used for it.
		if(busiLog.getAmount1().equals("")){
			busiLog.setAmount1("0");
		}
		busiLog.setAmount2(context.getValueAtDefaultEmpty("xml:Trade/PUBLIC/AMOUNT2").trim());
		if(busiLog.getAmount2().equals("")){
			busiLog.setAmount2("0");
		}
		busiLog.setDrAccno(context.getValueAtDefaultEmpty("xml:Trade/PUBLIC/DRACCNO").trim());
		busiLog.setDrAccName(context.getValueAtDefaultEmpty("xml:Trade/PUBLIC/DRACCNAME").trim());
		busiLog.setDrBank(context.getValueAtDefaultEmpty("xml:Trade/PUBLIC/DRBANK").trim());
		busiLog.setCrAccno(context.getValueAtDefaultEmpty("xml:Trade/PUBLIC/CRACCNO").trim());
		busiLog.setCrAccName(context.getValueAtDefaultEmpty("xml:Trade/PUBLIC/CRACCNAME").trim());
		busiLog.setCrBank(context.getValueAtDefaultEmpty("xml:Trade/PUBLIC/CRBANK").trim());
		busiLog.setAgentNo(context.getValueAtDefaultEmpty("xml:Trade/PUBLIC/AGENTNO").trim());
		busiLog.setMerno(context.getValueAtDefaultEmpty("xml:Trade/PUBLIC/MERNO").trim());
		// Type 2 requires a merchant number.
		if (busiLog.getTrxType() == 2) {// 消费
			if(busiLog.getMerno().equals("")){	
				throw new Exception("上下文中xmlPath[xml:Trade/PUBLIC/MERNO]未赋值,交易类型为消费，商户号不可空");
			}
		}		
		busiLog.setSummary(context.getValueAtDefaultEmpty("xml:Trade/PUBLIC/SUMMARY").trim());

		// Work date may arrive as yyyyMMdd or yyyy-MM-dd and is kept in both forms: WORKDATE8 (8
		// characters) and HOSTDATE10 (10 characters). A blank value uses the current date. The
		// length test runs on the untrimmed value, so padding around a valid date makes it fail.
		String WORKDATE8 = context.getValueAtDefaultEmpty("xml:Trade/PUBLIC/WORKDATE");
		String HOSTDATE10 = "";
		if (WORKDATE8.trim().equals("")) {
			WORKDATE8 = DateUtil.format("yyyyMMdd");
			HOSTDATE10 = DateUtil.format("yyyy-MM-dd");
		} else if (WORKDATE8.length() == 8) {
			try {
				HOSTDATE10 = DateUtil.format(WORKDATE8, "yyyyMMdd","yyyy-MM-dd");
			} catch (Exception e) {
				throw new Exception("上下文中xmlPath[xml:Trade/PUBLIC/WORKDATE]=[" + WORKDATE8+ "],格式必须为yyyyMMdd或者yyyy-MM-dd"+ e.getMessage());
			}
		} else if (WORKDATE8.length() == 10) {
			try {
				HOSTDATE10 = WORKDATE8;
				WORKDATE8 = DateUtil.format(HOSTDATE10, "yyyy-MM-dd","yyyyMMdd");
			} catch (Exception e) {
				throw new Exception("上下文中xmlPath[xml:Trade/PUBLIC/WORKDATE]=[" + HOSTDATE10+ "],格式必须为yyyyMMdd或者yyyy-MM-dd"+ e.getMessage());
			}
		} else {
			throw new Exception("上下文中xmlPath[xml:Trade/PUBLIC/WORKDATE]=[" + WORKDATE8+ "],格式必须为yyyyMMdd或者yyyy-MM-dd");
		}
		
		busiLog.setWorkDate(WORKDATE8);
		busiLog.setHostDate(HOSTDATE10);
		// Only the length of a given time is checked, not its digits; blank means the current
		// time, and the same value fills both the work and host times.
		String WORKTIME = context.getValueAtDefaultEmpty("xml:Trade/PUBLIC/WORKTIME");
		if (WORKTIME.trim().equals("")) {
			WORKTIME = DateUtil.format("HHmmss");
		} else if (WORKTIME.length() != 6) {
			throw new Exception("上下文中xmlPath[xml:Trade/PUBLIC/WORKTIME]=[" + WORKTIME+ "],格式必须为HHmmss");
		}
		busiLog.setWorkTime(WORKTIME);
		busiLog.setHostTime(WORKTIME);

		// Single-space placeholders stay in the row until updateTrxResultToTable writes the host
		// result.
		busiLog.setRetCode(" ");
		busiLog.setTransMsg(" ");

		busiLog.setCorpUnitNo(context.getValueAtDefaultEmpty("xml:Trade/PUBLIC/CORPUNITNO").trim());
		busiLog.setCorpCustId(context.getValueAtDefaultEmpty("xml:Trade/PUBLIC/CORPCUSTID").trim());		
		busiLog.setCorpCustName(context.getValueAtDefaultEmpty("xml:Trade/PUBLIC/CORPCUSTNAME").trim());
		busiLog.setCorpSerno(context.getValueAtDefaultEmpty("xml:Trade/PUBLIC/CORPSERNO").trim());
		busiLog.setCorpDate(context.getValueAtDefaultEmpty("xml:Trade/PUBLIC/CORPDATE").trim());
		busiLog.setCorpTime(context.getValueAtDefaultEmpty("xml:Trade/PUBLIC/CORPTIME").trim());
		busiLog.setCorpErrCode(context.getValueAtDefaultEmpty("xml:Trade/PUBLIC/CORPERRCODE").trim());
		busiLog.setCorpErrMsg(context.getValueAtDefaultEmpty("xml:Trade/PUBLIC/CORPERRMSG").trim());
		
		// Flag "3" is also the flag the update writes when the host result is neither OK nor
		// failure, so a row whose update never runs reads as unknown.
		busiLog.setTrxFlag("3");

		busiLog.setNote0(context.getValueAtDefaultEmpty("xml:Trade/PUBLIC/NOTE0").trim());
		busiLog.setNote1(context.getValueAtDefaultEmpty("xml:Trade/PUBLIC/NOTE1").trim());
		busiLog.setNote2(context.getValueAtDefaultEmpty("xml:Trade/PUBLIC/NOTE2").trim());
		busiLog.setNote3(context.getValueAtDefaultEmpty("xml:Trade/PUBLIC/NOTE3").trim());
		busiLog.setNote4(context.getValueAtDefaultEmpty("xml:Trade/PUBLIC/NOTE4").trim());
		busiLog.setNote5(context.getValueAtDefaultEmpty("xml:Trade/PUBLIC/NOTE5").trim());
		busiLog.setNote6(context.getValueAtDefaultEmpty("xml:Trade/PUBLIC/NOTE6").trim());
		
		// For old apps, YWZL, MAST125 and MAST130 are required, MAST200 defaults to "0", and
		// MAST050 is taken from the cosp serial, not the context. MAST050 is later one of the keys
		// the mastls update uses to find this row.
		if(detailMastls!=null){		
			detailMastls.YWZL = context.getValueAtDefaultEmpty("xml:Trade/PUBLIC/YWZL").trim();//--业务种类
			if (detailMastls.YWZL.equals("")) {
				throw new Exception("上下文中 业务种类xmlPath[xml:Trade/PUBLIC/YWZL]未赋值,请在参数表中配置");
			}
			
			detailMastls.MAST125 = context.getValueAtDefaultEmpty("xml:Trade/PUBLIC/MAST125").trim();
			if (detailMastls.MAST125.equals("")) {
				throw new Exception("上下文中交易类型xmlPath[xml:Trade/PUBLIC/MAST125]未赋值");
			}

			detailMastls.MAST130 = context.getValueAtDefaultEmpty("xml:Trade/PUBLIC/MAST130").trim();
			if (detailMastls.MAST130.equals("")) {
				throw new Exception("上下文中交易类型xmlPath[xml:Trade/PUBLIC/MAST130]未赋值");
			}
			
			detailMastls.MAST140 = context.getValueAtDefaultEmpty("xml:Trade/PUBLIC/MAST140").trim();
			detailMastls.MAST150 = context.getValueAtDefaultEmpty("xml:Trade/PUBLIC/MAST150").trim();
			detailMastls.MAST151 = context.getValueAtDefaultEmpty("xml:Trade/PUBLIC/MAST151").trim();
			detailMastls.MAST152 = context.getValueAtDefaultEmpty("xml:Trade/PUBLIC/MAST152").trim();
			detailMastls.MAST160 = context.getValueAtDefaultEmpty("xml:Trade/PUBLIC/MAST160").trim();
			detailMastls.MAST170 = context.getValueAtDefaultEmpty("xml:Trade/PUBLIC/MAST170").trim();
			detailMastls.MAST180 = context.getValueAtDefaultEmpty("xml:Trade/PUBLIC/MAST180").trim();
			detailMastls.MAST190 = context.getValueAtDefaultEmpty("xml:Trade/PUBLIC/MAST190").trim();
			
			detailMastls.MAST200 = context.getValueAtDefaultEmpty("xml:Trade/PUBLIC/MAST200").trim();
			if (detailMastls.MAST200.equals("")) {
				detailMastls.MAST200 = "0";
			}
			detailMastls.MAST050 = busiLog.getCosp_serno().substring(busiLog.getCosp_serno().length() - 8);
		}

		// Publishes the normalised values for later steps: WORKDATE is overwritten with the
		// 10-character form and WORKDATE8 holds the 8-character one.
		context.setValueAt("xml:Trade/PUBLIC/APPCODE", busiLog.getAppCode());
		context.setValueAt("xml:Trade/PUBLIC/TRXCODE", busiLog.getTrxcode());
		context.setValueAt("xml:Trade/PUBLIC/TRXCODE1", busiLog.getTrxcode());
		context.setValueAt("xml:Trade/PUBLIC/COSP_SERNO", busiLog.getCosp_serno());
		context.setValueAt("xml:Trade/PUBLIC/REVTRANF", "0");
		context.setValueAt("xml:Channel/TRADE_TYPE", "0");
		context.setValueAt("xml:Trade/PUBLIC/WORKDATE8", busiLog.getWorkDate());
		context.setValueAt("xml:Trade/PUBLIC/WORKDATE", busiLog.getHostDate());
		context.setValueAt("xml:Trade/PUBLIC/WORKTIME", busiLog.getWorkTime());
		context.setValueAt("xml:Trade/PUBLIC/TRXSERNO", busiLog.getTrxSerno());
		// The split is safe because every path above leaves the serial 8 characters long: first 3
		// are TRXSQNS, last 5 are TRXSQNB.
		context.setValueAt("xml:Trade/PUBLIC/TRXSQNB", busiLog.getTrxSerno().substring(3));
		context.setValueAt("xml:Trade/PUBLIC/TRXSQNS", busiLog.getTrxSerno().substring(0, 3));
		
		super.setAccnoXmlToContext(context.getContext(), busiLog);
	}

	
	// Inserts the business log detail and, for old apps, the mastls row in one transaction, so
	// either both rows are committed or neither is. The exception is rethrown after rollback so
	// execute can report it.
	private void insertTrxDataToTable(BusiLogDtl busiLog,DetailMastls detailMastls) throws Exception {
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = this.jdbcTemplate.getDataSource().getConnection();
			conn.setAutoCommit(false);
			super.insertBusiLogDetail(conn, busiLog);

			if(detailMastls!=null){
				// YWZL is already checked as non-blank in getBusiDatas, so in practice this row is
				// written whenever detailMastls exists.
				if(detailMastls.YWZL.length()>0){
					String insertMastlsSql="insert into mastls (MAST010, MAST020, MAST030, MAST040, MAST050, MAST055, MAST060, MAST070, MAST080, MAST090, MAST100, MAST110, MAST115, MAST120,"+
				    	" MAST125, MAST130, MAST140, MAST150, MAST151, MAST152, MAST160, MAST170, MAST180, MAST190, MAST200, MAST210) values "+
						"(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
					ps = conn.prepareStatement(insertMastlsSql);
					ps.setString(1, busiLog.getZoneno());
					ps.setString(2, busiLog.getBrno());
					ps.setString(3, busiLog.getTellerno());
					ps.setString(4, busiLog.getTrxcode());
					ps.setString(5, detailMastls.MAST050);
					ps.setString(6, busiLog.getTrxSerno());
					ps.setString(7, busiLog.getCorpSerno());
					// Columns 8 and 9 both receive the main amount.
					ps.setString(8, busiLog.getAmount());
					ps.setString(9, busiLog.getAmount());
					ps.setString(10, busiLog.getDrAccno());
					// A credit account longer than 19 characters is stored as an empty string
					// instead.
					ps.setString(11, (busiLog.getCrAccno().length()>19?"":busiLog.getCrAccno()));
					ps.setString(12, busiLog.getWorkDate());
					ps.setString(13, busiLog.getWorkTime());
					ps.setString(14, detailMastls.YWZL);
					ps.setString(15, detailMastls.MAST125);
					ps.setString(16, detailMastls.MAST130);
					ps.setString(17, detailMastls.MAST140);
					ps.setString(18, detailMastls.MAST150);
					ps.setString(19, detailMastls.MAST151);
					ps.setString(20, detailMastls.MAST152);
					ps.setString(21, detailMastls.MAST160);
					ps.setString(22, detailMastls.MAST170);
					ps.setString(23, detailMastls.MAST180);
					ps.setString(24, detailMastls.MAST190);
					ps.setString(25, detailMastls.MAST200);
					// The last column gets the initial flag "3"; updateTrxResultToTable later
					// overwrites it as mast210.
					ps.setString(26, busiLog.getTrxFlag());
					ps.execute();
				}
			}

			DbUtil.commit(conn);
		} catch (Exception e) {
			DbUtil.rollback(conn);
			throw e;
		} finally {
			DbUtil.closeConnection(conn, ps);
		}
	}

	// Maps the gateway result to output codes and a final trxflag, then updates the rows inserted
	// earlier in one transaction. The busi_log update is keyed on workdate, cosp_serno and
	// Revtranf '0', matching the "0" set in getBusiDatas. The mastls update is keyed on trxcode,
	// workdate and MAST050.
	private void updateTrxResultToTable(IContext context,
			InputParameters opParms, ApiInvokerExecuter.Result apiRet, BusiLogDtl busiLog,DetailMastls detailMastls)
			throws Exception {
		String errCode = "";
		String errMsg = "";
		if (apiRet.isOk()) {
			errCode = "0";
			errMsg = "组件执行完成";
			this.pri_setErrCode(context, errCode, errMsg);
			this.pri_setHostErrCode(context, "0", apiRet.getMessage());
		} else if (apiRet.isFail()) {
			// A failure that never reached the host is treated as a component error (code "9"). A
			// failure the host itself returned leaves the component code at "0", and the host's
			// own code is reported.
			if(!apiRet.isSendToHostFlag()){
				errCode = "9";
				errMsg = apiRet.getMessage();
				this.pri_setErrCode(context, errCode, errMsg);	
			}else{
				errCode = "0";
				errMsg = "组件执行完成";
				this.pri_setErrCode(context, errCode, errMsg);	
			}
			this.pri_setHostErrCode(context, apiRet.getRetCode(),apiRet.getMessage());
		} else {
			errCode = "0";
			errMsg = "组件执行完成";
			this.pri_setErrCode(context, errCode, errMsg);
			this.pri_setHostErrCode(context, "-1", apiRet.getMessage());			
		}
		busiLog.setRetCode(apiRet.getRetCode());
		busiLog.setTransMsg(apiRet.getMessage());
		// Final trxflag values: "0" OK with no third party, "6" OK but the third-party result is
		// pending, "2" failure, "3" unknown.
		if (apiRet.isOk()) {
			if(!opParms.IsToThird){
				busiLog.setTrxFlag("0");	
			}else{
				busiLog.setTrxFlag("6");
				busiLog.setTransMsg("主机处理成功，第三方未知");					
			}
			// For types 2 and 3 the external serial is read again from the context, which the
			// gateway call may have set. A missing value is stored as an empty string, not null.
			if (busiLog.getTrxType() == 2 || busiLog.getTrxType() == 3) {
				busiLog.setEx_serno((String) context.getValueAt("xml:Trade/PUBLIC/EX_SERNO"));
				if (busiLog.getEx_serno() == null || busiLog.getEx_serno().trim().equals("")) {
					busiLog.setEx_serno("");
				}
			}
		} else if (apiRet.isFail()) {
			busiLog.setTrxFlag("2");
		} else {
			busiLog.setTrxFlag("3");
			busiLog.setTransMsg("主机状态未知[" + apiRet.getMessage()+ "]，请用主机查询交易核实");
		}

		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = this.jdbcTemplate.getDataSource().getConnection();
			conn.setAutoCommit(false);
			String UpdateBusiLogSql="UPDATE busi_log SET ex_serno=?,retcode=?,transmsg=?,trxflag=? " + 
			" WHERE workdate=? and cosp_serno=? AND Revtranf='0'";
			ps =conn.prepareStatement(UpdateBusiLogSql);
			int k = 1;
			ps.setString(k++, busiLog.getEx_serno());
			ps.setString(k++, busiLog.getRetCode());
			ps.setString(k++, busiLog.getTransMsg());
			ps.setString(k++, busiLog.getTrxFlag());
			ps.setString(k++, busiLog.getWorkDate());
			ps.setString(k++, busiLog.getCosp_serno());
			ps.execute();
			
			// Runs only for old apps, where detailMastls is non-null; MAST050 is read from it
			// below.
			if(!opParms.IsNewApp){
				// The busi_log statement is closed here because the variable is reused, and the
				// finally block closes only the last statement.
				ps.close();
				// mast150 is overwritten with the final transaction message, replacing the MAST150
				// value inserted from the context.
				String UpdateMastlsSql="UPDATE mastls SET mast210=?, mast150=? WHERE mast040=?"
						+" AND mast110=?"
						+" AND mast050=?";
				ps = conn.prepareStatement(UpdateMastlsSql);
				k = 1;
				ps.setString(k++, busiLog.getTrxFlag());
				ps.setString(k++, busiLog.getTransMsg());
				ps.setString(k++, busiLog.getTrxcode());
				ps.setString(k++, busiLog.getWorkDate());
				ps.setString(k++, detailMastls.MAST050);
				ps.execute();
			}

			DbUtil.commit(conn);
		} catch (Exception e) {
			DbUtil.rollback(conn);
			throw e;
		} finally {
			DbUtil.closeConnection(conn, ps);
		}		
		
	}
}
