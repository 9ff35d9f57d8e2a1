/*
 * Reverses an earlier booked transaction. It finds the original busi_log row, builds a reversal
 * row from a clone of it, and fills the shared IContext with the fields the host request needs. It
 * then inserts the reversal and links the original to it in one transaction, calls the host
 * through the API gateway, and writes the host result back to both rows. The steps share the
 * context and the two BusiLogDtl objects, and must run in order because each step reads values the
 * previous one stored. Every failure sets the output codes and ends execute with -1.
 */
package com.icbc.cosp.hrpub.api.opstep;

import com.icbc.cosp.hrpub.api.runtime.ApiInvokerExecuter;
import com.icbc.cosp.hrpub.bean.BusiLogDtl.BusiLogDaoFactory;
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

/**
 * IsNewApp and IsToThird are read later as booleans through opParms to pick trxflag values and the
 * mastls update. errCode/errMsg and hostRetCode/hostRetMsg are written only through pri_setErrCode
 * and pri_setHostErrCode.
 */
@Input(name = { "IsNewApp", "citeDsr", "hostId", "areaId", "IsToThird" },
		mustInput = { true, true, true, true, true },
		description = { "1-新应用,0-老应用", "是否行内渠道第一次上主机", "上主机标识", "地区标识", "0-不发送第三方,1-发送第三方" })
@Output(name = { "errCode", "errMsg", "hostRetCode", "hostRetMsg" },
		description = { "错误代码", "错误信息", "主机错误码", "主机错误信息" })
public class CancleApiAndUpdJnlOpStep extends _ApiBusiLogOpStep {
	
	// Used only for its DataSource, so that each write method can open its own connection and
	// control commit and rollback itself.
	@Reference(name = "jdbcTemplate", defaultModuleId = "jdbcTemplate")
	private JDBCTemplate jdbcTemplate;
	
	public void setJdbcTemplate(JDBCTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}
	
	// Returns 0 only when every step succeeds and the host reply is OK. Before the reversal row is
	// inserted, a failure sets errCode -1. After it is inserted, errCode is "0" and the failure is
	// reported through the host codes instead.
	@Override
	protected int execute(IContext xmlObj) throws TranFailException {
		Log1 logger = new Log1(getClass(), null);
		MyContext context = new MyContext(xmlObj);
		
		// Both code pairs start empty, so any value present at the end was set by this run.
		pri_setErrCode(xmlObj, "", "");
		pri_setHostErrCode(xmlObj, "", "");
		
		// 输入数据检查
		InputParameters opParms = null;
		try {
			opParms = new InputParameters(xmlObj, this);
		} catch (Exception e) {
			logger.error("获取输入参数有误,", e);
			pri_setErrCode(xmlObj, "-1", "输入参数有误," + e.getMessage());
			return -1;
		}
		
		// 交易流水检查
		BusiLogDtl oldBusiLog = null;
		BusiLogDtl newObj = null;
		try {
			// Must run first: besides returning the single original row, it writes WORKDATE and
			// WORKDATE8 into the context, and getNewBusiDatas requires WORKDATE8 to be present.
			logger.info("========获取外部提交的交易要素,并查询原交易流水========");
			// 查询历史表,取原交易数据
			oldBusiLog = queryHisBusi_log(context);
			logger.info("========获取外部提交的交易要素,并查询原交易流水结束========");
		} catch (Exception e) {
			logger.error("查询原交易流水失败,", e);
			pri_setErrCode(xmlObj, "-1", e.getMessage());
			return -1;
		}

		// 获取本次要新入库的交易流水关键数据
		try {
			logger.info("========上下文数据检查开始========");
			newObj = getNewBusiDatas(context, oldBusiLog);
			logger.info("========上下文数据检查结束========");
		} catch (Exception e) {
			logger.error("上下文数据检查失败,", e);
			pri_setErrCode(xmlObj, "-1", e.getMessage());
			return -1;
		}
		
		// 登记分行渠道要素
		try {
			logger.info("========登记分行渠道要素开始========");
			// Passes the reversal's zone number, which comes unchanged from the cloned original
			// row.
			syncBranchChannelLog(jdbcTemplate, this, xmlObj,
					newObj.getZoneno(), opParms.citeDsr, opParms.hostId);
			
			// The terminal number falls back in turn from IP to TERMNO to CHANLNO. For example, an
			// empty IP and a TERMNO of "T01" give "T01".
			String TERMNO = context.getValueAtDefaultEmpty("xml:Trade/PUBLIC/IP").trim();
			if (TERMNO.equals("")) {
				TERMNO = context.getValueAtDefaultEmpty("xml:Trade/PUBLIC/TERMNO").trim();
				if (TERMNO.equals("")) {
					TERMNO = context.getValueAtDefaultEmpty("xml:Channel/CHANLNO").trim();
				}
			}
			newObj.setTermno(TERMNO);
			xmlObj.setValueAt("xml:Trade/PUBLIC/TERMNO", newObj.getTermno());
			
			// 设置5W1H要素
			newObj.setEvent_serno(context.getValueAtNotNil("xml:Channel/CHANSERNO"));
			// The channel serial becomes the reversal's event serial and is mirrored into the
			// context for the host request.
			context.setValueAt("xml:Trade/PUBLIC/EVENT_SERNO", newObj.getEvent_serno());
			newObj.setChanlType(context.getValueAtDefaultEmpty("xml:Channel/CHANTYPE").trim());
			if (newObj.getChanlType().equals("")) {
				throw new Exception("上下文中 渠道种类xmlPath[xml:Channel/CHANLTYPE]未赋值");
			}
			context.setValueAt("xml:Trade/PUBLIC/CHANLTYPE", newObj.getChanlType());

			// 额外数据
			xmlObj.setValueAt("xml:Trade/PUBLIC/PRE_EVENT_SERNO", oldBusiLog.getEvent_serno());	
			// The original row's identifiers go into the request, so the host can tell which
			// transaction is being reversed.
			xmlObj.setValueAt("xml:Channel/PreCospSerno", oldBusiLog.getCosp_serno());

			// OSERIALN repeats the original event serial, and TRADE_TYPE is always "1" for this
			// step.
			xmlObj.setValueAt("xml:Channel/OSERIALN", oldBusiLog.getEvent_serno());	
			xmlObj.setValueAt("xml:Channel/TRADE_TYPE", "1");
			logger.info("========登记分行渠道要素结束========");
		} catch (Exception e) {
			logger.error("渠道要素登记异常,", e);
			pri_setErrCode(xmlObj, "-1", "渠道要素登记异常" + e.getMessage());
			return -1;
		}
		
		// 插入交易流水
		try {
			logger.info("========插入流水开始========");
			// The row is inserted before the host call, so a reversal record with trxflag "7"
			// exists even if the call throws.
			insertTrxDataToTable(oldBusiLog, newObj);
			logger.info("========插入流水结束========");
		} catch (Exception e) {
			logger.error("插入流水表异常", e);
			pri_setErrCode(xmlObj, "-1", e.getMessage());
			return -1;
		}
		
		// 上主机
		ApiInvokerExecuter.Result apiRet = null;
		try {
			logger.info("========上主机开始========");
			apiRet = runApiGateWay(xmlObj, logger, newObj);
			logger.info("========上主机结束========");
		} catch (Exception e) {
			logger.error("调用Api平台异常", e);
			// The component itself finished, so errCode is "0" and the gateway exception goes to
			// the host codes.
			pri_setErrCode(xmlObj, "0", "组件执行完成");
			pri_setHostErrCode(xmlObj, "-1", "调用Api平台异常," + e.getMessage());
			return -1;
		}
		
		// 更新流水
		try {
			logger.info("========主机返回更新流水开始========");
			// Records the host outcome on the reversal row, and on success also on the original
			// row, before the result decides the return value.
			updateTrxResultToTable(xmlObj, opParms, apiRet, oldBusiLog, newObj);
			logger.info("========主机返回更新流水结束========");
		} catch (Exception e) {
			logger.error("更新流水表异常", e);
			pri_setErrCode(xmlObj, "0", "组件执行完成");
			pri_setHostErrCode(xmlObj, "-1", "结果更新异常" + e.getMessage());
			return -1;
		}
		
		// A host reply that is not OK has already been written to the table and the output codes,
		// so only the return value remains to be set.
		if (!apiRet.isOk()) {
			return -1;
		}
		
		logger.info("组件执行成功");
		return 0;
	}
	
	
	// Normalises the work date, locates exactly one unreversed original row, and rejects it if its
	// state or any supplied identifying field disagrees with the context.
	private BusiLogDtl queryHisBusi_log(MyContext context) throws Exception {
		
		// An 8-character value is read as yyyyMMdd and a 10-character value as yyyy-MM-dd, and
		// each is converted to the other form. Any other length throws.
		String WORKDATE8 = context.getValueAtDefaultEmpty("xml:Trade/PUBLIC/WORKDATE").trim();
		String WORKDATE10 = "";
		if (WORKDATE8.equals("")) {
			// When no work date is given, both forms come from DateUtil.format with a pattern
			// alone.
			WORKDATE8 = DateUtil.format("yyyyMMdd");
			WORKDATE10 = DateUtil.format("yyyy-MM-dd");
		} else {
			if (WORKDATE8.length() == 8) {
				try {
					WORKDATE10 = DateUtil.format(WORKDATE8, "yyyyMMdd", "yyyy-MM-dd");
				} catch (Exception e) {
					throw new Exception("上下文中xmlPath[xml:Trade/PUBLIC/WORKDATE]=[" + WORKDATE8 + "],格式必须为yyyyMMdd或者yyyy-MM-dd" + e.getMessage());
				}
			} else if (WORKDATE8.length() == 10) {
				try {
					WORKDATE10 = WORKDATE8;
					WORKDATE8 = DateUtil.format(WORKDATE10, "yyyy-MM-dd", "yyyyMMdd");
				} catch (Exception e) {
					throw new Exception("上下文中xmlPath[xml:Trade/PUBLIC/WORKDATE]=[" + WORKDATE10 + "],格式必须为yyyyMMdd或者yyyy-MM-dd" + e.getMessage());
				}
			} else {
				throw new Exception("上下文中xmlPath[xml:Trade/PUBLIC/WORKDATE]=[" + WORKDATE8 + "],格式必须为yyyyMMdd或者yyyy-MM-dd");
			}
		}
		// WORKDATE is overwritten with the 10-character form. getNewBusiDatas later reads it as
		// the host date and reads WORKDATE8 as the row's work date.
		context.setValueAt("xml:Trade/PUBLIC/WORKDATE", WORKDATE10);
		context.setValueAt("xml:Trade/PUBLIC/WORKDATE8", WORKDATE8);
		
		// 查询条件2：原流水号
		String pre_TrxSerno = context.getValueAtDefaultEmpty("xml:Trade/PUBLIC/PRE_TRXSERNO").trim();
		String pre_cosp_serno_8_20 = "";
		if (pre_TrxSerno.equals("")) {
			pre_cosp_serno_8_20 = context.getValueAtDefaultEmpty("xml:Trade/PUBLIC/PRE_COSP_SERNO").trim();
			if (pre_cosp_serno_8_20.equals("")) {
				throw new Exception("可用原TRXSERNO或者原COSP_SERNO进行冲正，但上下文中 原冲正平台流水号xmlPath[xml:Trade/PUBLIC/PRE_COSP_SERNO]或者[xml:Trade/PUBLIC/PRE_TRXSERNO]都未赋值,其中平台流水号旧应用8位,新应用20位，主机流水号8位");
			}
			if (pre_cosp_serno_8_20.length() != 8 && pre_cosp_serno_8_20.length() != 20) {
				throw new Exception("上下文中 旧应用原COSP_SERNO应为8位或20位，xmlPath[xml:Trade/PUBLIC/PRE_COSP_SERNO]=[" + pre_cosp_serno_8_20 + "]");
			}
		} else if (pre_TrxSerno.length() > 8) {
			throw new Exception("上下文中 原TRXSERNO应不超过8位，xmlPath[xml:Trade/PUBLIC/PRE_TRXSERNO]=[" + pre_TrxSerno + "]");
		} else {
			// A host serial is left-padded to 8 characters, so "123" becomes "00000123" to match
			// the stored trxserno.
			pre_TrxSerno = StringUtil.lpad(pre_TrxSerno, 8, '0');
		}
		
		// 原交易基本信息(用于查询)
		String APPCODE = context.getValueAtNotNil("xml:Channel/AppCode").trim();
		// These values serve both as query keys and, when non-empty, as consistency checks against
		// the row that is found.
		String PRE_TRXCODE = context.getValueAtNotNil("xml:Trade/PUBLIC/PRE_TRXCODE").trim();
		String ZONENO = context.getValueAtNotNil("xml:Trade/PUBLIC/ZONENO").trim();
		String BRNO = context.getValueAtNotNil("xml:Trade/PUBLIC/BRNO").trim();
		String TELLERNO = context.getValueAtNotNil("xml:Trade/PUBLIC/TELLERNO").trim();
		
		// 开始查询交易流水 
		BusiLogDtl[] arr = null;
		// A 20-character platform serial is matched exactly. An 8-character one is matched as a
		// suffix of cosp_serno.
		if (pre_cosp_serno_8_20.length() > 0)
		{	// 通过原平台流水号查询
			if (pre_cosp_serno_8_20.length() == 20)
			{
				String s_where = "WHERE workdate=? AND cosp_serno=? AND revtranf='0' AND appcode=? AND trxcode=?";
				String[] parms = new String[] {WORKDATE8, pre_cosp_serno_8_20, APPCODE, PRE_TRXCODE};
				arr = BusiLogDaoFactory.getInstance().queryByWhereSql(s_where, parms);
			}
			else // 老应用按流水号后缀匹配
			{
				String s_where = "WHERE workdate=? AND cosp_serno LIKE ? AND revtranf='0' AND appcode=? AND trxcode=?";
				// "%" + serial matches any cosp_serno ending in those 8 characters, so several
				// rows can match. The check at the end of the branches rejects that case.
				String[] parms = new String[] {WORKDATE8, "%" + pre_cosp_serno_8_20, APPCODE, PRE_TRXCODE};
				arr = BusiLogDaoFactory.getInstance().queryByWhereSql(s_where, parms);
			}
				
			if (arr.length == 0) {
				throw new Exception("原流水查询失败，请检查输入的原COSP_SERNO号是否正确,"
						+ "原交易日期[" + WORKDATE8 + "]," 
						+ "应用代码[" + APPCODE + "],"
						+ "原交易代码[" + PRE_TRXCODE + "]," 
						+ "原冲正流水号[" + pre_cosp_serno_8_20 + "]");
			}
		}
		else {	// 原主机流水
			// The host-serial query binds zone, branch and teller, so all three must be present on
			// this path.
			if (ZONENO.length() == 0) {
				throw new Exception("通过原TRXSERNO冲正时，必须提供xml:Trade/PUBLIC/ZONENO");
			}
			if (BRNO.length() == 0) {
				throw new Exception("通过原TRXSERNO冲正时，必须提供xml:Trade/PUBLIC/BRNO");
			}
			if (TELLERNO.length() == 0) {
				throw new Exception("通过原TRXSERNO冲正时，必须提供xml:Trade/PUBLIC/TELLERNO");
			}
			// The trxflag list leaves out "1", "2" and "5". On the platform-serial path those
			// states are not filtered out, so they reach the state checks below instead.
			String s_where = "WHERE appcode=? AND trxcode=? AND workdate=? AND trxserno=? AND zoneno=? AND brno=? AND tellerno=? AND revtranf='0' AND trxflag in ('0','3','4','6','7')";
			String[] parms = new String[] {APPCODE, PRE_TRXCODE, WORKDATE8, pre_TrxSerno, ZONENO, BRNO, TELLERNO};
			arr = BusiLogDaoFactory.getInstance().queryByWhereSql(s_where, parms);
			
			if (arr.length == 0) {
				throw new Exception("原流水查询失败，请检查输入的PRE_TRXSERNO是否正确,"
						+ "应用代码[" + APPCODE + "]," 
						+ "原交易代码[" + PRE_TRXCODE + "]," 
						+ "原交易日期[" + WORKDATE8 + "],"
						+ "原主机流水号[" + pre_TrxSerno + "]," 
						+ "地区号[" + ZONENO + "]," 
						+ "网点号[" + BRNO + "]," 
						+ "柜员号[" + TELLERNO + "]");
			}
		}

		// In both branches an empty result has already thrown, so from here arr holds exactly one
		// row.
		if (arr.length > 1) {
			throw new Exception("根据输入条件查询原交易流水结果不唯一,记录数[" + arr.length + "]");	
		}

		// A row flagged "1" or "5" is reported as already reversed, and a row flagged "2" as a
		// failed posting that needs no reversal.
		BusiLogDtl oldDetail = arr[0];
		
		// 原交易状态检查
		if (oldDetail.getTrxFlag().equals("1") || oldDetail.getTrxFlag().equals("5")) {
			throw new Exception("原流水已经冲正");
		}
		
		if (oldDetail.getTrxFlag().equals("2")) {
			throw new Exception("原流水记账失败，无需冲正");
		}

		// 如果输入了地区号，需检查是否与原纪录相同
		if (ZONENO.length() > 0 && !oldDetail.getZoneno().equals(ZONENO)) {
			throw new Exception("原记录ZONENO号与xml:Trade/PUBLIC/ZONENO不符");
		}
		
		// 如果输入了网点号，需检查是否与原纪录相同
		if (BRNO.length() > 0 && !oldDetail.getBrno().equals(BRNO)) {
			throw new Exception("原记录BRNO号与xml:Trade/PUBLIC/BRNO不符");
		}
		
		// 如果输入了柜员号，需检查是否与原纪录相同
		if (TELLERNO.length() > 0 && !oldDetail.getTellerno().equals(TELLERNO)) {
			throw new Exception("原记录TELLERNO号与xml:Trade/PUBLIC/TELLERNO不符");
		}
		
		// 如果输入了AMOUNT，需检查是否与原纪录相同
		String AMOUNT = context.getValueAtDefaultEmpty("xml:Trade/PUBLIC/AMOUNT").trim();
		// The amount is compared as text, so "100.00" supplied against a stored "100" is rejected.
		if (AMOUNT.length() > 0 && !oldDetail.getAmount().equals(AMOUNT)) {
			throw new Exception("原记录AMOUNT号与xml:Trade/PUBLIC/AMOUNT不符");
		}
		
		// 如果输入了交易类型，需检查是否与原纪录相同
		String TRXTYPE = context.getValueAtDefaultEmpty("xml:Trade/PUBLIC/TRXTYPE").trim();
		// trxType is converted with String.valueOf before comparing, so the supplied TRXTYPE must
		// match its string form exactly.
		if (TRXTYPE.length() > 0 && !String.valueOf(oldDetail.getTrxType()).equals(TRXTYPE)) {
			throw new Exception("原记录交易类型与xml:Trade/PUBLIC/TRXTYPE不符");
		}
		
		return oldDetail;
	}

	// Cloning the original carries its amount, accounts, zone, branch, teller, merchant and agent
	// into the reversal. Only the serials, dates, status and result fields are replaced below.
	private BusiLogDtl getNewBusiDatas(MyContext context, BusiLogDtl oldBusiLog) throws Exception {
		BusiLogDtl newObj = oldBusiLog.clone();

		newObj.setTrxcode(oldBusiLog.getTrxcode());
		
		// The reversal gets the platform serial of the current channel request, not the
		// original's.
		newObj.setCosp_serno(context.getValueAtNotNil("xml:Channel/CospSerno"));
		
		// TRXSQNB is padded to 5 characters and TRXSQNS to 3, because they are compared with the
		// last 5 and the first 3 characters of the 8-character TRXSERNO.
		String TRXSQNB = context.getValueAtDefaultEmpty("xml:Trade/PUBLIC/TRXSQNB").trim();
		if (TRXSQNB.length() > 5) {
			throw new Exception("上下文中[xml:Trade/PUBLIC/TRXSQNB][" + TRXSQNB + "]超长,应不超过5位");
		} else if (TRXSQNB.length() > 0) {
			TRXSQNB = StringUtil.lpad(TRXSQNB, 5, '0');
		}
		
		String TRXSQNS = context.getValueAtDefaultEmpty("xml:Trade/PUBLIC/TRXSQNS").trim();
		if (TRXSQNS.length() > 3) {
			throw new Exception("上下文中[xml:Trade/PUBLIC/TRXSQNS][" + TRXSQNS + "]超长,应不超过3位");
		} else if (TRXSQNS.length() > 0) {
			TRXSQNS = StringUtil.lpad(TRXSQNS, 3, '0');
		}
		
		String TRXSERNO = context.getValueAtDefaultEmpty("xml:Trade/PUBLIC/TRXSERNO").trim();
		if (TRXSERNO.length() > 8) {
			throw new Exception("上下文中[xml:Trade/PUBLIC/TRXSERNO][" + TRXSERNO + "]超长,应不超过8位");
		} else if (TRXSERNO.length() > 0) {
			TRXSERNO = StringUtil.lpad(TRXSERNO, 8, '0');
			// For example, a TRXSERNO of "1234567" pads to "01234567", so TRXSQNS must be "012"
			// and TRXSQNB must be "34567" when they are given.
			if (TRXSQNB.length() > 0 && !TRXSQNB.equals(TRXSERNO.substring(3))) {
				throw new Exception("上下文中同时存在[xml:Trade/PUBLIC/TRXSERNO、TRXSQNB]但二者不匹配[" + TRXSERNO + "," + TRXSQNB + "]");
			}
			if (TRXSQNS.length() > 0 && !TRXSQNS.equals(TRXSERNO.substring(0, 3))) {
				throw new Exception("上下文中同时存在[xml:Trade/PUBLIC/TRXSERNO、TRXSQNS]但二者不匹配[" + TRXSERNO + "," + TRXSQNS + "]");
			}
		}
		// Without a TRXSERNO, the two parts are joined. For example, TRXSQNS "1" and TRXSQNB "45"
		// become "001" + "00045" = "00100045". With no TRXSQNS, "00045" pads to "00000045".
		if (TRXSERNO.length() == 0 && TRXSQNB.length() > 0) {
			TRXSERNO = TRXSQNS + TRXSQNB;
			TRXSERNO = StringUtil.lpad(TRXSERNO, 8, '0');
		}
		if (TRXSERNO.length() == 0) {
			// The last fallback is the last 8 characters of the new platform serial. A serial
			// shorter than 8 characters makes substring throw.
			TRXSERNO = newObj.getCosp_serno().substring(newObj.getCosp_serno().length() - 8);
		}
		newObj.setTrxSerno(TRXSERNO);

		// revtranf "1" marks the row as a reversal. pre_serno keeps the original's cosp_serno,
		// which updateTrxResultToTable uses to find and flag the original row.
		newObj.setRevtranf("1");
		newObj.setPre_serno(oldBusiLog.getCosp_serno());
		newObj.setWorkDate(context.getValueAtNotNil("xml:Trade/PUBLIC/WORKDATE8"));
		
		// The length check runs on the untrimmed value, so surrounding spaces count toward the
		// required 6 characters.
		String WORKTIME = context.getValueAtDefaultEmpty("xml:Trade/PUBLIC/WORKTIME");
		if (WORKTIME.trim().equals("")) {
			WORKTIME = DateUtil.format("HHmmss");
			context.setValueAt("xml:Trade/PUBLIC/WORKTIME", WORKTIME);
		} else {
			if (WORKTIME.length() != 6) {
				throw new Exception("上下文中xmlPath[xml:Trade/PUBLIC/WORKTIME]=["
						+ WORKTIME + "],格式必须为HHmmss");
			}
		}
		newObj.setWorkTime(WORKTIME);

		// WORKDATE here is the 10-character form stored by queryHisBusi_log.
		newObj.setHostDate(context.getValueAtNotNil("xml:Trade/PUBLIC/WORKDATE"));
		newObj.setHostTime(newObj.getWorkTime());
		
		// The result fields are blank and trxflag is "7" until the host reply is known, which is
		// the state the inserted row keeps if the host call fails.
		newObj.setRetCode(" ");
		newObj.setTransMsg(" ");
		newObj.setTrxFlag("7"); // 默认未知
		
		newObj.setCorpErrCode("");
		newObj.setCorpErrMsg("");

		// The original's summary is kept unless the context supplies a non-empty one.
		String SUMMARY = context.getValueAtDefaultEmpty("xml:Trade/PUBLIC/SUMMARY");
		if (SUMMARY.length() > 0) {
			newObj.setSummary(SUMMARY);
		}
		
		// 数据反填上下文
		context.setValueAt("xml:Trade/PUBLIC/APPCODE", newObj.getAppCode());
		// These context values feed the host request and later steps. Zone, branch and teller come
		// from the cloned original.
		context.setValueAt("xml:Trade/PUBLIC/ZONENO", newObj.getZoneno());
		context.setValueAt("xml:Trade/PUBLIC/BRNO", newObj.getBrno());
		context.setValueAt("xml:Trade/PUBLIC/TELLERNO", newObj.getTellerno());
		context.setValueAt("xml:Trade/PUBLIC/PRETELNO", oldBusiLog.getTellerno());
				
		// TRXCODE becomes the current channel's code, while TRXCODE1 and PRETRXCODE keep the
		// original's code.
		String channel_trxcode = context.getValueAtNotNil("xml:Channel/TrxCode").trim();
		context.setValueAt("xml:Trade/PUBLIC/TRXCODE", channel_trxcode);
		context.setValueAt("xml:Trade/PUBLIC/TRXCODE1", oldBusiLog.getTrxcode());
		context.setValueAt("xml:Trade/PUBLIC/PRETRXCODE", oldBusiLog.getTrxcode());
		
		context.setValueAt("xml:Trade/PUBLIC/AMOUNT", newObj.getAmount());
		context.setValueAt("xml:Trade/PUBLIC/COSP_SERNO", newObj.getCosp_serno());
		context.setValueAt("xml:Trade/PUBLIC/REVTRANF", "1");
		context.setValueAt("xml:Trade/PUBLIC/SUMMARY", newObj.getSummary());
		context.setValueAt("xml:Trade/PUBLIC/AGENTNO", newObj.getAgentNo());
		context.setValueAt("xml:Trade/PUBLIC/MERNO", newObj.getMerno());
		context.setValueAt("xml:Trade/PUBLIC/TRXSERNO", newObj.getTrxSerno());			// 本次冲正流水号
		// This splits the reversal serial the reverse way from its construction: "00100045" yields
		// TRXSQNB "00045" and TRXSQNS "001".
		context.setValueAt("xml:Trade/PUBLIC/TRXSQNB", newObj.getTrxSerno().substring(3));
		context.setValueAt("xml:Trade/PUBLIC/TRXSQNS", newObj.getTrxSerno().substring(0, 3));
		
		context.setValueAt("xml:Trade/PUBLIC/PRETRXSERNO", oldBusiLog.getTrxSerno());	// 原流水号
		// The original serial is split the same way, which needs it to have at least 3 characters.
		context.setValueAt("xml:Trade/PUBLIC/PRETRXSQNB", oldBusiLog.getTrxSerno().substring(3));
		context.setValueAt("xml:Trade/PUBLIC/PRETRXSQNS", oldBusiLog.getTrxSerno().substring(0, 3));
		
		super.setAccnoXmlToContext(context.getContext(), newObj);
		
		return newObj;
	}
	
	
	// Inserts the reversal row and points the original row's pre_serno at it in one transaction,
	// so neither change persists without the other.
	private void insertTrxDataToTable(BusiLogDtl oldBusiLog, BusiLogDtl newDetail) throws Exception {
		// Only a non-reversal row (revtranf "0") may be the original.
		if (!oldBusiLog.getRevtranf().equals("0")) {
			throw new Exception("参数传错了");
		}

		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = jdbcTemplate.getDataSource().getConnection();
			// Auto-commit is off so that the insert and the update commit or roll back together.
			conn.setAutoCommit(false);
	
			// 插入冲正流水
			super.insertBusiLogDetail(conn, newDetail);
			
			// 更新原流水
			String SQL = "UPDATE busi_log SET pre_serno=? WHERE workdate=? and cosp_serno=? AND Revtranf='0'";
			// The parameters bind the new cosp_serno as pre_serno and key on the original's work
			// date and cosp_serno, which links the two rows.
			ps = conn.prepareStatement(SQL);
			int k = 1;
			ps.setString(k++, newDetail.getCosp_serno());
			ps.setString(k++, oldBusiLog.getWorkDate());
			ps.setString(k++, oldBusiLog.getCosp_serno());
			ps.execute();
			
			DbUtil.commit(conn);
		} catch (Exception e) {
			// After the rollback the exception is rethrown, and execute turns it into errCode -1.
			DbUtil.rollback(conn);
			throw e;
		} finally {
			DbUtil.closeConnection(conn, ps);
		}
	}
	
	
	// Maps the gateway result to the output codes and to the reversal row's trxflag and message,
	// then persists them in one transaction.
	private void updateTrxResultToTable(IContext xmlObj, InputParameters opParms, 
			ApiInvokerExecuter.Result apiRet, BusiLogDtl oldBusiLog, BusiLogDtl newDetail) throws Exception {
		if (!oldBusiLog.getRevtranf().equals("0")) {
			throw new Exception("参数传错了");
		}

		// OK gives errCode "0" with hostRetCode "0". A failure that never reached the host gives
		// errCode "9". A failure that reached the host gives errCode "0" with the host's return
		// code. Any other result gives hostRetCode "-1".
		if (apiRet.isOk()) {
			pri_setErrCode(xmlObj, "0", "组件执行完成");
			pri_setHostErrCode(xmlObj, "0", apiRet.getMessage());
		} else if (apiRet.isFail()) {
			if (!apiRet.isSendToHostFlag()) {
				pri_setErrCode(xmlObj, "9", apiRet.getMessage());
			} else {
				pri_setErrCode(xmlObj, "0", "组件执行完成");
			}
			pri_setHostErrCode(xmlObj, apiRet.getRetCode(), apiRet.getMessage());
		} else {
			pri_setErrCode(xmlObj, "0", "组件执行完成");
			pri_setHostErrCode(xmlObj, "-1", apiRet.getMessage());
		}
		
		// 设置主机返回数据
		newDetail.setRetCode(apiRet.getRetCode());
		newDetail.setTransMsg(apiRet.getMessage());

		// OK gives "1" and unknown gives "7". Any other result gives "2", or "4" when IsToThird is
		// set, whether or not the request reached the host.
		if (apiRet.isOk()) {
			newDetail.setTrxFlag("1");	// 流水冲正标志
		} else if (apiRet.isUnknown()) {
			newDetail.setTrxFlag("7"); // 默认未知
			newDetail.setTransMsg("冲正失败" + apiRet.getMessage());
		} else if (!apiRet.isSendToHostFlag()) {
			if (!opParms.IsToThird) {
				newDetail.setTrxFlag("2");	// 流水冲正标志
				newDetail.setTransMsg("冲正失败" + apiRet.getMessage());
			} else {
				newDetail.setTrxFlag("4");
				newDetail.setTransMsg("冲正失败" + apiRet.getMessage());
			}
		} else {
			if (!opParms.IsToThird) {
				newDetail.setTrxFlag("2"); // 流水冲正标志
				newDetail.setTransMsg("冲正失败" + apiRet.getMessage());
			} else {
				newDetail.setTrxFlag("4");
				newDetail.setTransMsg("冲正失败" + apiRet.getMessage());
			}
		}
		
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = jdbcTemplate.getDataSource().getConnection();
			conn.setAutoCommit(false);

			// 更新冲正流水
			String SQL = "UPDATE busi_log SET retcode=?,transmsg=?,trxflag=? WHERE workdate=? AND cosp_serno=? AND revtranf='1'";
			// The reversal row is found by its own cosp_serno with revtranf '1', so the original
			// row is not touched by this statement.
			ps = conn.prepareStatement(SQL);
			int k = 1;
			ps.setString(k++, newDetail.getRetCode());
			ps.setString(k++, newDetail.getTransMsg());
			ps.setString(k++, newDetail.getTrxFlag());
			ps.setString(k++, newDetail.getWorkDate());
			ps.setString(k++, newDetail.getCosp_serno());
			ps.execute();
			
			// Only a successful reversal flags the original row as "1". queryHisBusi_log rejects
			// that flag, so a second reversal of the same row fails.
			if (apiRet.isOk()) {
				ps.close();
				// 冲正成功时，原流水交易标志置为已冲正
				SQL = "UPDATE busi_log SET trxflag='1' WHERE workdate=? AND cosp_serno=? AND revtranf='0'";
				ps = conn.prepareStatement(SQL);
				k = 1;
				ps.setString(k++, newDetail.getWorkDate());
				ps.setString(k++, newDetail.getPre_serno());
				ps.execute();
			}

			// 老应用同时更新原mastls流水信息
			if (!opParms.IsNewApp) {
				// The previous statement is closed before ps is reused, so only the last statement
				// is left for closeConnection.
				ps.close();
				String _flag210 = newDetail.getTrxFlag();
				String _msg150 = newDetail.getTransMsg();
				// The last 8 characters of the original's cosp_serno form the mast050 key. For an
				// 8-character serial this is the whole value.
				String _MAST050 = newDetail.getPre_serno().substring(newDetail.getPre_serno().length() - 8);
				// mastls gets "1" with a fixed message on success, "7" in place of "2", and any
				// other flag ("7" or "4") unchanged.
				if (_flag210.equals("1")) {
					_flag210 = "1";
					_msg150 = "冲正成功";
				} else if (_flag210.equals("2")) {
					_flag210 = "7";
				}
				SQL = "UPDATE mastls SET mast210=?,mast150=? WHERE mast040=?"
						+ " AND mast110=?"
						+ " AND mast050=?";
				k = 1;
				ps = conn.prepareStatement(SQL);
				ps.setString(k++, _flag210);
				ps.setString(k++, _msg150);
				ps.setString(k++, oldBusiLog.getTrxcode());
				ps.setString(k++, oldBusiLog.getWorkDate());
				ps.setString(k++, _MAST050);
				ps.execute();
			}
			
			// All busi_log and mastls updates commit together. Any failure rolls all of them back
			// and rethrows to execute.
			DbUtil.commit(conn);
		} catch (Exception e) {
			DbUtil.rollback(conn);
			throw e;
		} finally {
			DbUtil.closeConnection(conn,ps);
		}
	}
	

}
