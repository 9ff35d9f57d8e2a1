/*
 * Reverses an earlier business transaction and records the reversal in the busi_log journal.
 * execute runs four helpers in a fixed order: HrDataCheckAndQryBusiLog checks context values and
 * loads the original busi_log row; HrCancleBranchChannelLog runs a BranchChannelLogOpStep;
 * HrCancleInsertBusiLog writes the new reversal row; HrCancleDsrDeal sends the reversal through a
 * NewDsrOpStep. HrCancleUpdateBusiLog then stores the host outcome on both rows. State passes
 * between the helpers through one CancelDsr object and through context xml paths, so each helper
 * depends on the fields filled by the ones before it.
 */
package com.icbc.cospn.hrpub;

import com.icbc.cosp.hrpub.bean.CancelDsr;
import com.icbc.cosp.logging.LogManager;
import com.icbc.cosp.util.DateUtil;
import com.icbc.cospn.dsr.tc.cdsr.DsrXmlLoader;
import com.icbc.cospn.dsr.tc.opsteps.NewDsrOpStep;
import com.icbc.cospn.tc.opsteps.BranchChannelLogOpStep;
import com.icbc.cospn.util.DbUtil;
import com.icbc.cte.base.TranFailException;
import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.annotations.Input;
import com.icbc.ctp.core.annotations.Output;
import com.icbc.ctp.core.annotations.Reference;
import com.icbc.ctp.core.impl.InputParameter;
import com.icbc.ctp.core.impl.OperationStep;
import com.icbc.ctp.core.impl.OutputParameter;
import com.icbc.ctp.core.impl.ParameterType;
import com.icbc.ctp.jdbc.JDBCTemplate;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

/**
 * 冲正中间业务的冲正处理与更新业务流水信息
 * 
 */
@Input(name = { "IsNewApp", "citeDsr", "hostId", "areaId", "IsToThird" }, 
mustInput = { true, true, true, true, true },
description = { "1-新应用,0-老应用", "是否行内渠道第一次上主机", "上主机标识", "地区标识", "0-不发送第三方,1-发送第三方" })
@Output(name = { "errCode", "errMsg", "hostRetCode", "hostRetMsg" }, 
description = { "错误代码", "错误信息", "主机错误码", "主机错误信息" })
public class CancleDsrAndUpdJnlOpStep extends OperationStep {

	// Each helper that touches the database opens its own connection from this template's data
	// source and closes it in its own finally block, so no connection is held across the host
	// call.
	@Reference(name = "jdbcTemplate", defaultModuleId = "jdbcTemplate")
	private JDBCTemplate jdbcTemplate;

	// Lets the framework or a caller replace the injected template; execute and every helper read
	// the field as it stands when they run.
	public void setJdbcTemplate(JDBCTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	// Used only by HrCancleDsrDeal, which hands it to the NewDsrOpStep that builds and sends the
	// reversal message.
	@Reference(name = "dsrXmlLoader", defaultModuleId = "dsrXmlLoader")
	private DsrXmlLoader dsrXmlLoader;

	/**
	 * 设置动态交易配置文件业务逻辑处理类
	 */
	public void setDsrXmlLoader(DsrXmlLoader dsrXmlLoader) {
		// Replaces the injected loader; HrCancleDsrDeal reads the field at call time.
		this.dsrXmlLoader = dsrXmlLoader;
	}

	// execute reassigns this on every call, and every helper logs through it, so the helpers must
	// only run after execute has set it.
	private Log logger = null;

	// 原交易信息插入控制流水表sql
	private static String insertBusiLogSql = "insert into busi_log (ZONENO, BRNO, TELLERNO, APPCODE, TRXCODE, TERMNO,COSP_SERNO, TRXSERNO, EVENT_SERNO, PRE_SERNO, EX_SERNO, REVTRANF, CHANLTYPE, TRXTYPE, AMOUNT, AMOUNT1, AMOUNT2, DRACCNO, DRACCNAME, DRBANK, CRACCNO, CRACCNAME, CRBANK, AGENTNO, MERNO, SUMMARY, WORKDATE, WORKTIME, HOSTDATE, HOSTTIME, RETCODE, TRANSMSG, CORPUNITNO, CORPCUSTID, CORPCUSTNAME, CORPSERNO, CORPDATE, CORPTIME, CORPERRCODE, CORPERRMSG, TRXFLAG, NOTE0, NOTE1, NOTE2, NOTE3, NOTE4, NOTE5, NOTE6) values "
			+ "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

	// 原交易信息查询控制流水表sql
	// 新应用
	private static String SelectBusiLogSql_1 = "select ZONENO, BRNO, TELLERNO, APPCODE, TRXCODE, TERMNO,COSP_SERNO, TRXSERNO, EVENT_SERNO, PRE_SERNO, EX_SERNO, REVTRANF, CHANLTYPE, TRXTYPE, AMOUNT, AMOUNT1, AMOUNT2, DRACCNO, DRACCNAME, DRBANK, CRACCNO, CRACCNAME, CRBANK, AGENTNO, MERNO, SUMMARY, WORKDATE, WORKTIME, HOSTDATE, HOSTTIME, RETCODE, TRANSMSG, CORPUNITNO, CORPCUSTID, CORPCUSTNAME, CORPSERNO, CORPDATE, CORPTIME, CORPERRCODE, CORPERRMSG, TRXFLAG, NOTE0, NOTE1, NOTE2, NOTE3, NOTE4, NOTE5, NOTE6 from busi_log where appcode=? and trxcode=? and workdate=? and cosp_serno=?";
	// 老应用
	private static String SelectBusiLogSql_0 = "select ZONENO, BRNO, TELLERNO, APPCODE, TRXCODE, TERMNO,COSP_SERNO, TRXSERNO, EVENT_SERNO, PRE_SERNO, EX_SERNO, REVTRANF, CHANLTYPE, TRXTYPE, AMOUNT, AMOUNT1, AMOUNT2, DRACCNO, DRACCNAME, DRBANK, CRACCNO, CRACCNAME, CRBANK, AGENTNO, MERNO, SUMMARY, WORKDATE, WORKTIME, HOSTDATE, HOSTTIME, RETCODE, TRANSMSG, CORPUNITNO, CORPCUSTID, CORPCUSTNAME, CORPSERNO, CORPDATE, CORPTIME, CORPERRCODE, CORPERRMSG, TRXFLAG, NOTE0, NOTE1, NOTE2, NOTE3, NOTE4, NOTE5, NOTE6 from busi_log where appcode=? and trxcode=? and workdate=? and substr(cosp_serno,13,8)=?";
	// 传主机流水号,不管新老应用
	private static String SelectBusiLogSql = "select ZONENO, BRNO, TELLERNO, APPCODE, TRXCODE, TERMNO,COSP_SERNO, TRXSERNO, EVENT_SERNO, PRE_SERNO, EX_SERNO, REVTRANF, CHANLTYPE, TRXTYPE, AMOUNT, AMOUNT1, AMOUNT2, DRACCNO, DRACCNAME, DRBANK, CRACCNO, CRACCNAME, CRBANK, AGENTNO, MERNO, SUMMARY, WORKDATE, WORKTIME, HOSTDATE, HOSTTIME, RETCODE, TRANSMSG, CORPUNITNO, CORPCUSTID, CORPCUSTNAME, CORPSERNO, CORPDATE, CORPTIME, CORPERRCODE, CORPERRMSG, TRXFLAG, NOTE0, NOTE1, NOTE2, NOTE3, NOTE4, NOTE5, NOTE6 from busi_log where appcode=? and trxcode=? and workdate=? and trxserno=? and zoneno=? and brno=? and tellerno=? and trxflag in ('0','3','4','6','7')";

	// Returns 0 only when the platform return code and the host return code are both zero. It
	// returns -1 on any validation, database or host failure, and in every case it first fills
	// errCode and errMsg.
	@SuppressWarnings("unchecked")
	protected int execute(IContext context) throws TranFailException {
		// A fresh CancelDsr on each call holds every value the helpers share: the inputs, the
		// current serial numbers and the PRE* copies of the original row.
		CancelDsr cd = new CancelDsr();

		// Falls back to the framework log when no trade logger is available, so logger is never
		// left null before the helpers run.
		logger = LogManager.getTradeLogger();//com.icbc.cosp.logging.Log
		if (logger == null) logger = LogFactory.getCtpLog();//com.icbc.cte.logging.Log接口
		
		// 获取输入参数
		try {
			// A non-String input raises ClassCastException here and is reported as an input error.
			// A null input passes this step, but the trim calls below then throw, and the outer
			// catch turns that into the generic failure.
			cd.IsNewApp = (String) this.getInputValue(context, "IsNewApp");
			cd.citeDsr = (String) this.getInputValue(context, "citeDsr");
			cd.hostId = (String) this.getInputValue(context, "hostId");
			cd.areaId = (String) this.getInputValue(context, "areaId");
			cd.IsToThird = (String) this.getInputValue(context, "IsToThird");
		} catch (Exception e) {
			logger.error("->CancleDsrAndUpdJnlOpStep", "获取输入参数有误 ", e);
			// An errCode of -1 with empty host fields is the shape that every early failure in
			// execute reports.
			setOutputValue(context, "errCode", "-1");
			setOutputValue(context, "errMsg", "输入参数有误" + e.getMessage());
			setOutputValue(context, "hostRetCode", "");
			setOutputValue(context, "hostRetMsg", "");
			return -1;
		}

		// This catch also takes NumberFormatException from the parseInt calls below, for example
		// when the host step leaves RetCode or hostRetCode null or non-numeric.
		try {
			// 新旧应用标识只能是0或1
			if (!cd.IsNewApp.trim().equals("0") && !cd.IsNewApp.trim().equals("1")) {
				// Only the exact trimmed strings "0" and "1" are accepted; any other value, such
				// as "2" or "Y", stops the step before any lookup.
				logger.error("->CancleDsrAndUpdJnlOpStep", "获取输入有误，新旧应用标识值只能是0或者1");
				setOutputValue(context, "errCode", "-1");
				setOutputValue(context, "errMsg", "获取输入有误，新旧应用标识值只能是0或者1");
				setOutputValue(context, "hostRetCode", "");
				setOutputValue(context, "hostRetMsg", "");
				return -1;
			}
			
			// 去第三方标识只能是0或1
			if (!cd.IsToThird.trim().equals("0") && !cd.IsToThird.trim().equals("1")) {
				logger.error("->CancleDsrAndUpdJnlOpStep", "获取输入有误，去第三方标识值只能是0或者1");
				setOutputValue(context, "errCode", "-1");
				setOutputValue(context, "errMsg", "获取输入有误，去第三方标识值只能是0或者1");
				setOutputValue(context, "hostRetCode", "");
				setOutputValue(context, "hostRetMsg", "");
				return -1;
			}

			// 检查输入数据并查询原流水信息------Start
			logger.error("->CancleDsrAndUpdJnlOpStep", "========上下文数据检查并查询原流水信息开始========");
			// On failure the helper has already set errCode and errMsg, so only the host fields
			// are cleared here.
			if (!HrDataCheckAndQryBusiLog(context, cd)) {
				setOutputValue(context, "hostRetCode", "");
				setOutputValue(context, "hostRetMsg", "");
				return -1;
			}
			logger.error("->CancleDsrAndUpdJnlOpStep", "========上下文数据检查结束========");

			logger.error("->CancleDsrAndUpdJnlOpStep", "========登记分行渠道要素开始========");
			// Depends on the lookup having run: that call wrote ZONENO, BRNO, TELLERNO, TRXCODE
			// and related paths into the context, and the channel step runs against that context.
			if (!HrCancleBranchChannelLog(jdbcTemplate, context, cd)) {
				setOutputValue(context, "hostRetCode", "");
				setOutputValue(context, "hostRetMsg", "");
				return -1;
			}
			logger.error("->CancleDsrAndUpdJnlOpStep", "========登记分行渠道要素结束========");

			// The reversal row is written before the host call, with flag "7" and blank return
			// fields. A row therefore exists even if the host call throws, and the original row
			// already points to it through pre_serno.
			logger.error("->CancleDsrAndUpdJnlOpStep", "========插入流水开始========");
			// 插入流水信息
			if (!HrCancleInsertBusiLog(jdbcTemplate, context, cd)) {
				setOutputValue(context, "hostRetCode", "");
				setOutputValue(context, "hostRetMsg", "");
				return -1;
			}
			logger.error("->CancleDsrAndUpdJnlOpStep", "========插入流水结束========");

			logger.error("->CancleDsrAndUpdJnlOpStep", "========上主机开始========");
			// Returns nothing; its results reach this method only through the four xml:Public
			// paths that its output map targets.
			HrCancleDsrDeal(jdbcTemplate, dsrXmlLoader, context, cd);
			String retcode = (String) context.getValueAt("xml:Public/RetCode");
			String retmsg = (String) context.getValueAt("xml:Public/RetMsg");
			String rethostcode = (String) context.getValueAt("xml:Public/hostRetCode");
			String rethostmsg = (String) context.getValueAt("xml:Public/hostRetMsg");
			// The raw codes from the host step are passed on unchanged, whatever the mapping below
			// decides for the journal.
			setOutputValue(context, "errCode", retcode);
			setOutputValue(context, "errMsg", retmsg);
			setOutputValue(context, "hostRetCode", rethostcode);
			setOutputValue(context, "hostRetMsg", rethostmsg);

			// Maps the two codes to the stored return code and flag. Both codes zero store flag
			// "1". A platform code other than zero stores flag "7". A negative host code stores
			// "7". A positive host code stores "2" when IsToThird is "0" and "4" when it is "1".
			// For example, RetCode "0", hostRetCode "12" and IsToThird "1" store code "12" and
			// flag "4".
			if ((Integer.parseInt(retcode) == 0) && (Integer.parseInt(rethostcode) == 0)) {
				// On success the host message, not the platform message, becomes the stored
				// transmsg.
				cd.PRERETCODE = retcode;
				cd.PRETRXFLAG = "1";
				cd.PRETRANSMSG = rethostmsg;
			} else if (Integer.parseInt(retcode) != 0) {
				cd.PRERETCODE = retcode;
				cd.PRETRXFLAG = "7";
				cd.PRETRANSMSG = "冲正失败" + retmsg;
			} else {
				// The stored return code is the host code, so a negative or positive host code
				// keeps HrCancleUpdateBusiLog from marking the original row as reversed.
				if (Integer.parseInt(rethostcode) < 0) {
					cd.PRERETCODE = rethostcode;
					cd.PRETRXFLAG = "7";
					cd.PRETRANSMSG = "冲正失败" + rethostmsg;
				} else {
					cd.PRERETCODE = rethostcode;
					if (cd.IsToThird.trim().equals("0")) {
						cd.PRETRXFLAG = "2";
						cd.PRETRANSMSG = "冲正失败" + rethostmsg;
					} else {
						cd.PRETRXFLAG = "4";
						cd.PRETRANSMSG = "冲正失败" + rethostmsg;
					}
				}
			}
			logger.error("->CancleDsrAndUpdJnlOpStep", "========上主机结束========");

			// 插入主机返回信息
			logger.error("->CancleDsrAndUpdJnlOpStep", "========主机返回更新流水开始========");
			// If the update fails, errCode and errMsg are overwritten with the database error, but
			// the host outputs set above are kept.
			if (!HrCancleUpdateBusiLog(jdbcTemplate, context, cd)) {
				return -1;
			}
			logger.error("->CancleDsrAndUpdJnlOpStep", "========主机返回更新流水结束========");
			// The journal has already been updated at this point, yet a non-zero platform or host
			// code still makes the step report failure.
			if ((Integer.parseInt(retcode) != 0) || (Integer.parseInt(rethostcode) != 0)) {
				return -1;
			}
		} catch (Exception e) {
			logger.error("->CancleDsrAndUpdJnlOpStep", "执行CancleDsrAndUpdJnlOpStep异常", e);
			setOutputValue(context, "errCode", "-1");
			setOutputValue(context, "errMsg", "执行CancleDsrAndUpdJnlOpStep异常" + e.getMessage());
			setOutputValue(context, "hostRetCode", "");
			setOutputValue(context, "hostRetMsg", "");
			return -1;
		}
		logger.error("->CancleDsrAndUpdJnlOpStep", "组件执行成功");
		return 0;

	}

	// Checks the context, normalises several values, loads the original busi_log row into cd and
	// rewrites context fields for the reversal message. It returns false after setting errCode and
	// errMsg. A non-numeric TRXTYPE throws out of this method, and execute's catch handles it.
	@SuppressWarnings("unchecked")
	private boolean HrDataCheckAndQryBusiLog(IContext context,
			CancelDsr cd) throws Exception {

		// 检查上下文数据------Start
		String ZONENO;
		String BRNO;
		String TELLERNO;
		String APPCODE;
		String TRXTYPE;
		String AMOUNT;
		String DRACCNO;
		String PRE_TRXCODE;
		
		// The zone number is required, and it also fills xml:Channel/Zoneno when the channel value
		// is missing or blank.
		ZONENO = (String) context.getValueAt("xml:Trade/PUBLIC/ZONENO");// 区域号
		if ((ZONENO == null) || (ZONENO.trim().equals(""))) {
			logger.error("->CancleDsrAndUpdJnlOpStep", "上下文中xmlPath[xml:Trade/PUBLIC/ZONENO]未赋值");
			setOutputValue(context, "errCode", "-1");
			setOutputValue(context, "errMsg", "上下文中xmlPath[xml:Trade/PUBLIC/ZONENO]未赋值");
			return false;
		} else {
			//渠道区域号待用
			String zoneno1 = (String) context.getValueAt("xml:Channel/Zoneno");// 渠道区号
			if ((zoneno1 == null || zoneno1.trim().equals(""))) {
				context.setValueAt("xml:Channel/Zoneno", ZONENO);
			}
		}

		// The branch and teller checked here are also used in the host serial number query.
		BRNO = (String) context.getValueAt("xml:Trade/PUBLIC/BRNO");// 网点号
		if ((BRNO == null) || (BRNO.trim().equals(""))) {
			logger.error("->CancleDsrAndUpdJnlOpStep", "上下文中xmlPath[xml:Trade/PUBLIC/BRNO]未赋值");
			setOutputValue(context, "errCode", "-1");
			setOutputValue(context, "errMsg", "上下文中xmlPath[xml:Trade/PUBLIC/BRNO]未赋值");
			return false;
		}

		TELLERNO = (String) context.getValueAt("xml:Trade/PUBLIC/TELLERNO");// 柜员号
		if ((TELLERNO == null) || (TELLERNO.trim().equals(""))) {
			logger.error("->CancleDsrAndUpdJnlOpStep", "上下文中xmlPath[xml:Trade/PUBLIC/TELLERNO]未赋值");
			setOutputValue(context, "errCode", "-1");
			setOutputValue(context, "errMsg", "上下文中xmlPath[xml:Trade/PUBLIC/TELLERNO]未赋值");
			return false;
		}

		// The application code is copied into Trade/PUBLIC and used as the first key of the
		// original-row query.
		APPCODE = (String) context.getValueAt("xml:Channel/AppCode");// 应用系统标识
		if ((APPCODE == null) || (APPCODE.trim().equals(""))) {
			logger.error("->CancleDsrAndUpdJnlOpStep", "上下文中xmlPath[xml:Channel/AppCode]未赋值");
			setOutputValue(context, "errCode", "-1");
			setOutputValue(context, "errMsg", "上下文中xmlPath[xml:Channel/AppCode]未赋值");
			return false;
		} else {
			context.setValueAt("xml:Trade/PUBLIC/APPCODE", APPCODE);// 应用系统标识
		}
		
		// cd.TRXCODE keeps the current transaction code for the new busi_log row, even though the
		// context TRXCODE is later overwritten with the original's code.
		cd.TRXCODE = (String) context.getValueAt("xml:Channel/TrxCode");//当前交易码
		if ((cd.TRXCODE == null) || (cd.TRXCODE.trim().equals(""))) {
			logger.error("->CancleDsrAndUpdJnlOpStep", "上下文中xmlPath[xml:Channel/TrxCode]未赋值");
			setOutputValue(context, "errCode", "-1");
			setOutputValue(context, "errMsg", "上下文中xmlPath[xml:Channel/TrxCode]未赋值");
			return false;
		} else {
			context.setValueAt("xml:Trade/PUBLIC/TRXCODE", cd.TRXCODE);// 当前交易码
		}

		// The original transaction code is used only as a query key.
		PRE_TRXCODE = (String) context.getValueAt("xml:Trade/PUBLIC/PRE_TRXCODE");// 原交易码
		if ((PRE_TRXCODE == null) || (PRE_TRXCODE.trim().equals(""))) {
			logger.error("->CancleDsrAndUpdJnlOpStep", "上下文中xmlPath[xml:Trade/PUBLIC/PRE_TRXCODE]未赋值，原交易码不可空");
			setOutputValue(context, "errCode", "-1");
			setOutputValue(context, "errMsg", "上下文中xmlPath[xml:Trade/PUBLIC/PRE_TRXCODE]未赋值，原交易码不可空");
			return false;
		}
		
		// 传主机流水号优先
		cd.PRE_TRXSERNO = (String) context.getValueAt("xml:Trade/PUBLIC/PRE_TRXSERNO");// 原主机流水号
		// A host serial number takes priority; when it is present, PRE_COSP_SERNO is not read and
		// the host-serial query is used.
		if (cd.PRE_TRXSERNO == null || cd.PRE_TRXSERNO.trim().equals("")) {
			cd.PRE_COSP_SERNO = (String) context.getValueAt("xml:Trade/PUBLIC/PRE_COSP_SERNO");// 原冲正平台流水号
			if (cd.PRE_COSP_SERNO == null || cd.PRE_COSP_SERNO.trim().equals("")) {
				logger.error("->CancleDsrAndUpdJnlOpStep", "可用主机流水号或者平台流水号进行冲正，但上下文中 原冲正平台流水号xmlPath[xml:Trade/PUBLIC/PRE_COSP_SERNO]或者[xml:Trade/PUBLIC/PRE_TRXSERNO]都未赋值,其中平台流水号旧应用8位,新应用20位，主机流水号8位");
				setOutputValue(context, "errCode", "-1");
				setOutputValue(context, "errMsg", "可用主机流水号或者平台流水号进行冲正，但上下文中 原冲正平台流水号xmlPath[xml:Trade/PUBLIC/PRE_COSP_SERNO]或者[xml:Trade/PUBLIC/PRE_TRXSERNO]都未赋值,其中平台流水号旧应用8位,新应用20位，主机流水号8位");
				return false;
			} 
			else {
				//新老系统平台流水号长度判断
				if (cd.IsNewApp.trim().equals("0")) {
					// An old application needs exactly 8 characters after trimming, because its
					// query compares against substr(cosp_serno,13,8). A new application needs 20
					// characters, because it matches the whole cosp_serno.
					if (cd.PRE_COSP_SERNO.trim().length() != 8) {
						logger.error("->CancleDsrAndUpdJnlOpStep", "上下文中 旧应用原冲正平台流水号为8位，" + "xmlPath[xml:Trade/PUBLIC/PRE_COSP_SERNO]=["
								+ cd.PRE_COSP_SERNO + "]");
						setOutputValue(context, "errCode", "-1");
						setOutputValue(
								context,
								"errMsg",
								"上下文中 旧应用原冲正平台流水号为8位，" + "xmlPath[xml:Trade/PUBLIC/PRE_COSP_SERNO]=["+ cd.PRE_COSP_SERNO + "]");
						return false;
					}
				} else {
					if (cd.PRE_COSP_SERNO.trim().length() != 20) {
						logger.error("->CancleDsrAndUpdJnlOpStep", "上下文中 新应用原冲正平台流水号为20位，" + "xmlPath[xml:Trade/PUBLIC/PRE_COSP_SERNO]=["
										+ cd.PRE_COSP_SERNO + "]");
						setOutputValue(context, "errCode", "-1");
						setOutputValue(
								context,
								"errMsg",
								"上下文中 新应用原冲正平台流水号为20位，" + "xmlPath[xml:Trade/PUBLIC/PRE_COSP_SERNO]=["+ cd.PRE_COSP_SERNO + "]");
						return false;
					}
				}
			}
		}

		// The current platform serial number becomes the key of the new reversal row.
		cd.COSP_SERNO = (String) context.getValueAt("xml:Channel/CospSerno");// 平台流水号
		if ((cd.COSP_SERNO == null) || (cd.COSP_SERNO.trim().equals(""))) {
			logger.error("->CancleDsrAndUpdJnlOpStep", "上下文中xmlPath[xml:Channel/CospSerno]未赋值");
			setOutputValue(context, "errCode", "-1");
			setOutputValue(context, "errMsg", "上下文中xmlPath[xml:Channel/CospSerno]未赋值");
			return false;
		} else {
			context.setValueAt("xml:Trade/PUBLIC/COSP_SERNO", cd.COSP_SERNO);// 平台流水号
		}

		// 主机需要的手工送会计信息------主机流水号
		cd.TRXSERNO = (String) context.getValueAt("xml:Trade/PUBLIC/TRXSERNO");// 主机流水号
		// When no host serial number is given, it is built as TRXSQNS followed by TRXSQNB if both
		// are present, otherwise as the last 8 characters of COSP_SERNO. For example, a COSP_SERNO
		// ending in "12345678" gives "12345678". A COSP_SERNO shorter than 8 characters makes
		// substring throw.
		if (cd.TRXSERNO == null || cd.TRXSERNO.trim().equals("")) {
			String TRXSQNB = (String) context.getValueAt("xml:Trade/PUBLIC/TRXSQNB");// 交易序列号
			String TRXSQNS = (String) context.getValueAt("xml:Trade/PUBLIC/TRXSQNS");// 交易序列号标识
			// 未传主机流水号时由交易序列号拼出，否则取平台流水号后8位
			if ((TRXSQNB != null && !TRXSQNB.trim().equals("")) && (TRXSQNS != null && !TRXSQNS.trim().equals(""))) {
				cd.TRXSERNO = TRXSQNS + TRXSQNB;
			} else {
				cd.TRXSERNO = cd.COSP_SERNO.substring(cd.COSP_SERNO.length() - 8, cd.COSP_SERNO.length());
			}
			context.setValueAt("xml:Trade/PUBLIC/TRXSERNO", cd.TRXSERNO);// 主机流水号
		}
		// The reversal flag "1" goes into the REVTRANF column of the new row and into both context
		// paths.
		cd.PREREVTRANF = "1";// 冲正标志1:冲正
		context.setValueAt("xml:Trade/PUBLIC/REVTRANF", cd.PREREVTRANF);// 冲正标志
		context.setValueAt("xml:Channel/TRADE_TYPE", cd.PREREVTRANF);

		TRXTYPE = (String) context.getValueAt("xml:Trade/PUBLIC/TRXTYPE");// 交易类型
		if ((TRXTYPE == null) || (TRXTYPE.trim().equals(""))) {
			logger.error("->CancleDsrAndUpdJnlOpStep", "上下文中交易类型xmlPath[xml:Trade/PUBLIC/TRXTYPE]未赋值");
			setOutputValue(context, "errCode", "-1");
			setOutputValue(context, "errMsg", "上下文中交易类型xmlPath[xml:Trade/PUBLIC/TRXTYPE]未赋值");
			return false;
		} else {
			// The type must parse to a value from 0 to 5; a non-numeric value throws
			// NumberFormatException rather than returning false.
			if ((Integer.parseInt(TRXTYPE.trim()) < 0)
					|| Integer.parseInt(TRXTYPE.trim()) > 5) {
				logger.error("->CancleDsrAndUpdJnlOpStep", "无此交易类型" + "xmlPath[xml:Trade/PUBLIC/TRXTYPE]=["
								+ TRXTYPE + "]");
				setOutputValue(context, "errCode", "-1");
				setOutputValue(context, "errMsg", "无此交易类型" + "xmlPath[xml:Trade/PUBLIC/TRXTYPE]=["+ TRXTYPE + "]");
				return false;
			}
		}

		// Only its presence is checked; the amount sent to the host is replaced by the original
		// row's amount further down.
		AMOUNT = (String) context.getValueAt("xml:Trade/PUBLIC/AMOUNT");// 交易金额
		if ((AMOUNT == null) || (AMOUNT.trim().equals(""))) {
			logger.error("->CancleDsrAndUpdJnlOpStep", "上下文中交易金额xmlPath[xml:Trade/PUBLIC/AMOUNT]未赋值");
			setOutputValue(context, "errCode", "-1");
			setOutputValue(context, "errMsg", "上下文中交易金额xmlPath[xml:Trade/PUBLIC/AMOUNT]未赋值");
			return false;
		}

		DRACCNO = (String) context.getValueAt("xml:Trade/PUBLIC/DRACCNO");// 借方账号
		// Only type 1 requires a debit account; for other types a missing one is normalised to an
		// empty string in the context.
		if (TRXTYPE.trim().equals("1")) {
			if ((DRACCNO == null) || (DRACCNO.trim().equals(""))) {
				logger.error("->CancleDsrAndUpdJnlOpStep", "上下文中 xmlPath[xml:Trade/PUBLIC/DRACCNO]未赋值,交易类型为转账，借方账号不可空");
				setOutputValue(context, "errCode", "-1");
				setOutputValue(context, "errMsg", "上下文中 xmlPath[xml:Trade/PUBLIC/DRACCNO]未赋值,交易类型为转账，借方账号不可空");
				return false;
			}
		} else {
			if ((DRACCNO == null) || (DRACCNO.trim().equals(""))) {
				DRACCNO = "";
				context.setValueAt("xml:Trade/PUBLIC/DRACCNO", DRACCNO);
			}
		}

		// 取原交易信息
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		int count = 0;
		
		// An 8-character date is read as yyyyMMdd and a 10-character date as yyyy-MM-dd.
		// Afterwards PREWORKDATE8 holds the compact form and WORKDATE the dashed one. The length
		// test uses the untrimmed value, while the emptiness test trims.
		cd.PREWORKDATE8 = (String) context.getValueAt("xml:Trade/PUBLIC/WORKDATE");// 工作日期
		if (cd.PREWORKDATE8 != null && !cd.PREWORKDATE8.trim().equals("")) {
			String length = String.valueOf(cd.PREWORKDATE8.length());
			if (length.equals("8")) {
				try {
					cd.WORKDATE = DateUtil.format(cd.PREWORKDATE8, "yyyyMMdd", "yyyy-MM-dd");
				} catch (Exception e) {
					logger.error("->CancleDsrAndUpdJnlOpStep", "上下文中xmlPath[xml:Trade/PUBLIC/WORKDATE]=["
									+ cd.PREWORKDATE8 + "],格式必须为yyyyMMdd或者yyyy-MM-dd", e);
					setOutputValue(context, "errCode", "-1");
					setOutputValue(
							context,
							"errMsg",
							"上下文中xmlPath[xml:Trade/PUBLIC/WORKDATE]=["
									+ cd.PREWORKDATE8 + "],格式必须为yyyyMMdd或者yyyy-MM-dd"
									+ e.getMessage());
					return false;
				}
				// 格式化原工作日期以后要用
				context.setValueAt("xml:Trade/PUBLIC/WORKDATE", cd.WORKDATE);
			} else {
				if (length.equals("10")) {
					try {
						cd.WORKDATE = cd.PREWORKDATE8;
						cd.PREWORKDATE8 = DateUtil.format(cd.WORKDATE, "yyyy-MM-dd", "yyyyMMdd");
					} catch (Exception e) {
						logger.error("->CancleDsrAndUpdJnlOpStep", "上下文中xmlPath[xml:Trade/PUBLIC/WORKDATE]=["
										+ cd.WORKDATE + "],格式必须为yyyyMMdd或者yyyy-MM-dd", e);
						setOutputValue(context, "errCode", "-1");
						setOutputValue(context, "errMsg", "上下文中xmlPath[xml:Trade/PUBLIC/WORKDATE]=["+ cd.WORKDATE + "],格式必须为yyyyMMdd或者yyyy-MM-dd"
										+ e.getMessage());
						return false;
					}
				} else {
					logger.error("->CancleDsrAndUpdJnlOpStep", "上下文中xmlPath[xml:Trade/PUBLIC/WORKDATE]=["
									+ cd.PREWORKDATE8 + "],格式必须为yyyyMMdd或者yyyy-MM-dd");
					setOutputValue(context, "errCode", "-1");
					setOutputValue(context, "errMsg", "上下文中xmlPath[xml:Trade/PUBLIC/WORKDATE]=["+ cd.PREWORKDATE8 + "],格式必须为yyyyMMdd或者yyyy-MM-dd");
					return false;
				}
			}
		} else {
			// With no date given, both forms come from the current date and the dashed form is
			// written to the context.
			cd.PREWORKDATE8 = DateUtil.format("yyyyMMdd");// 默认取当前日期
			cd.WORKDATE = DateUtil.format("yyyy-MM-dd");// 默认取当前日期
			// 未传的工作日期和工作时间，需要赋默认值
			context.setValueAt("xml:Trade/PUBLIC/WORKDATE", cd.WORKDATE);// 工作日期
		}

		cd.PREWORKTIME = (String) context.getValueAt("xml:Trade/PUBLIC/WORKTIME");// 工作时间
		if (cd.PREWORKTIME != null && !cd.PREWORKTIME.trim().equals("")) {
			// Only the length is checked here; six characters that are not a time still pass.
			if (cd.PREWORKTIME.length() != 6) {
				logger.error("->CancleDsrAndUpdJnlOpStep", "上下文中xmlPath[xml:Trade/PUBLIC/WORKTIME]=[" + cd.PREWORKTIME
								+ "],格式必须为HHmmss");
				setOutputValue(context, "errCode", "-1");
				setOutputValue(context, "errMsg", "上下文中xmlPath[xml:Trade/PUBLIC/WORKTIME]=["+ cd.PREWORKTIME + "],格式必须为HHmmss");
				return false;
			}
		} else {
			cd.PREWORKTIME = DateUtil.format("HHmmss");// 默认取当前时间
			context.setValueAt("xml:Trade/PUBLIC/WORKTIME", cd.PREWORKTIME);
		}

		// Host date and time start as the work date and time. The single-space return code and
		// message are placeholders in the inserted row until HrCancleUpdateBusiLog writes the host
		// reply.
		cd.PREHOSTDATE = cd.WORKDATE;
		cd.PREHOSTTIME = cd.PREWORKTIME;
		cd.PRERETCODE = " ";
		cd.PRETRANSMSG = " ";
		try {
			//原交易信息
			conn = jdbcTemplate.getDataSource().getConnection();
			// The host-serial query also filters on zone, branch, teller and trxflag in
			// ('0','3','4','6','7'). The platform-serial queries have no flag filter, so
			// already-reversed rows are caught by the flag checks below.
			if (cd.PRE_TRXSERNO != null && !cd.PRE_TRXSERNO.trim().equals("")) {
				ps = conn.prepareStatement(SelectBusiLogSql);
				ps.setString(1, APPCODE.trim());
				ps.setString(2, PRE_TRXCODE.trim());
				ps.setString(3, cd.PREWORKDATE8.trim());
				ps.setString(4, cd.PRE_TRXSERNO.trim());
				ps.setString(5, ZONENO.trim());
				ps.setString(6, BRNO.trim());
				ps.setString(7, TELLERNO.trim());
			} else {
				if (cd.IsNewApp.trim().equals("0")) {
					ps = conn.prepareStatement(SelectBusiLogSql_0);
				} else {
					ps = conn.prepareStatement(SelectBusiLogSql_1);
				}
				ps.setString(1, APPCODE.trim());
				ps.setString(2, PRE_TRXCODE.trim());
				ps.setString(3, cd.PREWORKDATE8.trim());
				ps.setString(4, cd.PRE_COSP_SERNO.trim());
			}
			rs = ps.executeQuery();

			// Only the first matching row is read, so count is at most 1. The getString indexes
			// follow the SELECT column order; for example, 7 is COSP_SERNO, 14 is TRXTYPE and 41
			// is TRXFLAG.
			if (rs.next()) {
				cd.PREZONENO = rs.getString(1);
				cd.PREBRNO = rs.getString(2);
				cd.PRETELLERNO = rs.getString(3);
				cd.PREAPPCODE = rs.getString(4);
				cd.PRETRXCODE = rs.getString(5);
				cd.PRECOSP_SERNO = rs.getString(7);
				cd.PRETRXSERNO = rs.getString(8);
				// The new row's PRE_SERNO is the original's platform serial number, which links
				// the reversal back to the original.
				cd.PREPRE_SERNO = cd.PRECOSP_SERNO;
				cd.PREEX_SERNO = rs.getString(11);
				cd.PRETRXTYPE = rs.getString(14);
				cd.PREAMOUNT = rs.getString(15);
				cd.PREAMOUNT1 = rs.getString(16);
				cd.PREAMOUNT2 = rs.getString(17);
				cd.PREDRACCNO = rs.getString(18);
				cd.PREDRACCNAME = rs.getString(19);
				cd.PREDRBANK = rs.getString(20);
				cd.PRECRACCNO = rs.getString(21);
				cd.PRECRACCNAME = rs.getString(22);
				cd.PRECRBANK = rs.getString(23);
				cd.PREAGENTNO = rs.getString(24);
				cd.PREMERNO = rs.getString(25);
				cd.PRESUMMARY = rs.getString(26);
				cd.PRECORPUNITNO = rs.getString(33);
				cd.PRECORPCUSTID = rs.getString(34);
				cd.PRECORPCUSTNAME = rs.getString(35);
				cd.PRECORPSERNO = rs.getString(36);
				cd.PRECORPDATE = rs.getString(37);
				cd.PRECORPTIME = rs.getString(38);
				cd.PRECORPERRCODE = rs.getString(39);
				cd.PRECORPERRMSG = rs.getString(40);
				cd.PRETRXFLAG = rs.getString(41);
				cd.PRENOTE0 = rs.getString(42);
				cd.PRENOTE1 = rs.getString(43);
				cd.PRENOTE2 = rs.getString(44);
				cd.PRENOTE3 = rs.getString(45);
				cd.PRENOTE4 = rs.getString(46);
				cd.PRENOTE5 = rs.getString(47);
				cd.PRENOTE6 = rs.getString(48);
				++count;
			}

			// With no match, errCode and errMsg name every key that was used, so the caller can
			// see which lookup failed.
			if (count == 0) {
				if (cd.PRE_TRXSERNO != null && !cd.PRE_TRXSERNO.trim().equals("")) {
					logger.error("->CancleDsrAndUpdJnlOpStep", "原流水不存在或已经冲正，请检查输入的原冲正流水号是否正确,应用代码["
									+ APPCODE + "],原交易代码[" + PRE_TRXCODE + "],原交易日期["
									+ cd.PREWORKDATE8 + "],原冲正主机流水号[" + cd.PRE_TRXSERNO
									+ "],区域号[" + ZONENO + "],网点号[" + BRNO + "],柜员号["
									+ TELLERNO + "],流水状态['0','3','4','6','7']");
					setOutputValue(context, "errCode", "-1");
					setOutputValue(context, "errMsg", "原流水不存在或已经冲正，请检查输入的原冲正流水号是否正确,应用代码[" + APPCODE
							+ "],原交易代码[" + PRE_TRXCODE + "],原交易日期["
							+ cd.PREWORKDATE8 + "],原冲正主机流水号[" + cd.PRE_TRXSERNO
							+ "],区域号[" + ZONENO + "],网点号[" + BRNO + "],柜员号["
							+ TELLERNO + "],流水状态['0','3','4','6','7']");
				} else {
					logger.error("->CancleDsrAndUpdJnlOpStep", "原流水不存在或已经冲正，请检查输入的原冲正流水号是否正确,应用代码["
									+ APPCODE + "],原交易代码[" + PRE_TRXCODE + "],原交易日期["
									+ cd.PREWORKDATE8 + "],原冲正流水号["
									+ cd.PRE_COSP_SERNO + "]");
					setOutputValue(context, "errCode", "-1");
					setOutputValue(context, "errMsg", "原流水不存在或已经冲正，请检查输入的原冲正流水号是否正确,应用代码[" + APPCODE
							+ "],原交易代码[" + PRE_TRXCODE + "],原交易日期["
							+ cd.PREWORKDATE8 + "],原冲正流水号["
							+ cd.PRE_COSP_SERNO + "]");
				}
				setOutputValue(context, "hostRetCode", "");
				setOutputValue(context, "hostRetMsg", "");
				return false;
			}

			// Flags "1" and "5" mean the original was already reversed, and "2" means there is
			// nothing to reverse. A null flag throws here, and the catch below reports it as a
			// query failure.
			if (cd.PRETRXFLAG.equals("1") || cd.PRETRXFLAG.equals("5")) {
				logger.error("->CancleDsrAndUpdJnlOpStep", "原流水已经冲正");
				setOutputValue(context, "errCode", "-1");
				setOutputValue(context, "errMsg", "原流水已经冲正");
				setOutputValue(context, "hostRetCode", "");
				setOutputValue(context, "hostRetMsg", "");
				return false;
			}

			if (cd.PRETRXFLAG.equals("2")) {
				logger.error("->CancleDsrAndUpdJnlOpStep", "原流水记账失败，无需冲正");
				setOutputValue(context, "errCode", "-1");
				setOutputValue(context, "errMsg", "原流水记账失败，无需冲正");
				setOutputValue(context, "hostRetCode", "");
				setOutputValue(context, "hostRetMsg", "");
				return false;
			}

			// From here PRETRXFLAG is the new row's flag "7", no longer the original's. MAST050,
			// the last 8 characters of the original platform serial, is the mastls key used for
			// old applications.
			cd.PRETRXFLAG = "7";// 冲正流水
			cd.MAST050 = cd.PRECOSP_SERNO.substring(cd.PRECOSP_SERNO.length() - 8, cd.PRECOSP_SERNO.length());
			// The context now carries the original's branch, teller, transaction code and amount,
			// so the reversal message describes the original transaction.
			context.setValueAt("xml:Channel/OCospSerno", cd.PRECOSP_SERNO);
			context.setValueAt("xml:Trade/PUBLIC/ZONENO", cd.PREZONENO);
			context.setValueAt("xml:Trade/PUBLIC/BRNO", cd.PREBRNO);
			context.setValueAt("xml:Trade/PUBLIC/TELLERNO", cd.PRETELLERNO);
			context.setValueAt("xml:Trade/PUBLIC/TRXCODE", cd.PRETRXCODE);
			context.setValueAt("xml:Trade/PUBLIC/AMOUNT", cd.PREAMOUNT);
			// This branch uses the TRXTYPE from the context, while HrCancleDsrDeal chooses the
			// message from PRETRXTYPE read from the row.
			if (TRXTYPE.equals("0") || TRXTYPE.equals("5")) {
				// A Pantype of "0" sends the first 17 characters as the account. Pantypes "1" to
				// "3" send the full number. Any other Pantype leaves the context CRACCNO
				// unchanged.
				Map<String, String> acctype = HrCospPub.get_acctype(cd.PRECRACCNO);

				if ("0".equals(acctype.get("Pantype"))) {
					context.setValueAt("xml:Trade/PUBLIC/CRACCNO",
							cd.PRECRACCNO.substring(0, 17));
				} else if ("1".equals(acctype.get("Pantype"))
						|| "2".equals(acctype.get("Pantype"))
						|| "3".equals(acctype.get("Pantype"))) {
					context.setValueAt("xml:Trade/PUBLIC/CRACCNO",cd.PRECRACCNO);
				}
				
				context.setValueAt("xml:Trade/PUBLIC/PRETRXSQNB",cd.PRETRXSERNO);
				context.setValueAt("xml:Trade/PUBLIC/PRETELNO",cd.PRETELLERNO);
				context.setValueAt("xml:Trade/PUBLIC/SUMMARY",cd.PRESUMMARY);
			} else if (TRXTYPE.equals("1")) {
				// For transfers, the debit and credit numbers are each routed either to the
				// account field, cut to 17 characters, or to the card field, and the unused field
				// is set to an empty string.
				Map<String, String> dracctype = HrCospPub.get_acctype(cd.PREDRACCNO);
				if ("0".equals(dracctype.get("Pantype"))) 
				{
					context.setValueAt("xml:Trade/PUBLIC/DRACCNO",cd.PREDRACCNO.substring(0, 17));
					context.setValueAt("xml:Trade/PUBLIC/DRCARDNO", "");
				} else if ("1".equals(dracctype.get("Pantype"))|| "2".equals(dracctype.get("Pantype"))|| "3".equals(dracctype.get("Pantype"))) 
				{
					context.setValueAt("xml:Trade/PUBLIC/DRACCNO", "");
					context.setValueAt("xml:Trade/PUBLIC/DRCARDNO", cd.PREDRACCNO);
				}
				Map<String, String> cracctype = HrCospPub.get_acctype(cd.PRECRACCNO);
				if ("0".equals(cracctype.get("Pantype"))) 
				{
					context.setValueAt("xml:Trade/PUBLIC/CRACCNO",cd.PRECRACCNO.substring(0, 17));
					context.setValueAt("xml:Trade/PUBLIC/CRCARDNO", "");
				} else if ("1".equals(cracctype.get("Pantype"))|| "2".equals(cracctype.get("Pantype"))|| "3".equals(cracctype.get("Pantype"))) 
				{
					context.setValueAt("xml:Trade/PUBLIC/CRACCNO", "");
					context.setValueAt("xml:Trade/PUBLIC/CRCARDNO", cd.PRECRACCNO);
				}
				context.setValueAt("xml:Trade/PUBLIC/PRETRXSQNB", cd.PRETRXSERNO);
				context.setValueAt("xml:Trade/PUBLIC/PRETELNO", cd.PRETELLERNO);
				context.setValueAt("xml:Trade/PUBLIC/SUMMARY", cd.PRESUMMARY);
			} 
			else if (TRXTYPE.equals("4")) 
			{
				// Type 4 routes accounts in the same way as type 1 and also splits the original
				// host serial number. For example, "12345678" becomes PRETRXSQNS "123" and
				// PRETRXSQNB "45678".
				Map<String, String> dracctype = HrCospPub.get_acctype(cd.PREDRACCNO);
				if ("0".equals(dracctype.get("Pantype"))) 
				{
					context.setValueAt("xml:Trade/PUBLIC/DRACCNO",cd.PREDRACCNO.substring(0, 17));
					context.setValueAt("xml:Trade/PUBLIC/DRCARDNO", "");
				} else if ("1".equals(dracctype.get("Pantype"))|| "2".equals(dracctype.get("Pantype"))|| "3".equals(dracctype.get("Pantype"))) 
				{
					context.setValueAt("xml:Trade/PUBLIC/DRACCNO", "");
					context.setValueAt("xml:Trade/PUBLIC/DRCARDNO", cd.PREDRACCNO);
				}

				Map<String, String> cracctype = HrCospPub.get_acctype(cd.PRECRACCNO);
				if ("0".equals(cracctype.get("Pantype"))) 
				{
					context.setValueAt("xml:Trade/PUBLIC/CRACCNO",cd.PRECRACCNO.substring(0, 17));
					context.setValueAt("xml:Trade/PUBLIC/CRCARDNO", "");
				} 
				else if ("1".equals(cracctype.get("Pantype"))|| "2".equals(cracctype.get("Pantype"))|| "3".equals(cracctype.get("Pantype"))) 
				{
					context.setValueAt("xml:Trade/PUBLIC/CRACCNO", "");
					context.setValueAt("xml:Trade/PUBLIC/CRCARDNO", cd.PRECRACCNO);
				}
				
				context.setValueAt("xml:Trade/PUBLIC/PRETRXSQNB", cd.PRETRXSERNO.substring(3));
				context.setValueAt("xml:Trade/PUBLIC/PRETRXSQNS", cd.PRETRXSERNO.substring(0, 3));
				
				// 未传交易序列号时取平台流水号后8位拆分
				String TRXSQNB = (String) context.getValueAt("xml:Trade/PUBLIC/TRXSQNB");// 交易序列号
				// Missing sequence parts are taken from the last 8 characters of COSP_SERNO: the
				// first 3 go to TRXSQNS and the remaining 5 to TRXSQNB. A tail of "87654321" gives
				// "876" and "54321", which matches the TRXSERNO derived earlier from the same
				// tail.
				String TRXSQNS = (String) context.getValueAt("xml:Trade/PUBLIC/TRXSQNS");// 交易序列号标识
				if (TRXSQNS == null || TRXSQNS.trim().length() == 0) {
					TRXSQNS = cd.COSP_SERNO.substring(cd.COSP_SERNO.length() - 8, cd.COSP_SERNO.length()).substring(0, 3);
					context.setValueAt("xml:Trade/PUBLIC/TRXSQNS", TRXSQNS);// 交易序列号标识
				}
				if (TRXSQNB == null || TRXSQNB.trim().length() == 0) {
					TRXSQNB = cd.COSP_SERNO.substring(cd.COSP_SERNO.length() - 8, cd.COSP_SERNO.length()).substring(3);
					context.setValueAt("xml:Trade/PUBLIC/TRXSQNB", TRXSQNB);// 交易序列号
				}

				context.setValueAt("xml:Trade/PUBLIC/PRETELNO",cd.PRETELLERNO);
				context.setValueAt("xml:Trade/PUBLIC/SUMMARY",cd.PRESUMMARY);
			} 
			else if (TRXTYPE.equals("2")) 
			{
				// Type 2 sends the original debit number as the card number, along with the
				// original merchant. Type 3 has no branch, so it keeps only the common fields set
				// above.
				context.setValueAt("xml:Trade/PUBLIC/CARDNO", cd.PREDRACCNO);
				context.setValueAt("xml:Trade/PUBLIC/MERNO", cd.PREMERNO);
				context.setValueAt("xml:Trade/PUBLIC/PRETRXSQNB",cd.PRETRXSERNO);
				context.setValueAt("xml:Trade/PUBLIC/SUMMARY",cd.PRESUMMARY);
			}
		} catch (Exception e) {
			logger.error("->CancleDsrAndUpdJnlOpStep", "查询流水表BUSI_LOG失败", e);
			setOutputValue(context, "errCode", "-1");
			setOutputValue(context, "errMsg", "查询流水表BUSI_LOG失败" + e.getMessage());
			setOutputValue(context, "hostRetCode", "");
			setOutputValue(context, "hostRetMsg", "");
			return false;
		} finally {
			// Closes the connection, statement and result set on every path, including each early
			// return false inside the try.
			DbUtil.closeConnection(conn, ps, rs);
		}
		return true;
	}

	// Runs a BranchChannelLogOpStep under this step's parent. Its citeDsr and hostId inputs are
	// wrapped in single quotes, like the fixed message names in HrCancleDsrDeal. Its errCode and
	// errMsg are mapped to xml:Public/RetCode and RetMsg, which the host step later overwrites.
	@SuppressWarnings("unchecked")
	private boolean HrCancleBranchChannelLog(JDBCTemplate jdbcTemplate,
			IContext context, CancelDsr cd) throws Exception {
		try {
			HashMap<String, InputParameter> inputMap = new HashMap<String, InputParameter>();
			InputParameter param1 = new InputParameter();
			param1.setName("citeDsr");
			param1.setType(ParameterType.STRING);
			param1.setSrc("'" + cd.citeDsr + "'");
			inputMap.put("citeDsr", param1);
			InputParameter param2 = new InputParameter();
			param2.setName("hostId");
			param2.setType(ParameterType.STRING);
			param2.setSrc("'" + cd.hostId + "'");
			inputMap.put("hostId", param2);

			HashMap<String, OutputParameter> outputMap = new HashMap<String, OutputParameter>();
			OutputParameter oparam1 = new OutputParameter();
			oparam1.setName("errCode");
			oparam1.setType(ParameterType.STRING);
			oparam1.setTarget("xml:Public/RetCode");
			outputMap.put("errCode", oparam1);
			OutputParameter oparam2 = new OutputParameter();
			oparam2.setName("errMsg");
			oparam2.setType(ParameterType.STRING);
			oparam2.setTarget("xml:Public/RetMsg");
			outputMap.put("errMsg", oparam2);

			// 执行基类操作步骤
			BranchChannelLogOpStep BranchChannelLog = new BranchChannelLogOpStep();
			BranchChannelLog.setParent(this.getParent());
			BranchChannelLog.setInputMap(inputMap);
			BranchChannelLog.setJdbcTemplate(jdbcTemplate);
			BranchChannelLog.setOutputMap(outputMap);
			BranchChannelLog.doExecute(context);

			// A null or non-numeric RetCode makes parseInt throw, and the catch below turns it
			// into a false result.
			String retcode = (String) context.getValueAt("xml:Public/RetCode");
			String retmsg = (String) context.getValueAt("xml:Public/RetMsg");
			if (Integer.parseInt((String) context.getValueAt("xml:Public/RetCode")) == 0) {
				return true;
			} else {
				setOutputValue(context, "errCode", retcode);
				setOutputValue(context, "errMsg", retmsg);
				return false;
			}
		} catch (Exception e) {
			logger.error("->CancleDsrAndUpdJnlOpStep", "执行HrBranchChannelLog异常", e);
			setOutputValue(context, "errCode", "-1");
			setOutputValue(context, "errMsg", "执行HrBranchChannelLog异常" + e.getMessage());
			setOutputValue(context, "hostRetCode", "");
			setOutputValue(context, "hostRetMsg", "");
			return false;
		}
	}

	// Writes the reversal row into busi_log and points the original row at it, committing both
	// writes in one commit. The terminal and channel checks run before any database work, so a
	// missing channel type returns false without touching the tables.
	private boolean HrCancleInsertBusiLog(JDBCTemplate jdbcTemplate,
			IContext context, CancelDsr cd) throws Exception {
		
		Connection conn = null;
		PreparedStatement ps = null;
		String updateBusiLogSql = "";

		// The terminal number falls back in order through IP, TERMNO and CHANLNO, and becomes an
		// empty string when all three are blank.
		cd.PRETERMNO = (String) context.getValueAt("xml:Trade/PUBLIC/IP");
		if ((cd.PRETERMNO == null) || (cd.PRETERMNO.trim().equals(""))) {
			cd.PRETERMNO = (String) context.getValueAt("xml:Trade/PUBLIC/TERMNO");
			if ((cd.PRETERMNO == null) || (cd.PRETERMNO.trim().equals(""))) {
				cd.PRETERMNO = (String) context.getValueAt("xml:Channel/CHANLNO");
				if ((cd.PRETERMNO == null) || (cd.PRETERMNO.trim().equals("")))
					cd.PRETERMNO = "";
			}
		}
		context.setValueAt("xml:Trade/PUBLIC/TERMNO", cd.PRETERMNO);

		cd.PREEVENT_SERNO = (String) context.getValueAt("xml:Channel/CHANSERNO");
		if ((cd.PREEVENT_SERNO == null) || (cd.PREEVENT_SERNO.trim().equals(""))) {
			cd.PREEVENT_SERNO = "";
		}
		context.setValueAt("xml:Trade/PUBLIC/EVENT_SERNO", cd.PREEVENT_SERNO);


		// The channel type is read from xml:Channel/CHANTYPE and is required; the value is copied
		// to Trade/PUBLIC/CHANLTYPE.
		cd.PRECHANLTYPE = (String) context.getValueAt("xml:Channel/CHANTYPE");
		if ((cd.PRECHANLTYPE == null) || (cd.PRECHANLTYPE.trim().equals(""))) {
			logger.error("->CancleDsrAndUpdJnlOpStep", "上下文中 渠道种类xmlPath[xml:Channel/CHANLTYPE]未赋值");
			setOutputValue(context, "errCode", "-1");
			setOutputValue(context, "errMsg", "上下文中 渠道种类xmlPath[xml:Channel/CHANLTYPE]未赋值");
			return false;
		} else {
			context.setValueAt("xml:Trade/PUBLIC/CHANLTYPE", cd.PRECHANLTYPE);
		}

		try {
			conn = jdbcTemplate.getDataSource().getConnection();
			// The row mixes the original's zone, branch, teller, app code, amounts, accounts and
			// notes with the current transaction code, serial numbers, terminal and channel. The
			// WORKDATE column gets the compact date, while HOSTDATE gets the dashed form.
			ps = conn.prepareStatement(insertBusiLogSql);
			// 01区域
			ps.setString(1, cd.PREZONENO);
			// 02网点
			ps.setString(2, cd.PREBRNO);
			// 03柜员
			ps.setString(3, cd.PRETELLERNO);
			// 04应用代码
			ps.setString(4, cd.PREAPPCODE);
			// 05交易码
			ps.setString(5, cd.TRXCODE);
			// 06终端号
			ps.setString(6, cd.PRETERMNO);
			// 07平台流水
			ps.setString(7, cd.COSP_SERNO);
			// 08主机流水
			ps.setString(8, cd.TRXSERNO);
			// 09渠道流水
			ps.setString(9, cd.PREEVENT_SERNO);
			// 10原平台流水
			ps.setString(10, cd.PREPRE_SERNO);
			// 11原渠道流水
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
			ps.setString(27, cd.PREWORKDATE8);
			ps.setString(28, cd.PREWORKTIME);
			ps.setString(29, cd.PREHOSTDATE);
			ps.setString(30, cd.PREHOSTTIME);
			ps.setString(31, cd.PRERETCODE);
			// 原冲正主机返回信息
			ps.setString(32, cd.PRETRANSMSG);

			ps.setString(33, cd.PRECORPUNITNO);
			ps.setString(34, cd.PRECORPCUSTID);
			ps.setString(35, cd.PRECORPCUSTNAME);
			ps.setString(36, cd.PRECORPSERNO);
			ps.setString(37, cd.PRECORPDATE);
			ps.setString(38, cd.PRECORPTIME);
			ps.setString(39, cd.PRECORPERRCODE);
			ps.setString(40, cd.PRECORPERRMSG);
			// 冲正流水标志
			ps.setString(41, cd.PRETRXFLAG);

			ps.setString(42, cd.PRENOTE0);
			ps.setString(43, cd.PRENOTE1);
			ps.setString(44, cd.PRENOTE2);
			ps.setString(45, cd.PRENOTE3);
			ps.setString(46, cd.PRENOTE4);
			ps.setString(47, cd.PRENOTE5);
			ps.setString(48, cd.PRENOTE6);
			ps.execute();
			// Closed before the statement is reused, because the finally block closes only the
			// last statement held in ps.
			ps.close();
			// The original row is found by its own app code, transaction code, compact work date
			// and platform serial number, as read by the query, and its pre_serno is set to the
			// new COSP_SERNO.
			updateBusiLogSql = "update busi_log set pre_serno=? where appcode=? and trxcode=? and workdate=? and cosp_serno=?";
			ps = conn.prepareStatement(updateBusiLogSql);
			ps.setString(1, cd.COSP_SERNO);
			ps.setString(2, cd.PREAPPCODE);
			ps.setString(3, cd.PRETRXCODE);
			ps.setString(4, cd.PREWORKDATE8);
			ps.setString(5, cd.PRECOSP_SERNO);
			ps.execute();
			// Both statements are committed here together; on any failure DbUtil.rollback is
			// called before false is returned.
			DbUtil.commit(conn);
		} catch (Exception e) {
			DbUtil.rollback(conn);
			logger.error("->CancleDsrAndUpdJnlOpStep", "插入流水表失败", e);
			setOutputValue(context, "errCode", "-1");
			setOutputValue(context, "errMsg", "插入流水表失败" + e.getMessage());
			setOutputValue(context, "hostRetCode", "");
			setOutputValue(context, "hostRetMsg", "");
			return false;
		} finally {
			DbUtil.closeConnection(conn, ps);
		}

		return true;
	}

	// 主机接收返回
	@SuppressWarnings("unchecked")
	private void HrCancleDsrDeal(JDBCTemplate jdbcTemplate,
			DsrXmlLoader dsrXmlLoader, IContext context, CancelDsr cd)
			throws Exception {
		// Runs a NewDsrOpStep with the area id and a message name chosen by the original row's
		// TRXTYPE. Exceptions are not caught here; they reach execute's catch.
		HashMap<String, InputParameter> inputMap = new HashMap<String, InputParameter>();
		InputParameter param1 = new InputParameter();
		param1.setName("areaId");
		param1.setType(ParameterType.STRING);
		param1.setSrc("'" + cd.areaId + "'");
		inputMap.put("areaId", param1);

		// Types 0 to 5 each map to a fixed message name, and any other value falls back to the
		// type-1 name. A null PRETRXTYPE throws at the first trim.
		InputParameter param2 = new InputParameter();
		param2.setName("cdsrName");
		param2.setType(ParameterType.STRING);
		// 按原交易类型选择冲正报文
		if (cd.PRETRXTYPE.trim().equals("0")) {
			param2.setSrc("'EI50673'");
		} else if (cd.PRETRXTYPE.trim().equals("1")) {
			param2.setSrc("'EI52117'");
		} else if (cd.PRETRXTYPE.trim().equals("2")) {
			param2.setSrc("'EI50217'");
		} else if (cd.PRETRXTYPE.trim().equals("3")) {
			param2.setSrc("'EI50683'");
		} else if (cd.PRETRXTYPE.trim().equals("4")) {
			param2.setSrc("'EI50265'");
		} else if (cd.PRETRXTYPE.trim().equals("5")) {
			param2.setSrc("'EI50264'");
		} else {
			param2.setSrc("'EI52117'");
		}
		inputMap.put("cdsrName", param2);

		// The four outputs land on the xml:Public paths that execute reads right after this call,
		// which replaces the RetCode and RetMsg left by the channel step.
		HashMap<String, OutputParameter> outputMap = new HashMap<String, OutputParameter>();
		OutputParameter oparam1 = new OutputParameter();
		oparam1.setName("errCode");
		oparam1.setType(ParameterType.STRING);
		oparam1.setTarget("xml:Public/RetCode");
		outputMap.put("errCode", oparam1);
		OutputParameter oparam2 = new OutputParameter();
		oparam2.setName("errMsg");
		oparam2.setType(ParameterType.STRING);
		oparam2.setTarget("xml:Public/RetMsg");
		outputMap.put("errMsg", oparam2);

		OutputParameter oparam3 = new OutputParameter();
		oparam3.setName("hostRetCode");
		oparam3.setType(ParameterType.STRING);
		oparam3.setTarget("xml:Public/hostRetCode");
		outputMap.put("hostRetCode", oparam3);
		OutputParameter oparam4 = new OutputParameter();
		oparam4.setName("hostRetMsg");
		oparam4.setType(ParameterType.STRING);
		oparam4.setTarget("xml:Public/hostRetMsg");
		outputMap.put("hostRetMsg", oparam4);

		// 执行基类操作步骤
		NewDsrOpStep ndsr = new NewDsrOpStep();
		// The child step shares this step's parent, loader and template, and it works directly on
		// the same context.
		ndsr.setParent(this.getParent());
		ndsr.setInputMap(inputMap);
		ndsr.setDsrXmlLoader(dsrXmlLoader);
		ndsr.setJdbcTemplate(jdbcTemplate);
		ndsr.setOutputMap(outputMap);
		ndsr.doExecute(context);

		return;

	}

	// Stores the host outcome on the reversal row and, on success, marks the original row with
	// flag "1". For old applications it also updates mastls. All writes share one connection and
	// one commit, and a failure rolls them back and returns false.
	private boolean HrCancleUpdateBusiLog(JDBCTemplate jdbcTemplate,
			IContext context, CancelDsr cd) throws Exception {
		
		Connection conn = null;
		PreparedStatement ps = null;
		String UpdateBusiLogSql = "";
		String UpdateMastlsSql = "";
		try {
			conn = jdbcTemplate.getDataSource().getConnection();
			// 更新当前交易流水表
			UpdateBusiLogSql = "update busi_log set retcode=?,transmsg=?,trxflag=? where workdate=? and cosp_serno=?";
			ps = conn.prepareStatement(UpdateBusiLogSql);
			ps.setString(1, cd.PRERETCODE);
			ps.setString(2, cd.PRETRANSMSG);
			ps.setString(3, cd.PRETRXFLAG);
			ps.setString(4, cd.PREWORKDATE8);
			ps.setString(5, cd.COSP_SERNO);
			ps.execute();

			// The original row is marked "1" only when the stored return code is zero: a platform
			// error or a non-zero host code is stored instead, and the original keeps its flag.
			if (Integer.parseInt(cd.PRERETCODE) == 0) {
				ps.close();
				// 更新原交易记流水表为冲正成功流水
				UpdateBusiLogSql = "update busi_log set trxflag='1' where workdate=? and cosp_serno=?";
				ps = conn.prepareStatement(UpdateBusiLogSql);
				ps.setString(1, cd.PREWORKDATE8);
				ps.setString(2, cd.PRECOSP_SERNO);
				ps.execute();
			}

			// 老应用需同时更新mastls表
			if (cd.IsNewApp.trim().equals("0")) {
				// Closes whichever statement is still open, either the first update or the
				// original-row update, before the mastls statement is prepared.
				ps.close();
				// Flag "0" or "1" becomes "1" with a success message, and "2" becomes "7"; other
				// flags, such as "4" or "7", go to mastls unchanged. For example, a positive host
				// code with IsToThird "0" stores "2" in busi_log but "7" in mastls.
				if (Integer.parseInt(cd.PRETRXFLAG) == 1 || Integer.parseInt(cd.PRETRXFLAG) == 0) {
					cd.PRETRXFLAG = "1";
					cd.PRETRANSMSG = "冲正成功";
				} else if (Integer.parseInt(cd.PRETRXFLAG) == 2) {
					cd.PRETRXFLAG = "7";
				}
				// The mastls row is matched by the original transaction code, MAST050 and the
				// compact work date.
				UpdateMastlsSql = "update mastls set mast210=?,mast150=? where mast040=? and mast050=? and mast110=?";

				ps = conn.prepareStatement(UpdateMastlsSql);
				ps.setString(1, cd.PRETRXFLAG);
				ps.setString(2, cd.PRETRANSMSG);
				ps.setString(3, cd.PRETRXCODE);
				ps.setString(4, cd.MAST050);
				ps.setString(5, cd.PREWORKDATE8);
				ps.execute();
			}
			// The busi_log and mastls updates are committed together.
			DbUtil.commit(conn);
		} catch (Exception e) {
			// The host has already replied by now, so a failure here leaves the journal rows with
			// their pre-call values while execute returns -1.
			DbUtil.rollback(conn);
			logger.error("->CancleDsrAndUpdJnlOpStep", "更新流水表失败", e);
			setOutputValue(context, "errCode", "-1");
			setOutputValue(context, "errMsg", "更新流水表失败" + e.getMessage());
			return false;
		} finally {
			// Closes the connection and the last statement on every path.
			DbUtil.closeConnection(conn, ps);
		}
		return true;
	}
}
