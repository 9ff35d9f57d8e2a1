/*
 * Validates a trade's fields in the context, records the branch channel log, writes a journal row
 * marked failed, calls the host through a child NewDsrOpStep, and then updates the journal with
 * the outcome. execute runs these stages in that order through one InsertJnl bean that each helper
 * fills or reads, and returns -1 at the first stage that fails. The errCode, errMsg, hostRetCode
 * and hostRetMsg outputs carry the result. The journal goes to busi_log, and also to mastls when
 * IsNewApp is "0". Helpers and child steps also pass values through context paths such as
 * xml:Channel/CHANTYPE and xml:Public/RetCode.
 */
package com.icbc.cospn.hrpub;

import com.icbc.cosp.hrpub.bean.InsertJnl;
import com.icbc.cosp.logging.LogManager;
import com.icbc.cosp.util.DateUtil;
import com.icbc.cosp.util.NetUtil;
import com.icbc.cospn.dsr.tc.cdsr.DsrXmlLoader;
import com.icbc.cospn.dsr.tc.opsteps.NewDsrOpStep;
import com.icbc.cospn.event.BranchEventSernoManager;
import com.icbc.cospn.tc.opsteps.BranchChannelLogOpStep;
import com.icbc.cospn.util.ContextUtil;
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
 * All five inputs are mandatory. execute rejects IsNewApp and IsToThird values other than "0" or
 * "1" after trimming. citeDsr and hostId go to the branch channel step as quoted literals, and
 * areaId goes to the host step the same way.
 */
@Input(name = { "IsNewApp", "citeDsr", "hostId", "areaId", "IsToThird" }, mustInput = { true, true, true,
		true, true }, description = { "1-新应用,0-老应用", "是否行内渠道第一次上主机", "上主机标识", "地区标识",
		"0-不发送第三方,1-发送第三方" })
@Output(name = { "errCode", "errMsg", "hostRetCode", "hostRetMsg" }, description = { "错误代码",
		"错误信息", "主机错误码", "主机错误信息" })
public class InsertJnlAndDsrOpStep extends OperationStep {
	// Injected by module id or through the setter below. Each helper opens its own connections
	// from its data source, and it is also handed to both child steps.
	@Reference(name = "jdbcTemplate", defaultModuleId = "jdbcTemplate")
	private JDBCTemplate jdbcTemplate;
	// Only forwarded to the NewDsrOpStep built in HrDsrDeal.
	@Reference(name = "dsrXmlLoader", defaultModuleId = "dsrXmlLoader")
	private DsrXmlLoader dsrXmlLoader;

	public void setJdbcTemplate(JDBCTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	public void setDsrXmlLoader(DsrXmlLoader dsrXmlLoader) {
		this.dsrXmlLoader = dsrXmlLoader;
	}

	// Assigned at the start of every execute call and used by every helper, so the helpers must
	// only run after execute has set it.
	private Log logger = null;
	// Has 48 placeholders, bound in column order by HrInsertBusiLog. Adding a column means adding
	// both a placeholder and a matching setString index.
	private static String insertBusiLogSql = "insert into busi_log (ZONENO, BRNO, TELLERNO, APPCODE, TRXCODE, TERMNO,COSP_SERNO, TRXSERNO, EVENT_SERNO, PRE_SERNO, EX_SERNO, REVTRANF, CHANLTYPE, TRXTYPE, AMOUNT, AMOUNT1, AMOUNT2, DRACCNO, DRACCNAME, DRBANK, CRACCNO, CRACCNAME, CRBANK, AGENTNO, MERNO, SUMMARY, WORKDATE, WORKTIME, HOSTDATE, HOSTTIME, RETCODE, TRANSMSG, CORPUNITNO, CORPCUSTID, CORPCUSTNAME, CORPSERNO, CORPDATE, CORPTIME, CORPERRCODE, CORPERRMSG, TRXFLAG, NOTE0, NOTE1, NOTE2, NOTE3, NOTE4, NOTE5, NOTE6) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
	// Has 26 placeholders, bound only when IsNewApp is "0". MAST040, MAST050, MAST110 and MAST210
	// receive TRXCODE, MAST050, WORKDATE8 and TRXFLAG, which are the keys and the flag
	// HrUpdateBusiLog uses later.
	private static String insertMastlsSql = "insert into mastls (MAST010, MAST020, MAST030, MAST040, MAST050, MAST055, MAST060, MAST070, MAST080, MAST090, MAST100, MAST110, MAST115, MAST120, MAST125, MAST130, MAST140, MAST150, MAST151, MAST152, MAST160, MAST170, MAST180, MAST190, MAST200, MAST210) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
	// Selects 32 columns that qryChannelConf reads back by position, so the column order here and
	// the getString indexes there must stay aligned. host_tm is bound to the hostId input.
	private static String qryConfSql = "select qry_level, cosp_serno_tag, date_tag, serno_tag, fk1_tag, ori_date_tag, ori_serno_tag,ori_fk1_tag, retrans_flag, retrans_tag, retrans_value, trade_type, chantype, oapp, grade, preflag,"
			+ "prodid, cobprodid, flag1, flag2, flag3, field1, field2, field3, field4, field5, field6, field7,"
			+ "field8, field9, ori_cosp_serno_tag, app_seq from cospn_channel_conf where app_code = ? and trx_code = ? and host_tm = ?";

	// Returns 0 only when every stage succeeds and both the platform and host return codes parse
	// to 0. Every other path returns -1 after errCode and errMsg are written, either here or
	// inside a helper.
	@Override
	protected int execute(IContext context) throws TranFailException {
		InsertJnl ij = new InsertJnl();
		// The trade logger is preferred, and the platform log is the fallback when none is
		// configured.
		logger = LogManager.getTradeLogger();
		if (logger == null) {
			logger = LogFactory.getCtpLog();
		}
		try {
			// A non-String input value makes the cast throw, and the catch below reports it as an
			// input error.
			ij.IsNewApp = (String) getInputValue(context, "IsNewApp");// 新旧应用标识
			ij.citeDsr = (String) getInputValue(context, "citeDsr");// 是否第一次上主机
			ij.hostId = (String) getInputValue(context, "hostId");// 上主机标识
			ij.areaId = (String) getInputValue(context, "areaId");// 地区标识
			ij.IsToThird = (String) getInputValue(context, "IsToThird");// 是否发送第三方
		} catch (Exception e) {
			logger.error("->InsertJnlAndDsrOpStep", "获取输入参数有误", e);
			setOutputValue(context, "errCode", "-1");
			setOutputValue(context, "errMsg", "输入参数有误" + e.getMessage());
			setOutputValue(context, "hostRetCode", "");
			setOutputValue(context, "hostRetMsg", "");
			return -1;
		}

		try {
			// A null IsNewApp or IsToThird throws on trim, so the outer catch reports it rather
			// than these checks.
			if (!ij.IsNewApp.trim().equals("0") && !ij.IsNewApp.trim().equals("1")) {
				logger.error("->InsertJnlAndDsrOpStep", "获取输入有误，新旧应用标识值只能是0或者1");
				setOutputValue(context, "errCode", "-1");
				setOutputValue(context, "errMsg", "获取输入有误，新旧应用标识值只能是0或者1");
				setOutputValue(context, "hostRetCode", "");
				setOutputValue(context, "hostRetMsg", "");

				return -1;
			}
			// IsToThird only changes the flag and message recorded after a successful host call.
			if (!ij.IsToThird.trim().equals("0") && !ij.IsToThird.trim().equals("1")) {
				logger.error("->InsertJnlAndDsrOpStep", "获取输入有误，去第三方标识值只能是0或者1");
				setOutputValue(context, "errCode", "-1");
				setOutputValue(context, "errMsg", "获取输入有误，去第三方标识值只能是0或者1");
				setOutputValue(context, "hostRetCode", "");
				setOutputValue(context, "hostRetMsg", "");
				return -1;
			}
			logger.error("->InsertJnlAndDsrOpStep", "========上下文数据检查开始========");
			// On failure HrDataCheck has already set errCode and errMsg, so only the host outputs
			// are blanked here.
			if (!HrDataCheck(context, ij)) {
				setOutputValue(context, "hostRetCode", "");
				setOutputValue(context, "hostRetMsg", "");
				return -1;
			}
			logger.error("->InsertJnlAndDsrOpStep", "========上下文数据检查结束========");
			logger.error("->InsertJnlAndDsrOpStep", "========登记分行渠道要素开始========");
			// Runs before the journal insert because it may fill xml:Channel/CHANTYPE, CHANLNO and
			// CHANSERNO. HrInsertBusiLog reads those for CHANLTYPE, TERMNO and EVENT_SERNO.
			if (!HrBranchChannelLog(this.jdbcTemplate, context, ij)) {
				setOutputValue(context, "hostRetCode", "");
				setOutputValue(context, "hostRetMsg", "");
				return -1;
			}
			logger.error("->InsertJnlAndDsrOpStep", "========登记分行渠道要素结束========");
			logger.error("->InsertJnlAndDsrOpStep", "========插入流水开始========");
			// The row is inserted with TRXFLAG "3" before the host call. If the call or the later
			// update never completes, the journal still holds the trade, marked as failed.
			if (!HrInsertBusiLog(this.jdbcTemplate, context, ij)) {
				setOutputValue(context, "hostRetCode", "");
				setOutputValue(context, "hostRetMsg", "");
				return -1;
			}

			logger.error("->InsertJnlAndDsrOpStep", "========插入流水结束========");
			logger.error("->InsertJnlAndDsrOpStep", "========上主机开始========");
			// The child step gives no return value. Its four outputs are mapped to
			// xml:Public/RetCode, RetMsg, hostRetCode and hostRetMsg, which are read back straight
			// after.
			HrDsrDeal(this.jdbcTemplate, this.dsrXmlLoader, context, ij);
			String retcode = (String) context.getValueAt("xml:Public/RetCode");
			String retmsg = (String) context.getValueAt("xml:Public/RetMsg");
			String rethostcode = (String) context.getValueAt("xml:Public/hostRetCode");
			String rethostmsg = (String) context.getValueAt("xml:Public/hostRetMsg");
			// A null or non-numeric code makes parseInt below throw. The outer catch then replaces
			// these outputs with -1 and empty host fields.
			setOutputValue(context, "errCode", retcode);
			setOutputValue(context, "errMsg", retmsg);
			setOutputValue(context, "hostRetCode", rethostcode);
			setOutputValue(context, "hostRetMsg", rethostmsg);
			// Example of the mapping. Retcode 0 with host 0 gives TRXFLAG "0", or "6" when
			// IsToThird is "1". Retcode 5 gives "3" with retmsg, whatever the host code is.
			// Retcode 0 with host -1 gives "3" with an unknown-status message. Retcode 0 with host
			// 12 gives "2" with the host message.
			if (Integer.parseInt(retcode) == 0 && Integer.parseInt(rethostcode) == 0) {
				ij.RETCODE = retcode;
				if (ij.IsToThird.trim().equals("0")) {
					ij.TRXFLAG = "0";
					ij.TRANSMSG = rethostmsg;
				} else {
					ij.TRXFLAG = "6";
					ij.TRANSMSG = "主机处理成功，第三方未知";
				}
				// For TRXTYPE "2" or "3", EX_SERNO is read again after the host call, so the
				// update records whatever value is present then. A blank value becomes empty.
				if (ij.TRXTYPE.trim().equals("2") || ij.TRXTYPE.trim().equals("3")) {
					ij.EX_SERNO = (String) context.getValueAt("xml:Trade/PUBLIC/EX_SERNO");
					if (ij.EX_SERNO == null || ij.EX_SERNO.trim().equals(""))
						ij.EX_SERNO = "";
				}
			} else if (Integer.parseInt(retcode) != 0) {
				ij.RETCODE = retcode;
				ij.TRXFLAG = "3";
				ij.TRANSMSG = retmsg;
			} else if (Integer.parseInt(rethostcode) < 0) {
				ij.RETCODE = rethostcode;
				ij.TRXFLAG = "3";
				ij.TRANSMSG = "主机状态未知[" + rethostmsg + "]，请用主机查询交易核实";
			} else {
				ij.RETCODE = rethostcode;
				ij.TRXFLAG = "2";
				ij.TRANSMSG = rethostmsg;
			}
			logger.error("->InsertJnlAndDsrOpStep", "========上主机结束========");
			logger.error("->InsertJnlAndDsrOpStep", "========主机返回更新流水开始========");
			// A failed update returns -1 with errCode and errMsg from HrUpdateBusiLog. The host
			// outputs set above are left as they were.
			if (!HrUpdateBusiLog(this.jdbcTemplate, context, ij)) {
				return -1;
			}
			logger.error("->InsertJnlAndDsrOpStep", "========主机返回更新流水结束========");
			// The journal is updated for every host outcome, and only after that does a non-zero
			// code make the step fail.
			if (Integer.parseInt(retcode) != 0 || Integer.parseInt(rethostcode) != 0)
				return -1;

		} catch (Exception e) {
			logger.error("->InsertJnlAndDsrOpStep", "执行InsertJnlAndDsrOpStep异常", e);
			setOutputValue(context, "errCode", "-1");
			setOutputValue(context, "errMsg", "执行InsertJnlAndDsrOpStep异常" + e.getMessage());
			setOutputValue(context, "hostRetCode", "");
			setOutputValue(context, "hostRetMsg", "");
			return -1;
		}
		// 将卡号/账卡号放入上下文中
		context.setValueAt("xml:Trade/PUBLIC/DRACCNO", ij.DRACCNO);
		// Together with the line above, restores the debit and credit numbers as HrDataCheck kept
		// them in ij. This undoes any 17-character truncation or clearing done there for the host
		// request, and it is reached only on success.
		context.setValueAt("xml:Trade/PUBLIC/CRACCNO", ij.CRACCNO);

		logger.error("->InsertJnlAndDsrOpStep", "组件执行成功");
		return 0;

	}

	/***
	 * 序列号和参数数据检查
	 */
	private boolean HrDataCheck(IContext context, InsertJnl ij) throws Exception {
		// ZONENO
		ij.ZONENO = (String) context.getValueAt("xml:Trade/PUBLIC/ZONENO");
		// Copies each trade field from the context into ij and returns false, with errCode and
		// errMsg set, at the first field that is missing or invalid. Blank means null or
		// whitespace only. Optional fields default to an empty string, a single space or "0", and
		// some normalised values are written back to the context for the host step.
		if (ij.ZONENO == null || ij.ZONENO.trim().equals("")) {
			logger.error("->InsertJnlAndDsrOpStep", "上下文中xmlPath[xml:Trade/PUBLIC/ZONENO]未赋值");
			setOutputValue(context, "errCode", "-1");
			setOutputValue(context, "errMsg", "上下文中xmlPath[xml:Trade/PUBLIC/ZONENO]未赋值");
			return false;
		} else {
			// xml:Channel/Zoneno is filled from the trade zone only when it is empty.
			// HrBranchChannelLog later reads it to obtain the event serial number.
			String zoneno1 = (String) context.getValueAt("xml:Channel/Zoneno");
			if (zoneno1 == null || zoneno1.trim().equals(""))
				context.setValueAt("xml:Channel/Zoneno", ij.ZONENO);
		}

		// BRNO
		ij.BRNO = (String) context.getValueAt("xml:Trade/PUBLIC/BRNO");
		if (ij.BRNO == null || ij.BRNO.trim().equals("")) {
			logger.error("->InsertJnlAndDsrOpStep", "上下文中xmlPath[xml:Trade/PUBLIC/BRNO]未赋值");
			setOutputValue(context, "errCode", "-1");
			setOutputValue(context, "errMsg", "上下文中xmlPath[xml:Trade/PUBLIC/BRNO]未赋值");
			return false;
		}
		// TELLERNO
		ij.TELLERNO = (String) context.getValueAt("xml:Trade/PUBLIC/TELLERNO");
		if (ij.TELLERNO == null || ij.TELLERNO.trim().equals("")) {
			logger.error("->InsertJnlAndDsrOpStep", "上下文中xmlPath[xml:Trade/PUBLIC/TELLERNO]未赋值");
			setOutputValue(context, "errCode", "-1");
			setOutputValue(context, "errMsg", "上下文中xmlPath[xml:Trade/PUBLIC/TELLERNO]未赋值");
			return false;
		}
		// APPCODE
		ij.APPCODE = (String) context.getValueAt("xml:Channel/AppCode");
		// The application and transaction codes come from the channel section and are copied into
		// the trade section for later steps.
		if (ij.APPCODE == null || ij.APPCODE.trim().equals("")) {
			logger.error("->InsertJnlAndDsrOpStep", "上下文中xmlPath[xml:Channel/AppCode]未赋值");
			setOutputValue(context, "errCode", "-1");
			setOutputValue(context, "errMsg", "上下文中xmlPath[xml:Channel/AppCode]未赋值");
			return false;
		} else
			context.setValueAt("xml:Trade/PUBLIC/APPCODE", ij.APPCODE);

		// TRXCODE
		ij.TRXCODE = (String) context.getValueAt("xml:Channel/TrxCode");
		if (ij.TRXCODE == null || ij.TRXCODE.trim().equals("")) {
			logger.error("->InsertJnlAndDsrOpStep", "上下文中xmlPath[xml:Channel/TrxCode]未赋值");
			setOutputValue(context, "errCode", "-1");
			setOutputValue(context, "errMsg", "上下文中xmlPath[xml:Channel/TrxCode]未赋值");
			return false;
		} else
			context.setValueAt("xml:Trade/PUBLIC/TRXCODE", ij.TRXCODE);

		// YWZL 业务种类
		ij.YWZL = (String) context.getValueAt("xml:Trade/PUBLIC/YWZL");
		// YWZL is required only when IsNewApp is "0", the case where it is written to mastls.
		// Otherwise it may stay null.
		if (ij.IsNewApp.trim().equals("0")) {
			if (ij.YWZL == null || ij.YWZL.trim().equals("")) {
				logger.error("->InsertJnlAndDsrOpStep", "上下文中 业务种类xmlPath[xml:Trade/PUBLIC/YWZL]未赋值,请在参数表中配置");
				setOutputValue(context, "errCode", "-1");
				setOutputValue(context, "errMsg", "上下文中 业务种类xmlPath[xml:Trade/PUBLIC/YWZL]未赋值,请在参数表中配置");
				return false;
			}
		}
		ij.TERMNO = "";
		// COSP_SERNO
		ij.COSP_SERNO = (String) context.getValueAt("xml:Channel/CospSerno");
		// COSP_SERNO must be non-blank and, for the substrings below, at least 8 characters long.
		// A shorter value makes substring throw, and execute reports that as an exception.
		if (ij.COSP_SERNO == null || ij.COSP_SERNO.trim().equals("")) {
			logger.error("->InsertJnlAndDsrOpStep", "上下文中xmlPath[xml:Channel/CospSerno]未赋值");
			setOutputValue(context, "errCode", "-1");
			setOutputValue(context, "errMsg", "上下文中xmlPath[xml:Channel/CospSerno]未赋值");
			return false;
		} else
			context.setValueAt("xml:Trade/PUBLIC/COSP_SERNO", ij.COSP_SERNO);

		// TRXSERNO
		String TRXSQNB = (String) context.getValueAt("xml:Trade/PUBLIC/TRXSQNB");
		String TRXSQNS = (String) context.getValueAt("xml:Trade/PUBLIC/TRXSQNS");
		ij.TRXSERNO = (String) context.getValueAt("xml:Trade/PUBLIC/TRXSERNO");
		// A blank TRXSERNO falls back to TRXSQNS followed by TRXSQNB when both are present, and
		// otherwise to the last 8 characters of COSP_SERNO. For example, TRXSQNS "123" and TRXSQNB
		// "45678" give "12345678".
		if (ij.TRXSERNO == null || ij.TRXSERNO.trim().equals("")) {
			if (TRXSQNB != null && !TRXSQNB.trim().equals("") && TRXSQNS != null && !TRXSQNS.trim().equals(""))
				ij.TRXSERNO = TRXSQNS + TRXSQNB;
			else
				ij.TRXSERNO = ij.COSP_SERNO.substring(ij.COSP_SERNO.length() - 8, ij.COSP_SERNO.length());

			context.setValueAt("xml:Trade/PUBLIC/TRXSERNO", ij.TRXSERNO);
		}
		// TRXSQNS
		if (TRXSQNS == null || TRXSQNS.trim().length() == 0) {
			// Each missing part is cut from the last 8 characters of COSP_SERNO: the first 3 for
			// TRXSQNS and the remaining 5 for TRXSQNB. So a serial ending in "87654321" yields
			// "876" and "54321". The two parts are filled independently, so a TRXSQNB that is
			// present is kept even when TRXSQNS is derived.
			TRXSQNS = ij.COSP_SERNO.substring(ij.COSP_SERNO.length() - 8, ij.COSP_SERNO.length()).substring(0, 3); // 服务序列号（客流号）
			context.setValueAt("xml:Trade/PUBLIC/TRXSQNS", TRXSQNS);
		}
		// TRXSQNB
		if (TRXSQNB == null || TRXSQNB.trim().length() == 0) {
			TRXSQNB = ij.COSP_SERNO.substring(ij.COSP_SERNO.length() - 8, ij.COSP_SERNO.length()).substring(3); // 服务序列号（客流号）
			context.setValueAt("xml:Trade/PUBLIC/TRXSQNB", TRXSQNB);
		}
		// EVENT_SERNO
		ij.EVENT_SERNO = "";
		// PRE_SERNO
		ij.PRE_SERNO = (String) context.getValueAt("xml:Trade/PUBLIC/PRE_SERNO");
		if (ij.PRE_SERNO == null || ij.PRE_SERNO.trim().equals("")) {
			ij.PRE_SERNO = "";
		}
		// EX_SERNO
		ij.EX_SERNO = (String) context.getValueAt("xml:Trade/PUBLIC/EX_SERNO");
		if (ij.EX_SERNO == null || ij.EX_SERNO.trim().equals("")) {
			ij.EX_SERNO = "";
		}

		// REVTRANF
		ij.REVTRANF = "0";
		// REVTRANF is always "0" here, and the same value is also written to
		// xml:Channel/TRADE_TYPE.
		context.setValueAt("xml:Trade/PUBLIC/REVTRANF", ij.REVTRANF);
		context.setValueAt("xml:Channel/TRADE_TYPE", ij.REVTRANF);

		// CHANLTYPE 渠道种类,由渠道类型转换而来
		ij.CHANLTYPE = "";

		// TRXTYPE
		ij.TRXTYPE = (String) context.getValueAt("xml:Trade/PUBLIC/TRXTYPE");
		// TRXTYPE must parse as an integer from 0 to 5. A non-numeric value throws
		// NumberFormatException, which reaches the catch in execute instead of this error message.
		if (ij.TRXTYPE == null || ij.TRXTYPE.trim().equals("")) {
			logger.error("->InsertJnlAndDsrOpStep", "上下文中交易类型xmlPath[xml:Trade/PUBLIC/TRXTYPE]未赋值");
			setOutputValue(context, "errCode", "-1");
			setOutputValue(context, "errMsg", "上下文中交易类型xmlPath[xml:Trade/PUBLIC/TRXTYPE]未赋值");
			return false;
		} else if ((Integer.parseInt(ij.TRXTYPE.trim()) < 0) || (Integer.parseInt(ij.TRXTYPE.trim()) > 5)) {
			logger.error("->InsertJnlAndDsrOpStep",
					"无此交易类型xmlPath[xml:Trade/PUBLIC/TRXTYPE]=[" + ij.TRXTYPE + "]");
			setOutputValue(context, "errCode", "-1");
			setOutputValue(context, "errMsg", "无此交易类型xmlPath[xml:Trade/PUBLIC/TRXTYPE]=[" + ij.TRXTYPE + "]");
			return false;
		}

		// AMOUNT
		ij.AMOUNT = (String) context.getValueAt("xml:Trade/PUBLIC/AMOUNT");
		if (ij.AMOUNT == null || ij.AMOUNT.trim().equals("")) {
			logger.error("->InsertJnlAndDsrOpStep", "上下文中交易金额xmlPath[xml:Trade/PUBLIC/AMOUNT]未赋值");
			setOutputValue(context, "errCode", "-1");
			setOutputValue(context, "errMsg", "上下文中交易金额xmlPath[xml:Trade/PUBLIC/AMOUNT]未赋值");
			return false;
		}

		// AMOUNT1
		ij.AMOUNT1 = (String) context.getValueAt("xml:Trade/PUBLIC/AMOUNT1");
		if (ij.AMOUNT1 == null || ij.AMOUNT1.trim().equals("")) {
			ij.AMOUNT1 = "0";
		}

		// AMOUNT2
		ij.AMOUNT2 = (String) context.getValueAt("xml:Trade/PUBLIC/AMOUNT2");
		if (ij.AMOUNT2 == null || ij.AMOUNT2.trim().equals("")) {
			ij.AMOUNT2 = "0";
		}
		// DRACCNO
		ij.DRACCNO = (String) context.getValueAt("xml:Trade/PUBLIC/DRACCNO");
		// 转账类交易，借方账号必输
		if (ij.TRXTYPE.trim().equals("1") || ij.TRXTYPE.trim().equals("4")) {
			// For transfer types 1 and 4, HrCospPub.get_acctype classifies the debit number.
			// Pantype "0" puts its first 17 characters into DRACCNO and clears DRCARDNO. "1" to
			// "3" clear DRACCNO and put the full value in DRCARDNO. Any other Pantype fails with
			// the returned Errmsg. Only the context changes, and ij.DRACCNO keeps the value as
			// read. A Pantype "0" value shorter than 17 characters makes substring throw.
			if (ij.DRACCNO == null || ij.DRACCNO.trim().equals("")) {
				logger.error("->InsertJnlAndDsrOpStep", "上下文中 xmlPath[xml:Trade/PUBLIC/DRACCNO]未赋值,交易类型为转账，借方账号不可空");
				setOutputValue(context, "errCode", "-1");
				setOutputValue(context, "errMsg", "上下文中 xmlPath[xml:Trade/PUBLIC/DRACCNO]未赋值,交易类型为转账，借方账号不可空");
				return false;
			}
			Map<String, String> acctype = HrCospPub.get_acctype(ij.DRACCNO);
			if ("0".equals(acctype.get("Pantype"))) {
				context.setValueAt("xml:Trade/PUBLIC/DRACCNO", ij.DRACCNO.substring(0, 17));
				context.setValueAt("xml:Trade/PUBLIC/DRCARDNO", "");
			} else if (("1".equals(acctype.get("Pantype"))) || ("2".equals(acctype.get("Pantype")))
					|| ("3".equals(acctype.get("Pantype")))) {
				context.setValueAt("xml:Trade/PUBLIC/DRACCNO", "");
				context.setValueAt("xml:Trade/PUBLIC/DRCARDNO", ij.DRACCNO);
			} else {
				logger.error("->InsertJnlAndDsrOpStep", "上下文中 xmlPath[xml:Trade/PUBLIC/DRACCNO]=[" + ij.DRACCNO
						+ "]," + acctype.get("Errmsg"));
				setOutputValue(context, "errCode", "-1");
				setOutputValue(context, "errMsg", "上下文中 xmlPath[xml:Trade/PUBLIC/DRACCNO]=[" + ij.DRACCNO
						+ "]," + acctype.get("Errmsg"));
				return false;
			}
			// 消费交易，借方须为银行卡号
		} else if (ij.TRXTYPE.trim().equals("2")) {
			// Consumption type 2 accepts only Pantype "1", "2" or "3" and copies the number to
			// CARDNO. The context DRACCNO is left as given.
			if (ij.DRACCNO == null || ij.DRACCNO.trim().equals("")) {
				logger.error("->InsertJnlAndDsrOpStep", "上下文中 xmlPath[xml:Trade/PUBLIC/DRACCNO]未赋值,交易类型为消费，借方账号不可空");
				setOutputValue(context, "errCode", "-1");
				setOutputValue(context, "errMsg", "上下文中 xmlPath[xml:Trade/PUBLIC/DRACCNO]未赋值,交易类型为消费，借方账号不可空");
				return false;
			}
			Map<String, String> acctype = HrCospPub.get_acctype(ij.DRACCNO);
			if (("2".equals(acctype.get("Pantype"))) || ("3".equals(acctype.get("Pantype")))
					|| ("1".equals(acctype.get("Pantype")))) {
				context.setValueAt("xml:Trade/PUBLIC/CARDNO", ij.DRACCNO);
			} else if ("0".equals(acctype.get("Pantype"))) {
				logger.error("->InsertJnlAndDsrOpStep", "上下文中 xmlPath[xml:Trade/PUBLIC/DRACCNO]=[" + ij.DRACCNO
						+ "],不是正确的银行卡号");
				setOutputValue(context, "errCode", "-1");
				setOutputValue(context, "errMsg", "上下文中 xmlPath[xml:Trade/PUBLIC/DRACCNO]=[" + ij.DRACCNO
						+ "],不是正确的银行卡号");
				return false;
			} else {
				logger.error("->InsertJnlAndDsrOpStep", "上下文中 xmlPath[xml:Trade/PUBLIC/DRACCNO]=[" + ij.DRACCNO
						+ "]," + acctype.get("Errmsg"));
				setOutputValue(context, "errCode", "-1");
				setOutputValue(context, "errMsg", "上下文中 xmlPath[xml:Trade/PUBLIC/DRACCNO]=[" + ij.DRACCNO
						+ "]," + acctype.get("Errmsg"));
				return false;
			}
		} else {
			// Other types keep a non-blank debit number unchanged and store an empty string in
			// place of a blank one.
			if (ij.DRACCNO == null || ij.DRACCNO.trim().equals("")) {
				ij.DRACCNO = "";
				context.setValueAt("xml:Trade/PUBLIC/DRACCNO", ij.DRACCNO);
			}
		}

		// DRACCNAME
		ij.DRACCNAME = (String) context.getValueAt("xml:Trade/PUBLIC/DRACCNAME");
		if (ij.DRACCNAME == null || ij.DRACCNAME.trim().equals("")) {
			ij.DRACCNAME = "";
		}

		// DRBANK
		ij.DRBANK = (String) context.getValueAt("xml:Trade/PUBLIC/DRBANK");
		if (ij.DRBANK == null || ij.DRBANK.trim().equals("")) {
			ij.DRBANK = "";
		}

		// CRACCNO
		ij.CRACCNO = (String) context.getValueAt("xml:Trade/PUBLIC/CRACCNO");

		// 现金类交易，贷方账号必输
		if (ij.TRXTYPE.trim().equals("0") || ij.TRXTYPE.trim().equals("5")) {
			// Cash types 0 and 5 require a credit number. Pantype "0" keeps its first 17
			// characters and "1" to "3" keep it whole. Neither touches CRCARDNO, unlike the
			// transfer branch below.
			if (ij.CRACCNO == null || ij.CRACCNO.trim().equals("")) {
				logger.error("->InsertJnlAndDsrOpStep", "上下文中 xmlPath[xml:Trade/PUBLIC/CRACCNO]未赋值,交易类型为现金，贷方账号不可空");
				setOutputValue(context, "errCode", "-1");
				setOutputValue(context, "errMsg", "上下文中 xmlPath[xml:Trade/PUBLIC/CRACCNO]未赋值,交易类型为现金，贷方账号不可空");
				return false;
			}
			Map<String, String> acctype = HrCospPub.get_acctype(ij.CRACCNO);
			if (("0".equals(acctype.get("Pantype")))) {
				context.setValueAt("xml:Trade/PUBLIC/CRACCNO", ij.CRACCNO.substring(0, 17));
			} else if (("1".equals(acctype.get("Pantype"))) || ("2".equals(acctype.get("Pantype")))
					|| ("3".equals(acctype.get("Pantype")))) {
				context.setValueAt("xml:Trade/PUBLIC/CRACCNO", ij.CRACCNO);
			} else {
				logger.error("->InsertJnlAndDsrOpStep", "上下文中 xmlPath[xml:Trade/PUBLIC/CRACCNO]=[" + ij.CRACCNO
						+ "]," + acctype.get("Errmsg"));
				setOutputValue(context, "errCode", "-1");
				setOutputValue(context, "errMsg", "上下文中 xmlPath[xml:Trade/PUBLIC/CRACCNO]=[" + ij.CRACCNO
						+ "]," + acctype.get("Errmsg"));
				return false;
			}
			// 转账类交易，贷方账号必输
		} else if (ij.TRXTYPE.trim().equals("1") || ij.TRXTYPE.trim().equals("4")) {
			// The transfer types follow the debit handling. Account-type numbers go truncated to
			// CRACCNO with CRCARDNO cleared, and card-type numbers go whole to CRCARDNO with
			// CRACCNO cleared.
			if (ij.CRACCNO == null || ij.CRACCNO.trim().equals("")) {
				logger.error("->InsertJnlAndDsrOpStep", "上下文中 xmlPath[xml:Trade/PUBLIC/CRACCNO]未赋值,交易类型为转账，贷方账号不可空");
				setOutputValue(context, "errCode", "-1");
				setOutputValue(context, "errMsg", "上下文中 xmlPath[xml:Trade/PUBLIC/CRACCNO]未赋值,交易类型为转账，贷方账号不可空");
				return false;
			}
			Map<String, String> acctype = HrCospPub.get_acctype(ij.CRACCNO);
			if (("0".equals(acctype.get("Pantype")))) {
				context.setValueAt("xml:Trade/PUBLIC/CRACCNO", ij.CRACCNO.substring(0, 17));
				context.setValueAt("xml:Trade/PUBLIC/CRCARDNO", "");
			} else if (("1".equals(acctype.get("Pantype"))) || ("2".equals(acctype.get("Pantype")))
					|| ("3".equals(acctype.get("Pantype")))) {
				context.setValueAt("xml:Trade/PUBLIC/CRACCNO", "");
				context.setValueAt("xml:Trade/PUBLIC/CRCARDNO", ij.CRACCNO);
			} else {
				logger.error("->InsertJnlAndDsrOpStep", "上下文中 xmlPath[xml:Trade/PUBLIC/CRACCNO]=[" + ij.CRACCNO
						+ "]," + acctype.get("Errmsg"));
				setOutputValue(context, "errCode", "-1");
				setOutputValue(context, "errMsg", "上下文中 xmlPath[xml:Trade/PUBLIC/CRACCNO]=[" + ij.CRACCNO
						+ "]," + acctype.get("Errmsg"));
				return false;
			}
		} else {
			if (ij.CRACCNO == null || ij.CRACCNO.trim().equals("")) {
				ij.CRACCNO = "";
				context.setValueAt("xml:Trade/PUBLIC/CRACCNO", ij.CRACCNO);
			}
		}
		logger.error("CRACCNO:" + (String) context.getValueAt("xml:Trade/PUBLIC/CRACCNO"));
		// CRACCNAME
		ij.CRACCNAME = (String) context.getValueAt("xml:Trade/PUBLIC/CRACCNAME");
		if (ij.CRACCNAME == null || ij.CRACCNAME.trim().equals("")) {
			ij.CRACCNAME = "";
		}

		// CRBANK
		ij.CRBANK = (String) context.getValueAt("xml:Trade/PUBLIC/CRBANK");
		if (ij.CRBANK == null || ij.CRBANK.trim().equals("")) {
			ij.CRBANK = "";
		}

		// AGENTNO
		ij.AGENTNO = (String) context.getValueAt("xml:Trade/PUBLIC/AGENTNO");
		if (ij.AGENTNO == null || ij.AGENTNO.trim().equals("")) {
			ij.AGENTNO = "";
		}
		// MERNO
		ij.MERNO = (String) context.getValueAt("xml:Trade/PUBLIC/MERNO");
		if (ij.TRXTYPE.trim().equals("2") || ij.TRXTYPE.trim().equals("2")) {
			// A merchant number is mandatory for TRXTYPE "2". For every other type a blank one
			// becomes empty.
			if (ij.MERNO == null || ij.MERNO.trim().equals("")) {
				logger.error("->InsertJnlAndDsrOpStep", "上下文中xmlPath[xml:Trade/PUBLIC/MERNO]未赋值,交易类型为消费，商户号不可空");
				setOutputValue(context, "errCode", "-1");
				setOutputValue(context, "errMsg", "上下文中xmlPath[xml:Trade/PUBLIC/MERNO]未赋值,交易类型为消费，商户号不可空");
				return false;
			}
		} else {
			if (ij.MERNO == null || ij.MERNO.trim().equals("")) {
				ij.MERNO = "";
			}
		}
		// SUMMARY
		ij.SUMMARY = (String) context.getValueAt("xml:Trade/PUBLIC/SUMMARY");
		if (ij.SUMMARY == null || ij.SUMMARY.trim().equals("")) {
			ij.SUMMARY = "";
		}

		// WORKDATE
		ij.WORKDATE8 = (String) context.getValueAt("xml:Trade/PUBLIC/WORKDATE");
		// WORKDATE8 holds yyyyMMdd for the journal and WORKDATE holds yyyy-MM-dd. A blank value
		// takes today's date. An 8-character value is converted to the dashed form and written
		// back. A 10-character value is taken as dashed and converted to 8 digits, leaving the
		// context as it is. Any other length fails.
		if (ij.WORKDATE8 == null || ij.WORKDATE8.trim().equals("")) {
			ij.WORKDATE8 = DateUtil.format("yyyyMMdd");
			ij.WORKDATE = DateUtil.format("yyyy-MM-dd");
			context.setValueAt("xml:Trade/PUBLIC/WORKDATE", ij.WORKDATE);
		} else {
			if (ij.WORKDATE8.length() == 8) {
				try {
					ij.WORKDATE = com.icbc.cosp.util.DateUtil.format(ij.WORKDATE8, "yyyyMMdd", "yyyy-MM-dd");
				} catch (Exception e) {
					logger.error("->InsertJnlAndDsrOpStep", "上下文中xmlPath[xml:Trade/PUBLIC/WORKDATE]=["
							+ ij.WORKDATE8 + "],格式必须为yyyyMMdd或者yyyy-MM-dd", e);
					setOutputValue(context, "errCode", "-1");
					setOutputValue(context, "errMsg", "上下文中xmlPath[xml:Trade/PUBLIC/WORKDATE]=["
							+ ij.WORKDATE8 + "],格式必须为yyyyMMdd或者yyyy-MM-dd" + e.getMessage());
					return false;
				}
				context.setValueAt("xml:Trade/PUBLIC/WORKDATE", ij.WORKDATE);
			} else if (ij.WORKDATE8.length() == 10) {
				try {
					ij.WORKDATE = ij.WORKDATE8;
					ij.WORKDATE8 = com.icbc.cosp.util.DateUtil.format(ij.WORKDATE, "yyyy-MM-dd", "yyyyMMdd");
				} catch (Exception e) {
					logger.error("->InsertJnlAndDsrOpStep", "上下文中xmlPath[xml:Trade/PUBLIC/WORKDATE]=["
							+ ij.WORKDATE + "],格式必须为yyyyMMdd或者yyyy-MM-dd", e);
					setOutputValue(context, "errCode", "-1");
					setOutputValue(context, "errMsg", "上下文中xmlPath[xml:Trade/PUBLIC/WORKDATE]=["
							+ ij.WORKDATE + "],格式必须为yyyyMMdd或者yyyy-MM-dd" + e.getMessage());
					return false;
				}
			} else {
				logger.error("->InsertJnlAndDsrOpStep", "上下文中xmlPath[xml:Trade/PUBLIC/WORKDATE]=["
						+ ij.WORKDATE8 + "],格式必须为yyyyMMdd或者yyyy-MM-dd");
				setOutputValue(context, "errCode", "-1");
				setOutputValue(context, "errMsg", "上下文中xmlPath[xml:Trade/PUBLIC/WORKDATE]=["
						+ ij.WORKDATE8 + "],格式必须为yyyyMMdd或者yyyy-MM-dd");
				return false;
			}
		}

		// WORKTIME
		ij.WORKTIME = (String) context.getValueAt("xml:Trade/PUBLIC/WORKTIME");
		// A supplied WORKTIME is checked only for a length of 6, not for its characters. A blank
		// one takes the current time as HHmmss.
		if (ij.WORKTIME == null || ij.WORKTIME.trim().equals("")) {
			ij.WORKTIME = DateUtil.format("HHmmss");
			context.setValueAt("xml:Trade/PUBLIC/WORKTIME", ij.WORKTIME);
		} else {
			if (ij.WORKTIME.length() != 6) {
				logger.error("->InsertJnlAndDsrOpStep", "上下文中xmlPath[xml:Trade/PUBLIC/WORKTIME]=["
						+ ij.WORKTIME + "],格式必须为HHmmss");
				setOutputValue(context, "errCode", "-1");
				setOutputValue(context, "errMsg", "上下文中xmlPath[xml:Trade/PUBLIC/WORKTIME]=["
						+ ij.WORKTIME + "],格式必须为HHmmss");
				return false;
			}
		}

		// HOSTDATE
		ij.HOSTDATE = ij.WORKDATE;

		// HOSTTIME
		ij.HOSTTIME = ij.WORKTIME;

		// RETCODE
		ij.RETCODE = " ";

		// TRANSMSG
		ij.TRANSMSG = " ";

		// CORPUNITNO
		ij.CORPUNITNO = (String) context.getValueAt("xml:Trade/PUBLIC/CORPUNITNO");
		// HOSTDATE, HOSTTIME, RETCODE and TRANSMSG set above are placeholders for the first
		// insert. execute rewrites RETCODE and TRANSMSG after the host call, and HrUpdateBusiLog
		// stores them. A blank CORPUNITNO, like CORPCUSTID and CORPSERNO, becomes a single space
		// rather than an empty string.
		if (ij.CORPUNITNO == null || ij.CORPUNITNO.trim().equals("")) {
			ij.CORPUNITNO = " ";
		}

		// CORPCUSTID
		ij.CORPCUSTID = (String) context.getValueAt("xml:Trade/PUBLIC/CORPCUSTID");
		if (ij.CORPCUSTID == null || ij.CORPCUSTID.trim().equals("")) {
			ij.CORPCUSTID = " ";
		}

		// CORPCUSTNAME
		ij.CORPCUSTNAME = (String) context.getValueAt("xml:Trade/PUBLIC/CORPCUSTNAME");
		if (ij.CORPCUSTNAME == null || ij.CORPCUSTNAME.trim().equals("")) {
			ij.CORPCUSTNAME = "";
		}

		// CORPSERNO
		ij.CORPSERNO = (String) context.getValueAt("xml:Trade/PUBLIC/CORPSERNO");
		if (ij.CORPSERNO == null || ij.CORPSERNO.trim().equals("")) {
			ij.CORPSERNO = " ";
		}
		// CORPDATE
		ij.CORPDATE = (String) context.getValueAt("xml:Trade/PUBLIC/CORPDATE");
		if (ij.CORPDATE == null || ij.CORPDATE.trim().equals("")) {
			ij.CORPDATE = "";
		}

		// CORPTIME
		ij.CORPTIME = (String) context.getValueAt("xml:Trade/PUBLIC/CORPTIME");
		if (ij.CORPTIME == null || ij.CORPTIME.trim().equals("")) {
			ij.CORPTIME = "";
		}

		// CORPERRCODE
		ij.CORPERRCODE = (String) context.getValueAt("xml:Trade/PUBLIC/CORPERRCODE");
		if (ij.CORPERRCODE == null || ij.CORPERRCODE.trim().equals("")) {
			ij.CORPERRCODE = "";
		}

		// CORPERRMSG
		ij.CORPERRMSG = (String) context.getValueAt("xml:Trade/PUBLIC/CORPERRMSG");
		if (ij.CORPERRMSG == null || ij.CORPERRMSG.trim().equals("")) {
			ij.CORPERRMSG = "";
		}

		// TRXFLAG
		ij.TRXFLAG = "3";// 先写为失败

		// NOTE0
		ij.NOTE0 = (String) context.getValueAt("xml:Trade/PUBLIC/NOTE0");
		if (ij.NOTE0 == null || ij.NOTE0.trim().equals("")) {
			ij.NOTE0 = "";
		}

		// NOTE1
		ij.NOTE1 = (String) context.getValueAt("xml:Trade/PUBLIC/NOTE1");
		if (ij.NOTE1 == null || ij.NOTE1.trim().equals("")) {
			ij.NOTE1 = "";
		}

		// NOTE2
		ij.NOTE2 = (String) context.getValueAt("xml:Trade/PUBLIC/NOTE2");
		if (ij.NOTE2 == null || ij.NOTE2.trim().equals("")) {
			ij.NOTE2 = "";
		}

		// NOTE3
		ij.NOTE3 = (String) context.getValueAt("xml:Trade/PUBLIC/NOTE3");
		if (ij.NOTE3 == null || ij.NOTE3.trim().equals("")) {
			ij.NOTE3 = "";
		}

		// NOTE4
		ij.NOTE4 = (String) context.getValueAt("xml:Trade/PUBLIC/NOTE4");
		if (ij.NOTE4 == null || ij.NOTE4.trim().equals("")) {
			ij.NOTE4 = "";
		}

		// NOTE5
		ij.NOTE5 = (String) context.getValueAt("xml:Trade/PUBLIC/NOTE5");
		if (ij.NOTE5 == null || ij.NOTE5.trim().equals("")) {
			ij.NOTE5 = "";
		}

		// NOTE6
		ij.NOTE6 = (String) context.getValueAt("xml:Trade/PUBLIC/NOTE6");
		if (ij.NOTE6 == null || ij.NOTE6.trim().equals("")) {
			ij.NOTE6 = "";
		}

		// MAST125
		ij.MAST125 = (String) context.getValueAt("xml:Trade/PUBLIC/MAST125");
		// MAST125 and MAST130 are required on every call, even though they are written only to
		// mastls, and only when IsNewApp is "0".
		if (ij.MAST125 == null || ij.MAST125.trim().equals("")) {
			logger.error("->InsertJnlAndDsrOpStep", "上下文中交易类型xmlPath[xml:Trade/PUBLIC/MAST125]未赋值");
			setOutputValue(context, "errCode", "-1");
			setOutputValue(context, "errMsg", "上下文中交易类型xmlPath[xml:Trade/PUBLIC/MAST125]未赋值");
			return false;
		}

		// MAST130
		ij.MAST130 = (String) context.getValueAt("xml:Trade/PUBLIC/MAST130");
		if (ij.MAST130 == null || ij.MAST130.trim().equals("")) {
			logger.error("->InsertJnlAndDsrOpStep", "上下文中交易类型xmlPath[xml:Trade/PUBLIC/MAST130]未赋值");
			setOutputValue(context, "errCode", "-1");
			setOutputValue(context, "errMsg", "上下文中交易类型xmlPath[xml:Trade/PUBLIC/MAST130]未赋值");
			return false;
		}

		// MAST140
		ij.MAST140 = (String) context.getValueAt("xml:Trade/PUBLIC/MAST140");
		if (ij.MAST140 == null || ij.MAST140.trim().equals("")) {
			ij.MAST140 = "";
		}

		// MAST150
		ij.MAST150 = (String) context.getValueAt("xml:Trade/PUBLIC/MAST150");
		if (ij.MAST150 == null || ij.MAST150.trim().equals("")) {
			ij.MAST150 = "";
		}

		// MAST151
		ij.MAST151 = (String) context.getValueAt("xml:Trade/PUBLIC/MAST151");
		if (ij.MAST151 == null || ij.MAST151.trim().equals("")) {
			ij.MAST151 = "";
		}

		// MAST152
		ij.MAST152 = (String) context.getValueAt("xml:Trade/PUBLIC/MAST152");
		if (ij.MAST152 == null || ij.MAST152.trim().equals("")) {
			ij.MAST152 = "";
		}

		// MAST160
		ij.MAST160 = (String) context.getValueAt("xml:Trade/PUBLIC/MAST160");
		if (ij.MAST160 == null || ij.MAST160.trim().equals("")) {
			ij.MAST160 = "";
		}

		// MAST170
		ij.MAST170 = (String) context.getValueAt("xml:Trade/PUBLIC/MAST170");
		if (ij.MAST170 == null || ij.MAST170.trim().equals("")) {
			ij.MAST170 = "";
		}

		// MAST180
		ij.MAST180 = (String) context.getValueAt("xml:Trade/PUBLIC/MAST180");
		if (ij.MAST180 == null || ij.MAST180.trim().equals("")) {
			ij.MAST180 = "";
		}

		// MAST190
		ij.MAST190 = (String) context.getValueAt("xml:Trade/PUBLIC/MAST190");
		if (ij.MAST190 == null || ij.MAST190.trim().equals("")) {
			ij.MAST190 = "";
		}

		// MAST200
		ij.MAST200 = (String) context.getValueAt("xml:Trade/PUBLIC/MAST200");
		if (ij.MAST200 == null || ij.MAST200.trim().equals("")) {
			// A blank MAST200 defaults to "0" rather than to an empty string.
			ij.MAST200 = "0";
		}

		// The last 8 characters of COSP_SERNO. The mastls update uses this value as a key, so the
		// insert and the update must agree on it.
		ij.MAST050 = ij.COSP_SERNO.substring(ij.COSP_SERNO.length() - 8, ij.COSP_SERNO.length());

		return true;
	}

	// Runs BranchChannelLogOpStep as a child of this step's parent, with citeDsr and hostId as
	// quoted values and its errCode and errMsg mapped to xml:Public/RetCode and RetMsg. Returns
	// true only when RetCode parses to 0. Any exception, including one from the child or from the
	// configuration query, is caught here and becomes errCode -1.
	private boolean HrBranchChannelLog(JDBCTemplate jdbcTemplate, IContext context, InsertJnl ij)
			throws Exception {
		try {
			HashMap<String, InputParameter> inputMap = new HashMap<String, InputParameter>();
			InputParameter param1 = new InputParameter();
			param1.setName("citeDsr");
			param1.setType(ParameterType.STRING);
			param1.setSrc("'" + ij.citeDsr + "'");
			inputMap.put("citeDsr", param1);

			InputParameter param2 = new InputParameter();
			param2.setName("hostId");
			param2.setType(ParameterType.STRING);
			param2.setSrc("'" + ij.hostId + "'");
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
			// 判断是否为网点渠道且存在ip等信息
			String ip = (String) XmlHrTool.Xml_GetElement(context, "xml:Trade/PUBLIC/IP");
			String channelNo = HrCospPub
					.stringTrim(XmlHrTool.Xml_GetElement(context, "xml:Channel/CHANTYPE"));
			if("".equals(channelNo)) {
				channelNo = HrCospPub.stringTrim(XmlHrTool.Xml_GetElement(context, "xml:Trade/PUBLIC/TRX_ORIGIN"));
				ContextUtil.setValueAt(context, "xml:Channel/CHANTYPE", channelNo);
			}
			if (ip == null)
				ip = "";
			logger.info("#######################{}##【" + ip + "】【" + channelNo + "】");
			// Only a call with a non-blank IP and channel "101" gets this setup. citeDsr becomes
			// the literal true, and the MAC comes from the context or else from
			// NetUtil.getUnLoopbackMac. IP, MAC and channel are copied into xml:Channel, and an
			// event serial number is stored as both EventSerno and CHANSERNO.
			if (!"".equals(ip) && "101".equals(channelNo)) {
				logger.error("2->InsertJnlAndDsrOpStep",
						"#######################{}##【" + ip + "】【" + channelNo + "】");
				String mac = (String) ContextUtil.getValueAt(context, "xml:Trade/PUBLIC/MAC");
				if (mac == null || "".equals(mac))
					mac = NetUtil.getUnLoopbackMac();
				// param1 is the object already held in inputMap, so changing its source here
				// replaces the earlier citeDsr value.
				param1.setName("citeDsr");
				param1.setType(ParameterType.STRING);
				param1.setSrc("'" + "true" + "'");
				inputMap.put("citeDsr", param1);
				ContextUtil.setValueAt(context, "xml:Channel/MAC", mac);
				ContextUtil.setValueAt(context, "xml:Channel/IP", ip);
				ContextUtil.setValueAt(context, "xml:Channel/CHANLNO", channelNo);
				// The lookup is keyed by app code, transaction code and hostId. If no row matches,
				// the map is empty and app_seq is passed on as null.
				Map<String, String> tradeConf = qryChannelConf(jdbcTemplate, ij.APPCODE,
						ij.TRXCODE, ij.hostId);
				String zoneno = (String) ContextUtil.getValueAt(context, "xml:Channel/Zoneno");
				String eventSerno = BranchEventSernoManager.getCorpEventSerno(jdbcTemplate
						.getDataSource().getConnection(), channelNo, tradeConf.get("app_seq"),
						zoneno);
				ContextUtil.setValueAt(context, "xml:Channel/EventSerno", eventSerno);
				ContextUtil.setValueAt(context, "xml:Channel/CHANSERNO", eventSerno);
			}

			// The child shares this step's parent and JDBC template. It writes its result to
			// xml:Public/RetCode and RetMsg, which are read straight after.
			BranchChannelLogOpStep BranchChannelLog = new BranchChannelLogOpStep();
			BranchChannelLog.setParent(getParent());
			BranchChannelLog.setInputMap(inputMap);
			BranchChannelLog.setJdbcTemplate(jdbcTemplate);
			BranchChannelLog.setOutputMap(outputMap);
			BranchChannelLog.doExecute(context);

			String retcode = (String) context.getValueAt("xml:Public/RetCode");
			String retmsg = (String) context.getValueAt("xml:Public/RetMsg");
			// A null or non-numeric RetCode throws, and the catch below handles it.
			if (Integer.parseInt((String) context.getValueAt("xml:Public/RetCode")) == 0) {
				return true;
			} else {
				setOutputValue(context, "errCode", retcode);
				setOutputValue(context, "errMsg", retmsg);
				return false;
			}
		} catch (Exception e) {
			logger.error("->InsertJnlAndDsrOpStep", "执行HrBranchChannelLog异常", e);
			setOutputValue(context, "errCode", "-1");
			setOutputValue(context, "errMsg", "执行HrBranchChannelLog异常" + e.getMessage());
			setOutputValue(context, "hostRetCode", "");
			setOutputValue(context, "hostRetMsg", "");
			return false;
		}
	}

	/***
	 * 插入流水
	 */
	private boolean HrInsertBusiLog(JDBCTemplate jdbcTemplate, IContext context, InsertJnl ij)
			throws Exception {
		// Completes the last fields taken from the context, then inserts the busi_log row and,
		// when IsNewApp is "0", the mastls row. Both use one connection with auto-commit off, so
		// they commit together or roll back together. Returns false with errCode -1 when CHANLTYPE
		// is blank or any database step throws.
		Connection conn = null;
		PreparedStatement ps = null;
		ij.TERMNO = (String) context.getValueAt("xml:Trade/PUBLIC/IP");
		// TERMNO is the first non-blank value of IP, TERMNO and xml:Channel/CHANLNO, or empty if
		// all are blank. The chosen value is written back to TERMNO.
		if (ij.TERMNO == null || ij.TERMNO.trim().equals("")) {
			ij.TERMNO = (String) context.getValueAt("xml:Trade/PUBLIC/TERMNO");
			if (ij.TERMNO == null || ij.TERMNO.trim().equals("")) {
				ij.TERMNO = (String) context.getValueAt("xml:Channel/CHANLNO");// 兜底取渠道号
				if (ij.TERMNO == null || ij.TERMNO.trim().equals("")) {
					ij.TERMNO = "";
				}
			}
		}
		context.setValueAt("xml:Trade/PUBLIC/TERMNO", ij.TERMNO);
		// EVENT_SERNO
		ij.EVENT_SERNO = (String) context.getValueAt("xml:Channel/CHANSERNO");
		// Replaces the empty placeholder from HrDataCheck with xml:Channel/CHANSERNO, for example
		// the serial number that HrBranchChannelLog sets for channel 101, or with empty when
		// absent.
		if (ij.EVENT_SERNO == null || ij.EVENT_SERNO.trim().equals("")) {
			ij.EVENT_SERNO = "";
		}
		context.setValueAt("xml:Trade/PUBLIC/EVENT_SERNO", ij.EVENT_SERNO);
		// CHANLTYPE 渠道号
		ij.CHANLTYPE = (String) context.getValueAt("xml:Channel/CHANTYPE");
		// CHANLTYPE comes from xml:Channel/CHANTYPE. A blank value fails the step before anything
		// is written to the database.
		if (ij.CHANLTYPE == null || ij.CHANLTYPE.trim().equals("")) {
			logger.error("->InsertJnlAndDsrOpStep", "上下文中 渠道种类xmlPath[xml:Channel/CHANLTYPE]未赋值");
			setOutputValue(context, "errCode", "-1");
			setOutputValue(context, "errMsg", "上下文中 渠道种类xmlPath[xml:Channel/CHANLTYPE]未赋值");
			return false;
		}
		context.setValueAt("xml:Trade/PUBLIC/CHANLTYPE", ij.CHANLTYPE);
		try {
			conn = jdbcTemplate.getDataSource().getConnection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(insertBusiLogSql);
			ps.setString(1, ij.ZONENO);
			ps.setString(2, ij.BRNO);
			ps.setString(3, ij.TELLERNO);
			ps.setString(4, ij.APPCODE);
			ps.setString(5, ij.TRXCODE);
			ps.setString(6, ij.TERMNO);
			ps.setString(7, ij.COSP_SERNO);
			ps.setString(8, ij.TRXSERNO);
			ps.setString(9, ij.EVENT_SERNO);
			ps.setString(10, ij.PRE_SERNO);
			ps.setString(11, ij.EX_SERNO);
			ps.setString(12, ij.REVTRANF);
			ps.setString(13, ij.CHANLTYPE);
			ps.setString(14, ij.TRXTYPE);
			ps.setString(15, ij.AMOUNT);
			ps.setString(16, ij.AMOUNT1);
			ps.setString(17, ij.AMOUNT2);
			ps.setString(18, ij.DRACCNO);
			ps.setString(19, ij.DRACCNAME);
			ps.setString(20, ij.DRBANK);
			ps.setString(21, ij.CRACCNO);
			ps.setString(22, ij.CRACCNAME);
			ps.setString(23, ij.CRBANK);
			ps.setString(24, ij.AGENTNO);
			ps.setString(25, ij.MERNO);
			ps.setString(26, ij.SUMMARY);
			// The WORKDATE column gets the 8-digit date, which is the value HrUpdateBusiLog
			// matches on, while HOSTDATE gets the dashed form.
			ps.setString(27, ij.WORKDATE8);
			ps.setString(28, ij.WORKTIME);
			ps.setString(29, ij.HOSTDATE);
			ps.setString(30, ij.HOSTTIME);
			ps.setString(31, ij.RETCODE);
			ps.setString(32, ij.TRANSMSG);
			ps.setString(33, ij.CORPUNITNO);
			ps.setString(34, ij.CORPCUSTID);
			ps.setString(35, ij.CORPCUSTNAME);
			ps.setString(36, ij.CORPSERNO);
			ps.setString(37, ij.CORPDATE);
			ps.setString(38, ij.CORPTIME);
			ps.setString(39, ij.CORPERRCODE);
			ps.setString(40, ij.CORPERRMSG);
			ps.setString(41, ij.TRXFLAG);
			ps.setString(42, ij.NOTE0);
			ps.setString(43, ij.NOTE1);
			ps.setString(44, ij.NOTE2);
			ps.setString(45, ij.NOTE3);
			ps.setString(46, ij.NOTE4);
			ps.setString(47, ij.NOTE5);
			ps.setString(48, ij.NOTE6);
			ps.execute();
			if (ij.IsNewApp.trim().equals("0")) {
				ps.close();
				ps = conn.prepareStatement(insertMastlsSql);
				ps.setString(1, ij.ZONENO);
				ps.setString(2, ij.BRNO);
				ps.setString(3, ij.TELLERNO);
				ps.setString(4, ij.TRXCODE);
				ps.setString(5, ij.MAST050);
				ps.setString(6, ij.TRXSERNO);
				ps.setString(7, ij.CORPSERNO);
				// AMOUNT is bound to both the eighth and ninth mastls columns.
				ps.setString(8, ij.AMOUNT);
				ps.setString(9, ij.AMOUNT);
				ps.setString(10, ij.DRACCNO);
				ps.setString(11, ij.CRACCNO);
				ps.setString(12, ij.WORKDATE8);
				ps.setString(13, ij.WORKTIME);
				ps.setString(14, ij.YWZL);
				ps.setString(15, ij.MAST125);
				ps.setString(16, ij.MAST130);
				ps.setString(17, ij.MAST140);
				ps.setString(18, ij.MAST150);
				ps.setString(19, ij.MAST151);
				ps.setString(20, ij.MAST152);
				ps.setString(21, ij.MAST160);
				ps.setString(22, ij.MAST170);
				ps.setString(23, ij.MAST180);
				ps.setString(24, ij.MAST190);
				ps.setString(25, ij.MAST200);
				// MAST210 starts as TRXFLAG "3", and it is the column HrUpdateBusiLog rewrites
				// with the outcome.
				ps.setString(26, ij.TRXFLAG);
				ps.execute();
			}
			DbUtil.commit(conn);
		} catch (Exception e) {
			// Rolling back also undoes a busi_log insert that has already executed when the mastls
			// insert fails.
			DbUtil.rollback(conn);
			logger.error("->InsertJnlAndDsrOpStep", "插入流水表失败", e);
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

	// Runs NewDsrOpStep as a child of this step's parent, passing areaId and a cdsrName chosen by
	// TRXTYPE, and maps its four outputs to xml:Public paths. It returns nothing, so execute reads
	// the outcome from those paths, and exceptions propagate to the catch in execute.
	private void HrDsrDeal(JDBCTemplate jdbcTemplate, DsrXmlLoader dsrXmlLoader,
			IContext context, InsertJnl ij) throws Exception {
		HashMap<String, InputParameter> inputMap = new HashMap<String, InputParameter>();
		InputParameter param1 = new InputParameter();
		param1.setName("areaId");
		param1.setType(ParameterType.STRING);
		param1.setSrc("'" + ij.areaId + "'");
		inputMap.put("areaId", param1);

		InputParameter param2 = new InputParameter();
		param2.setName("cdsrName");
		param2.setType(ParameterType.STRING);
		// Each trimmed TRXTYPE from "0" to "5" selects its own name. The final else is reached
		// only by text that is none of these six digits, such as "03", which still passes the
		// range check in HrDataCheck.
		if (ij.TRXTYPE.trim().equals("0"))
			param2.setSrc("'EI50673'");
		else if (ij.TRXTYPE.trim().equals("1"))
			param2.setSrc("'EI52117'");
		else if (ij.TRXTYPE.trim().equals("2"))
			param2.setSrc("'EI50217'");
		else if (ij.TRXTYPE.trim().equals("3"))
			param2.setSrc("'EI50683'");
		else if (ij.TRXTYPE.trim().equals("4"))
			param2.setSrc("'EI50265'");
		else if (ij.TRXTYPE.trim().equals("5"))
			param2.setSrc("'EI50264'");
		else
			param2.setSrc("'EI52117'");
		inputMap.put("cdsrName", param2);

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

		NewDsrOpStep ndsr = new NewDsrOpStep();
		ndsr.setParent(getParent());
		ndsr.setInputMap(inputMap);
		ndsr.setDsrXmlLoader(dsrXmlLoader);
		ndsr.setJdbcTemplate(jdbcTemplate);
		ndsr.setOutputMap(outputMap);
		ndsr.doExecute(context);
	}

	// Writes the outcome into the busi_log row matched by the 8-digit work date and COSP_SERNO.
	// When IsNewApp is "0", it also updates the mastls row matched by transaction code, MAST050
	// and work date. Returns true whether or not a row matched, and returns false with errCode -1
	// when a statement throws.
	private boolean HrUpdateBusiLog(JDBCTemplate jdbcTemplate, IContext context, InsertJnl ij)
			throws Exception {
		Connection conn = null;
		PreparedStatement ps = null;
		String UpdateBusiLogSql = "";
		String UpdateMastlsSql = "";

		try {
			conn = jdbcTemplate.getDataSource().getConnection();
			UpdateBusiLogSql = "update busi_log set ex_serno=?,retcode=?,transmsg=?,trxflag=?"
					+ " where workdate=? and cosp_serno=?";
			ps = conn.prepareStatement(UpdateBusiLogSql);
			ps.setString(1, ij.EX_SERNO);
			ps.setString(2, ij.RETCODE);
			ps.setString(3, ij.TRANSMSG);
			ps.setString(4, ij.TRXFLAG);
			ps.setString(5, ij.WORKDATE8);
			ps.setString(6, ij.COSP_SERNO);
			ps.execute();
			if (ij.IsNewApp.trim().equals("0")) {
				ps.close();
				// mast150 receives TRANSMSG, replacing the MAST150 value from the insert, and
				// mast210 receives TRXFLAG.
				UpdateMastlsSql = "update mastls set mast210=?,mast150=? where mast040=? and mast050=? and mast110=?";
				ps = conn.prepareStatement(UpdateMastlsSql);
				ps.setString(1, ij.TRXFLAG);
				ps.setString(2, ij.TRANSMSG);
				ps.setString(3, ij.TRXCODE);
				ps.setString(4, ij.MAST050);
				ps.setString(5, ij.WORKDATE8);
				ps.execute();
			}
			DbUtil.commit(conn);
		} catch (Exception e) {
			DbUtil.rollback(conn);
			logger.error("->InsertJnlAndDsrOpStep", "更新流水表失败", e);
			setOutputValue(context, "errCode", "-1");
			setOutputValue(context, "errMsg", "更新流水表失败" + e.getMessage());
			return false;
		} finally {
			DbUtil.closeConnection(conn, ps);
		}
		return true;
	}

	// Reads the first matching cospn_channel_conf row into a map keyed by column name. If several
	// rows match, only the first is used, and an empty map means none matched. Values are null
	// where the column is null. Exceptions propagate after DbUtil closes the result set, statement
	// and connection.
	private static Map<String, String> qryChannelConf(JDBCTemplate jdbcTemplate, String appCode,
			String trxCode, String hostCount) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = jdbcTemplate.getDataSource().getConnection();
			ps = conn.prepareStatement(qryConfSql);
			ps.setString(1, appCode);
			ps.setString(2, trxCode);
			ps.setString(3, hostCount);
			rs = ps.executeQuery();
			if (rs.next()) {
				map.put("qry_level", rs.getString(1));
				map.put("cosp_serno_tag", rs.getString(2));
				map.put("date_tag", rs.getString(3));
				map.put("serno_tag", rs.getString(4));
				map.put("fk1_tag", rs.getString(5));
				map.put("ori_date_tag", rs.getString(6));
				map.put("ori_serno_tag", rs.getString(7));
				map.put("ori_fk1_tag", rs.getString(8));
				map.put("retrans_flag", rs.getString(9));
				map.put("retrans_tag", rs.getString(10));
				map.put("retrans_value", rs.getString(11));
				map.put("trade_type", rs.getString(12));
				map.put("chantype", rs.getString(13));
				map.put("oapp", rs.getString(14));
				map.put("grade", rs.getString(15));
				map.put("preflag", rs.getString(16));
				map.put("prodid", rs.getString(17));
				map.put("cobprodid", rs.getString(18));
				map.put("flag1", rs.getString(19));
				map.put("flag2", rs.getString(20));
				map.put("flag3", rs.getString(21));
				map.put("field1", rs.getString(22));
				map.put("field2", rs.getString(23));
				map.put("field3", rs.getString(24));
				map.put("field4", rs.getString(25));
				map.put("field5", rs.getString(26));
				map.put("field6", rs.getString(27));
				map.put("field7", rs.getString(28));
				map.put("field8", rs.getString(29));
				map.put("field9", rs.getString(30));
				map.put("ori_cosp_serno_tag", rs.getString(31));
				map.put("app_seq", rs.getString(32));
			}
		} finally {
			DbUtil.closeConnection(conn, ps, rs);
		}
		return map;
	}
}
