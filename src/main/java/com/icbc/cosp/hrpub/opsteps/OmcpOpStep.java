/*
 * Runs one payment step of a trade flow. It reads payment and channel fields from the context,
 * checks them, and fills an Omcp holder and a BusiLog record. It then commits the log rows,
 * exchanges one message with a host over a socket, and rewrites the log rows with the host's
 * outcome. execute drives the order initOmcp, IsNewApp check, HrInsertBusiLog, executeComm,
 * HrUpdateBusiLog, and any failure ends the chain after writing the errCode and errMsg outputs.
 * executeComm picks between a formatter-driven path and executeOld; both use CreatSocket,
 * CloseSocket and the server table in tServers. The logger field is set at the start of execute
 * and read by the helpers, so they must run inside execute.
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
import com.icbc.cospn.util.StringUtil;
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
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Base64;
import java.util.HashMap;
import java.util.Properties;

/**
 * Declares the step's contract: IsNewApp, citeDsr, hostId, commId and sendbuf must be supplied,
 * while timeOut and securityManager may be absent. On the normal path errCode ends up holding the
 * host return code, because execute overwrites whatever executeComm wrote. It is "-1" when a step
 * of its own fails.
 */
@Input(name={"IsNewApp","citeDsr","hostId","commId", "sendbuf","timeOut","securityManager"}, type={"String","String","String","String", "String","String","String"}, mustInput={true,true,true,true, true,false,false},
		description={"1-新应用,0-老应用","是否行内渠道第一次上主机","上主机标识","通讯服务器配置ID", "发送的报文","超时时间(毫秒)","报文加解密类"},
		isVariable={false,false,false,false, true,false,true})
@Output(name={"recvbuf","errCode","errMsg","hostRetCode","hostRetMsg"}, type={"String","String","String","String","String"}, description={"接收报文","错误代码","错误信息","主机错误码","主机错误信息"})
public class OmcpOpStep extends OperationStep {
	// Server settings keyed by commId. executeComm, executeOld and CreatSocket read host, port,
	// timeout, encoding and both length limits from the entry for that key.
	@Reference(name="TServers", defaultModuleId="tServers")
	private CommServers tServers;

	// Gives the DataSource for the log inserts and updates and for message logging, and is also
	// handed to security managers, formatters and the nested branch-channel step.
	@Reference(name="jdbcTemplate", defaultModuleId="jdbcTemplate")
	private JDBCTemplate jdbcTemplate;

	public static final String COSP_LOG_TYPE = "->tc4cosp";

	// Reassigned on each execute call, to the trade logger or to the CTP log when that is null.
	// initOmcp, HrBranchChannelLog and the log helpers use this field, so they must run after
	// execute has set it.
	private Log logger = null;

	public void setTServers(CommServers tServers) {
		this.tServers = tServers;
	}

	public void setJdbcTemplate(JDBCTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	// 48 columns match 48 placeholders, bound by position in HrInsertBusiLog. Adding a column
	// means adding a placeholder and shifting every later setString index. The WORKDATE column
	// receives WORKDATE8, not WORKDATE.
	private static String insertBusiLogSql = "insert into busi_log (ZONENO, BRNO, TELLERNO, APPCODE, TRXCODE, TERMNO,"
			+ "COSP_SERNO, TRXSERNO, EVENT_SERNO, PRE_SERNO, EX_SERNO, REVTRANF, CHANLTYPE, TRXTYPE, AMOUNT, AMOUNT1, "
			+ "AMOUNT2, DRACCNO, DRACCNAME, DRBANK, CRACCNO, CRACCNAME, CRBANK, AGENTNO, MERNO, SUMMARY, WORKDATE, "
			+ "WORKTIME, HOSTDATE, HOSTTIME, RETCODE, TRANSMSG, CORPUNITNO, CORPCUSTID, CORPCUSTNAME, CORPSERNO, "
			+ "CORPDATE, CORPTIME, CORPERRCODE, CORPERRMSG, TRXFLAG, NOTE0, NOTE1, NOTE2, NOTE3, NOTE4, NOTE5, NOTE6) "
			+ "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

	// 26 placeholders. MAST040 gets TRXCODE, MAST050 the 8-character serial tail, MAST110
	// WORKDATE8 and MAST210 TRXFLAG. HrUpdateBusiLog finds the row again by those first three and
	// rewrites MAST210 and MAST150.
	private static String insertMastlsSql = "insert into mastls (MAST010, MAST020, MAST030, MAST040, MAST050, MAST055, MAST060, MAST070, "
			+ "MAST080, MAST090, MAST100, MAST110, MAST115, MAST120, MAST125, MAST130, MAST140, MAST150, MAST151, "
			+ "MAST152, MAST160, MAST170, MAST180, MAST190, MAST200, MAST210) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
			+ "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

	// Delegates to initOmcp. It returns 0 when the context is complete and -1, with errCode and
	// errMsg already set, when a mandatory field is blank. Runtime errors such as a short serial
	// or a non-numeric mode propagate as exceptions instead of -1.
	private int init(IContext context, BusiLog busiLog, Omcp omcp) throws Exception {
		return initOmcp(context, busiLog, omcp);
	}

	/**
	 * 从上下文初始化缴费信息及业务流水字段
	 */
	private int initOmcp(IContext context, BusiLog busiLog, Omcp omcp) throws Exception {
		// TRX_ORIGIN and ZONENO are read before any check. The blank checks then run as
		// TRX_ORIGIN, BRNO, ZONENO, so only the first missing field is reported.
		String trx_origin = (String) context.getValueAt("xml:Trade/PUBLIC/TRX_ORIGIN");
		String zoneno = (String) context.getValueAt("xml:Trade/PUBLIC/ZONENO");
		if (trx_origin == null || trx_origin.trim().equals("")) {
			logger.error("->OmcpOpStep", "上下文中xmlPath[xml:Trade/PUBLIC/TRX_ORIGIN]未赋值");
			setOutputValue(context, "errCode", "-1");
			setOutputValue(context, "errMsg", "上下文中xmlPath[xml:Trade/PUBLIC/TRX_ORIGIN]未赋值");
			return -1;
		}

		String brno = (String) context.getValueAt("xml:Trade/PUBLIC/BRNO");
		if (brno == null || brno.trim().equals("")) {
			logger.error("->OmcpOpStep", "上下文中xmlPath[xml:Trade/PUBLIC/BRNO]未赋值");
			setOutputValue(context, "errCode", "-1");
			setOutputValue(context, "errMsg", "上下文中xmlPath[xml:Trade/PUBLIC/BRNO]未赋值");
			return -1;
		}

		if (zoneno == null || zoneno.trim().equals("")) {
			logger.error("->OmcpOpStep", "上下文中xmlPath[xml:Trade/PUBLIC/ZONENO]未赋值");
			setOutputValue(context, "errCode", "-1");
			setOutputValue(context, "errMsg", "上下文中xmlPath[xml:Trade/PUBLIC/ZONENO]未赋值");
			return -1;
		}

		// A missing or blank paymentType becomes TRXMODE "0", and any other value is copied
		// verbatim. Integer.parseInt later throws for a value such as "A", while "01" counts as
		// mode 1.
		omcp.setPaymentType((String) context.getValueAt("xml:Trade/PRIVATE/paymentType"));
		if (omcp.getPaymentType() == null || omcp.getPaymentType().trim().equals("")) {
			omcp.setTRXMODE("0");
		} else {
			omcp.setTRXMODE(omcp.getPaymentType());
		}
		busiLog.setYWZL((String) context.getValueAt("xml:Trade/PUBLIC/MAST120"));
		// Only "0" makes MAST120 mandatory. The 0/1 check on IsNewApp happens later, in execute,
		// after init has run.
		if (omcp.getIsNewApp().trim().equals("0")) {
			if (busiLog.getYWZL() == null || busiLog.getYWZL().trim().equals("")) {
				logger.error("->OmcpOpStep", "上下文中xmlPath[xml:Trade/PUBLIC/MAST120]未赋值");
				setOutputValue(context, "errCode", "-1");
				setOutputValue(context, "errMsg", "上下文中xmlPath[xml:Trade/PUBLIC/MAST120]未赋值");
				return -1;
			}
		}

		// AGENTNO is copied into the payment node, and the business code is fixed to omcp0050, in
		// every mode and before any further check.
		omcp.setAgentno((String) context.getValueAt("xml:Trade/PUBLIC/AGENTNO"));
		context.setValueAt("xml:Trade/PRIVATE/payment/agentno", omcp.getAgentno());
		context.setValueAt("xml:Trade/APPROOT/UP/BIZCODE", "omcp0050");

		busiLog.setCOSP_SERNO((String) context.getValueAt("xml:Channel/CospSerno"));
		// seria8 is the last 8 characters of the channel serial; for a 20-character COSP_SERNO
		// that is characters 13 to 20. A null serial, or one shorter than 8 characters, throws
		// here, and execute's catch then ends the step.
		String seria8 = busiLog.getCOSP_SERNO().substring(busiLog.getCOSP_SERNO().length() - 8,
				busiLog.getCOSP_SERNO().length());

		// Only presence is checked, not format. The amount is later copied into AMOUNT, into the
		// payBizInfo totals and, when MAST070 is blank, into AMOUNT1.
		omcp.setTotalAmount((String) context.getValueAt("xml:Trade/PRIVATE/payment/totalAmount"));
		if (omcp.getTotalAmount() == null || omcp.getTotalAmount().trim().equals("")) {
			logger.error("->OmcpOpStep", "上下文中xmlPath[xml:Trade/PRIVATE/payment/totalAmount]未赋值");
			setOutputValue(context, "errCode", "-1");
			setOutputValue(context, "errMsg", "上下文中xmlPath[xml:Trade/PRIVATE/payment/totalAmount]未赋值");
			return -1;
		}

		omcp.setCatrFlag((String) context.getValueAt("xml:Trade/PRIVATE/payment/catrFlag"));
		if (omcp.getCatrFlag() == null || omcp.getCatrFlag().trim().equals("")) {
			// A blank catrFlag defaults to "1", transfer according to the log text, and that makes
			// custAcct mandatory below.
			omcp.setCatrFlag("1");
		}
		logger.error("->OmcpOpStep",
				"上下文中xmlPath[xml:Trade/PRIVATE/payment/catrFlag]的值为:[" + omcp.getCatrFlag() + "](0为现金，1为转帐)");

		omcp.setCustAcct((String) context.getValueAt("xml:Trade/PRIVATE/payment/custAcct"));
		// Only catrFlag "0" (cash) lets custAcct be absent. Every other value, including the
		// default "1" or an unexpected "2", requires an account.
		if (!"0".equals(omcp.getCatrFlag())) {
			if (omcp.getCustAcct() == null || omcp.getCustAcct().trim().equals("")) {
				logger.error("->OmcpOpStep", "上下文中xmlPath[xml:Trade/PRIVATE/payment/custAcct]未赋值");
				setOutputValue(context, "errCode", "-1");
				setOutputValue(context, "errMsg", "上下文中xmlPath[xml:Trade/PRIVATE/payment/custAcct]未赋值");
				return -1;
			}
		}

		// trxBrNo, trxTeller, bankFlag and the three payBizInfo fields are mandatory in every
		// mode. trxTeller later becomes TELLERNO in both log tables.
		omcp.setTrxBrNo((String) context.getValueAt("xml:Trade/PRIVATE/payment/trxBrNo"));
		if (omcp.getTrxBrNo() == null || omcp.getTrxBrNo().trim().equals("")) {
			logger.error("->OmcpOpStep", "上下文中xmlPath[xml:Trade/PRIVATE/payment/trxBrNo]未赋值");
			setOutputValue(context, "errCode", "-1");
			setOutputValue(context, "errMsg", "上下文中xmlPath[xml:Trade/PRIVATE/payment/trxBrNo]未赋值");
			return -1;
		}

		omcp.setTrxTeller((String) context.getValueAt("xml:Trade/PRIVATE/payment/trxTeller"));
		if (omcp.getTrxTeller() == null || omcp.getTrxTeller().trim().equals("")) {
			logger.error("->OmcpOpStep", "上下文中xmlPath[xml:Trade/PRIVATE/payment/trxTeller]未赋值");
			setOutputValue(context, "errCode", "-1");
			setOutputValue(context, "errMsg", "上下文中xmlPath[xml:Trade/PRIVATE/payment/trxTeller]未赋值");
			return -1;
		}

		omcp.setBankFlag((String) context.getValueAt("xml:Trade/PRIVATE/payment/bankFlag"));
		if (omcp.getBankFlag() == null || omcp.getBankFlag().trim().equals("")) {
			logger.error("->OmcpOpStep", "上下文中xmlPath[xml:Trade/PRIVATE/payment/bankFlag]未赋值");
			setOutputValue(context, "errCode", "-1");
			setOutputValue(context, "errMsg", "上下文中xmlPath[xml:Trade/PRIVATE/payment/bankFlag]未赋值");
			return -1;
		}

		// trxsqnb and trxsqns are concatenated later, trxsqns first, into TRXSERNO.
		omcp.setTrxsqnb((String) context.getValueAt("xml:Trade/PRIVATE/billInfo/List/payBizInfo/trxsqnb"));
		if (omcp.getTrxsqnb() == null || omcp.getTrxsqnb().trim().equals("")) {
			logger.error("->OmcpOpStep", "上下文中xmlPath[xml:Trade/PRIVATE/billInfo/List/payBizInfo/trxsqnb]未赋值");
			setOutputValue(context, "errCode", "-1");
			setOutputValue(context, "errMsg", "上下文中xmlPath[xml:Trade/PRIVATE/billInfo/List/payBizInfo/trxsqnb]未赋值");
			return -1;
		}

		omcp.setTrxsqns((String) context.getValueAt("xml:Trade/PRIVATE/billInfo/List/payBizInfo/trxsqns"));
		if (omcp.getTrxsqns() == null || omcp.getTrxsqns().trim().equals("")) {
			logger.error("->OmcpOpStep", "上下文中xmlPath[xml:Trade/PRIVATE/billInfo/List/payBizInfo/trxsqns]未赋值");
			setOutputValue(context, "errCode", "-1");
			setOutputValue(context, "errMsg", "上下文中xmlPath[xml:Trade/PRIVATE/billInfo/List/payBizInfo/trxsqns]未赋值");
			return -1;
		}

		omcp.setProjectId((String) context.getValueAt("xml:Trade/PRIVATE/billInfo/List/payBizInfo/projectId"));
		if (omcp.getProjectId() == null || omcp.getProjectId().trim().equals("")) {
			logger.error("->OmcpOpStep", "上下文中xmlPath[xml:Trade/PRIVATE/billInfo/List/payBizInfo/projectId]未赋值");
			setOutputValue(context, "errCode", "-1");
			setOutputValue(context, "errMsg", "上下文中xmlPath[xml:Trade/PRIVATE/billInfo/List/payBizInfo/projectId]未赋值");
			return -1;
		}

		// Mode 1 generates the channel, date, reference and bill nodes itself. In any other mode,
		// nodes such as channelType, bizZone, trxDate, orderRefGuid, projectBillNum and COMECHAN
		// must already be in the context, because they are read back unconditionally afterwards.
		if (Integer.parseInt(omcp.getTRXMODE()) == 1) {
			// Agent number is mandatory only in mode 1. The value tested is the one copied from
			// PUBLIC/AGENTNO.
			if (omcp.getAgentno() == null || omcp.getAgentno().trim().equals("")) {
				logger.error("->OmcpOpStep", "上下文中xmlPath[xml:Trade/PRIVATE/payment/agentno]未赋值");
				setOutputValue(context, "errCode", "-1");
				setOutputValue(context, "errMsg", "上下文中xmlPath[xml:Trade/PRIVATE/payment/agentno]未赋值");
				return -1;
			}
			context.setValueAt("xml:Channel/Zoneno", zoneno);

			// Origin "101" maps to servFace "01". Every other origin, for example "102", maps to
			// "10".
			if ("101".equals(trx_origin)) {
				context.setValueAt("xml:Trade/PRIVATE/payment/servFace", "01");
			} else {
				context.setValueAt("xml:Trade/PRIVATE/payment/servFace", "10");
			}
			logger.error("->OmcpOpStep", "上下文中xmlPath[xml:Trade/PUBLIC/TRX_ORIGIN]的值为[" + trx_origin + "]," + "设置节点xmlPath["
					+ "xml:Trade/PRIVATE/payment/servFace" + "]的值为["
					+ (String) context.getValueAt("xml:Trade/PRIVATE/payment/servFace") + "]");

			// CHANTYPE is set before HrBranchChannelLog runs and read back after it, so whatever
			// value that step leaves there is what reaches channelType and COMECHAN.
			context.setValueAt("xml:Channel/CHANTYPE", trx_origin);

			// A false result has already written errCode and errMsg to the outputs, so -1 needs no
			// further reporting here.
			if (!HrBranchChannelLog(jdbcTemplate, context, busiLog, omcp)) {
				return -1;
			}

			context.setValueAt("xml:Trade/PUBLIC/channelType", (String) context.getValueAt("xml:Channel/CHANTYPE"));
			context.setValueAt("xml:Trade/PRIVATE/billInfo/List/payBizInfo/COMECHAN/CHANTYPE",
					(String) context.getValueAt("xml:Channel/CHANTYPE"));
			context.setValueAt("xml:Trade/PRIVATE/billInfo/List/payBizInfo/COMECHAN/CHANSERNO",
					(String) context.getValueAt("xml:Channel/CHANSERNO"));
			// COMECHAN's MAC and CHANLNO are cleared to empty strings rather than left unset.
			context.setValueAt("xml:Trade/PRIVATE/billInfo/List/payBizInfo/COMECHAN/MAC", "");
			context.setValueAt("xml:Trade/PRIVATE/billInfo/List/payBizInfo/COMECHAN/CHANLNO", "");
			// trxDate and trxTime take the current clock and later become HOSTDATE and HOSTTIME in
			// the insert. The host's own date only arrives as hostRetDate in HrUpdateBusiLog.
			context.setValueAt("xml:Trade/PUBLIC/trxDate", DateUtil.format("yyyy-MM-dd"));
			context.setValueAt("xml:Trade/PUBLIC/trxTime", DateUtil.format("HH:mm:ss"));
			context.setValueAt("xml:Trade/PUBLIC/bizZone", zoneno);
			context.setValueAt("xml:Trade/PRIVATE/payment/trxZoneNo", zoneno);

			// Example: origin "101", zone "200" and seria8 "12345678" give "D" + "101" + "00200" +
			// the 8-digit day + "0012345678", 27 characters. transRefGuid differs only by the "F"
			// prefix and by using the origin unpadded, so origin "7" gives "F7..." against
			// "D007...".
			omcp.setOrderRefGuid("D" + StringUtil.lpad(trx_origin, 3, '0') + StringUtil.lpad(zoneno, 5, '0')
					+ DateUtil.format("yyyyMMdd") + StringUtil.lpad(seria8, 10, '0'));
			omcp.setTransRefGuid("F" + trx_origin + StringUtil.lpad(zoneno, 5, '0') + DateUtil.format("yyyyMMdd")
			+ StringUtil.lpad(seria8, 10, '0'));

			context.setValueAt("xml:Trade/PRIVATE/payment/orderRefGuid", omcp.getOrderRefGuid());
			context.setValueAt("xml:Trade/PRIVATE/billInfo/List/payBizInfo/bill/transRefGuid", omcp.getTransRefGuid());

			// Forced to "1" in mode 1, so the later parse always succeeds there.
			context.setValueAt("xml:Trade/PRIVATE/billInfo/List/payBizInfo/projectBillNum", "1");
			context.setValueAt("xml:Trade/PRIVATE/billInfo/List/payBizInfo/totalAmount", omcp.getTotalAmount());
			context.setValueAt("xml:Trade/PRIVATE/billInfo/List/payBizInfo/bill/payAmount", omcp.getTotalAmount());
		}

		// From here the code runs in every mode, copying context nodes back into omcp; in mode 1
		// it picks up the values just generated.
		omcp.setBizCode((String) context.getValueAt("xml:Trade/PUBLIC/bizCode"));
		omcp.setChannelType((String) context.getValueAt("xml:Trade/PUBLIC/channelType"));
		omcp.setBizZone((String) context.getValueAt("xml:Trade/PUBLIC/bizZone"));
		omcp.setTrxDate((String) context.getValueAt("xml:Trade/PUBLIC/trxDate"));
		omcp.setTrxTime((String) context.getValueAt("xml:Trade/PUBLIC/trxTime"));

		omcp.setTRX_ORIGIN((String) context.getValueAt("xml:Trade/PUBLIC/TRX_ORIGIN"));
		omcp.setDueAmount((String) context.getValueAt("xml:Trade/PRIVATE/payment/totalAmount"));
		omcp.setCustAcctNo((String) context.getValueAt("xml:Trade/PRIVATE/payment/custAcctNo"));
		omcp.setBankNo((String) context.getValueAt("xml:Trade/PRIVATE/payment/bankNo"));
		omcp.setTelNo((String) context.getValueAt("xml:Trade/PRIVATE/payment/telNo"));
		omcp.setCustName((String) context.getValueAt("xml:Trade/PRIVATE/payment/custName"));
		omcp.setBusiCode((String) context.getValueAt("xml:Trade/PRIVATE/billInfo/List/payBizInfo/busiCode"));
		omcp.setPayClass((String) context.getValueAt("xml:Trade/PRIVATE/billInfo/List/payBizInfo/payClass"));
		omcp.setPaySubClass((String) context.getValueAt("xml:Trade/PRIVATE/billInfo/List/payBizInfo/paySubClass"));
		// Integer.parseInt on a missing projectBillNum throws NumberFormatException, which execute
		// hands to errorProcess. Outside mode 1 the context must already hold a numeric value.
		omcp.setProjectBillNum(Integer.parseInt(
				(String) context.getValueAt("xml:Trade/PRIVATE/billInfo/List/payBizInfo/projectBillNum")));

		omcp.setCHANTYPE((String) context.getValueAt("xml:Trade/PRIVATE/billInfo/List/payBizInfo/COMECHAN/CHANTYPE"));
		omcp.setCHANSERNO((String) context.getValueAt("xml:Trade/PRIVATE/billInfo/List/payBizInfo/COMECHAN/CHANSERNO"));

		// Both references are re-read from the context. In mode 1 this yields the generated
		// strings; otherwise it yields whatever upstream supplied. orderRefGuid then becomes
		// EX_SERNO.
		omcp.setTransRefGuid((String) context.getValueAt("xml:Trade/PRIVATE/billInfo/List/payBizInfo/bill/transRefGuid"));
		omcp.setOrderRefGuid((String) context.getValueAt("xml:Trade/PRIVATE/payment/orderRefGuid"));

		// From here busiLog is filled for HrInsertBusiLog. PRE_SERNO, AMOUNT2, CRACCNAME, CRBANK,
		// MERNO, SUMMARY, RETCODE and TRANSMSG are not assigned in this class, so they keep
		// BusiLog's initial values.
		busiLog.setZONENO(zoneno);
		busiLog.setBRNO(brno);
		busiLog.setTELLERNO(omcp.getTrxTeller());
		// 交易日期以客户端上送的优先
		busiLog.setWORKDATE8((String) context.getValueAt("xml:Trade/PUBLIC/WORKDATE8"));
		busiLog.setWORKDATE((String) context.getValueAt("xml:Trade/PUBLIC/WORKDATE"));
		// The fallbacks use today's date. WORKDATE8 is the value bound to busi_log and mastls and
		// used as the key in HrUpdateBusiLog, so it must not change between insert and update.
		if (busiLog.getWORKDATE8() == null || busiLog.getWORKDATE8().trim().equals("")) {
			busiLog.setWORKDATE8(DateUtil.format("yyyyMMdd"));
		}
		if (busiLog.getWORKDATE() == null || busiLog.getWORKDATE().trim().equals("")) {
			busiLog.setWORKDATE(DateUtil.format("yyyy-MM-dd"));
		}
		// WORKTIME always takes the current time, even when the client supplied a date.
		busiLog.setWORKTIME(DateUtil.format("HHmmss"));
		busiLog.setHOSTDATE((String) context.getValueAt("xml:Trade/PUBLIC/trxDate"));
		busiLog.setHOSTTIME((String) context.getValueAt("xml:Trade/PUBLIC/trxTime"));

		busiLog.setAPPCODE((String) context.getValueAt("xml:Channel/AppCode"));
		busiLog.setTRXCODE((String) context.getValueAt("xml:Channel/TrxCode"));
		// Placeholder only; HrInsertBusiLog replaces it from IP, TERMNO or CHANLNO before
		// inserting.
		busiLog.setTERMNO(" ");

		busiLog.setCORPCUSTID((String) context
				.getValueAt("xml:Trade/PRIVATE/billInfo/List/payBizInfo/bill/busiCode"));
		// Example: trxsqns "A1" and trxsqnb "0005" give TRXSERNO "A10005".
		busiLog.setTRXSERNO(omcp.getTrxsqns() + omcp.getTrxsqnb());
		// HrInsertBusiLog sets EVENT_SERNO again from the same COMECHAN/CHANSERNO node, falling
		// back to a single space.
		busiLog.setEVENT_SERNO(omcp.getCHANSERNO());
		busiLog.setEX_SERNO(omcp.getOrderRefGuid());
		busiLog.setREVTRANF("0");

		busiLog.setCHANLTYPE(omcp.getCHANTYPE());
		// TRXTYPE stores catrFlag, so the log records cash ("0") or another settlement type.
		busiLog.setTRXTYPE(omcp.getCatrFlag());
		busiLog.setAMOUNT(omcp.getTotalAmount());
		busiLog.setDRACCNO(omcp.getCustAcct());
		busiLog.setDRACCNAME(omcp.getCustName());
		busiLog.setDRBANK(omcp.getBankNo());

		busiLog.setAGENTNO(omcp.getAgentno());

		// Insert-time flag. execute later sets "6" for success, "2" for a host rejection or keeps
		// "3" for unknown, and HrUpdateBusiLog writes the final value.
		busiLog.setTRXFLAG("3");

		busiLog.setNOTE0(omcp.getPaymentType());
		busiLog.setNOTE1(omcp.getTelNo());
		busiLog.setNOTE2(omcp.getProjectId());

		String corpunitno = (String) context.getValueAt("xml:Trade/PUBLIC/CORPUNITNO");
		// These optional PUBLIC fields turn null or blank into the empty string; a whitespace-only
		// value such as "  " also becomes "".
		if (corpunitno != null && !corpunitno.trim().equals("")) {
			busiLog.setCORPUNITNO(corpunitno);
		} else {
			busiLog.setCORPUNITNO("");
		}
		String corpcustname = (String) context.getValueAt("xml:Trade/PUBLIC/CORPCUSTNAME");
		if (corpcustname != null && !corpcustname.trim().equals("")) {
			busiLog.setCORPCUSTNAME(corpcustname);
		} else {
			busiLog.setCORPCUSTNAME("");
		}
		String corpdate = (String) context.getValueAt("xml:Trade/PUBLIC/CORPDATE");
		if (corpdate != null && !corpdate.trim().equals("")) {
			busiLog.setCORPDATE(corpdate);
		} else {
			busiLog.setCORPDATE("");
		}
		String corptime = (String) context.getValueAt("xml:Trade/PUBLIC/CORPTIME");
		if (corptime != null && !corptime.trim().equals("")) {
			busiLog.setCORPTIME(corptime);
		} else {
			busiLog.setCORPTIME("");
		}
		String corperrcode = (String) context.getValueAt("xml:Trade/PUBLIC/CORPERRCODE");
		if (corperrcode != null && !corperrcode.trim().equals("")) {
			busiLog.setCORPERRCODE(corperrcode);
		} else {
			busiLog.setCORPERRCODE("");
		}
		String corperrmsg = (String) context.getValueAt("xml:Trade/PUBLIC/CORPERRMSG");
		if (corperrmsg != null && !corperrmsg.trim().equals("")) {
			busiLog.setCORPERRMSG(corperrmsg);
		} else {
			busiLog.setCORPERRMSG("");
		}
		String note3 = (String) context.getValueAt("xml:Trade/PUBLIC/NOTE3");
		if (note3 != null && !note3.trim().equals("")) {
			busiLog.setNOTE3(note3);
		} else {
			busiLog.setNOTE3("");
		}
		String note4 = (String) context.getValueAt("xml:Trade/PUBLIC/NOTE4");
		if (note4 != null && !note4.trim().equals("")) {
			busiLog.setNOTE4(note4);
		} else {
			busiLog.setNOTE4("");
		}
		String note5 = (String) context.getValueAt("xml:Trade/PUBLIC/NOTE5");
		if (note5 != null && !note5.trim().equals("")) {
			busiLog.setNOTE5(note5);
		} else {
			busiLog.setNOTE5("");
		}
		String note6 = (String) context.getValueAt("xml:Trade/PUBLIC/NOTE6");
		if (note6 != null && !note6.trim().equals("")) {
			busiLog.setNOTE6(note6);
		} else {
			busiLog.setNOTE6("");
		}

		// The serial tail goes into MAST050 so HrUpdateBusiLog can find the mastls row again.
		busiLog.setMAST050(seria8);
		busiLog.setCORPSERNO((String) context.getValueAt("xml:Trade/PUBLIC/MAST060"));
		// Unlike the CORP and NOTE fields, these MAST-derived fields fall back to a single space,
		// and AMOUNT1 falls back to the total amount.
		if (busiLog.getCORPSERNO() == null || busiLog.getCORPSERNO().trim().equals("")) {
			busiLog.setCORPSERNO(" ");
		}
		busiLog.setAMOUNT1((String) context.getValueAt("xml:Trade/PUBLIC/MAST070"));
		if (busiLog.getAMOUNT1() == null || busiLog.getAMOUNT1().trim().equals("")) {
			busiLog.setAMOUNT1(busiLog.getAMOUNT());
		}
		busiLog.setCRACCNO((String) context.getValueAt("xml:Trade/PUBLIC/MAST100"));
		if (busiLog.getCRACCNO() == null || busiLog.getCRACCNO().trim().equals("")) {
			busiLog.setCRACCNO(" ");
		}

		busiLog.setMAST125((String) context.getValueAt("xml:Trade/PUBLIC/MAST125"));
		if (busiLog.getMAST125() == null || busiLog.getMAST125().trim().equals("")) {
			busiLog.setMAST125(" ");
		}
		busiLog.setMAST130((String) context.getValueAt("xml:Trade/PUBLIC/MAST130"));
		if (busiLog.getMAST130() == null || busiLog.getMAST130().trim().equals("")) {
			busiLog.setMAST130(" ");
		}
		busiLog.setMAST140((String) context.getValueAt("xml:Trade/PUBLIC/MAST140"));
		if (busiLog.getMAST140() == null || busiLog.getMAST140().trim().equals("")) {
			busiLog.setMAST140(" ");
		}
		busiLog.setMAST150((String) context.getValueAt("xml:Trade/PUBLIC/MAST150"));
		if (busiLog.getMAST150() == null || busiLog.getMAST150().trim().equals("")) {
			busiLog.setMAST150(" ");
		}
		busiLog.setMAST151((String) context.getValueAt("xml:Trade/PUBLIC/MAST151"));
		if (busiLog.getMAST151() == null || busiLog.getMAST151().trim().equals("")) {
			busiLog.setMAST151(" ");
		}
		busiLog.setMAST152((String) context.getValueAt("xml:Trade/PUBLIC/MAST152"));
		if (busiLog.getMAST152() == null || busiLog.getMAST152().trim().equals("")) {
			busiLog.setMAST152(" ");
		}
		busiLog.setMAST160((String) context.getValueAt("xml:Trade/PUBLIC/MAST160"));
		if (busiLog.getMAST160() == null || busiLog.getMAST160().trim().equals("")) {
			busiLog.setMAST160(" ");
		}
		busiLog.setMAST170((String) context.getValueAt("xml:Trade/PUBLIC/MAST170"));
		if (busiLog.getMAST170() == null || busiLog.getMAST170().trim().equals("")) {
			busiLog.setMAST170(" ");
		}
		busiLog.setMAST180((String) context.getValueAt("xml:Trade/PUBLIC/MAST180"));
		if (busiLog.getMAST180() == null || busiLog.getMAST180().trim().equals("")) {
			busiLog.setMAST180(" ");
		}
		busiLog.setMAST190((String) context.getValueAt("xml:Trade/PUBLIC/MAST190"));
		// MAST190 falls back to the empty string and MAST200 to "0", not to a space.
		if (busiLog.getMAST190() == null || busiLog.getMAST190().trim().equals("")) {
			busiLog.setMAST190("");
		}
		busiLog.setMAST200((String) context.getValueAt("xml:Trade/PUBLIC/MAST200"));
		if (busiLog.getMAST200() == null || busiLog.getMAST200().trim().equals("")) {
			busiLog.setMAST200("0");
		}
		// 预置主机返回码
		context.setValueAt("xml:Result/APPROOT/PUBLIC/RetCode", "9999");
		// Reached only when every mandatory field passed and, in mode 1, the branch-channel step
		// returned RetCode 0.
		return 0;
	}

	/**
	 * 调用BranchChannelLogOpStep处理行内渠道上主机标识
	 *
	 */

	private boolean HrBranchChannelLog(JDBCTemplate jdbcTemplate, IContext context, BusiLog busiLog, Omcp omcp)
			throws Exception {
		// Runs a nested BranchChannelLogOpStep. citeDsr and hostId are passed as source
		// expressions wrapped in single quotes; a null value becomes the text null inside the
		// quotes. Its errCode and errMsg are routed to xml:Public/RetCode and RetMsg, which are
		// read back after it runs.
		try {
			HashMap<String, InputParameter> inputMap = new HashMap<String, InputParameter>();
			InputParameter param1 = new InputParameter();
			param1.setName("citeDsr");
			param1.setType(ParameterType.STRING);
			param1.setSrc("'" + omcp.getCiteDsr() + "'");
			inputMap.put("citeDsr", param1);
			InputParameter param2 = new InputParameter();
			param2.setName("hostId");
			param2.setType(ParameterType.STRING);
			param2.setSrc("'" + omcp.getHostId() + "'");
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

			BranchChannelLogOpStep BranchChannelLog = new BranchChannelLogOpStep();
			// The nested step gets this step's parent and runs synchronously on the same context,
			// so its outputs are readable right after doExecute.
			BranchChannelLog.setParent(this.getParent());
			BranchChannelLog.setInputMap(inputMap);
			BranchChannelLog.setJdbcTemplate(jdbcTemplate);
			BranchChannelLog.setOutputMap(outputMap);
			BranchChannelLog.doExecute(context);
			String retcode = (String) context.getValueAt("xml:Public/RetCode");
			String retmsg = (String) context.getValueAt("xml:Public/RetMsg");
			// Example: RetCode "0000" parses to 0 and passes; "0012" returns false with errCode
			// "0012". A null or non-numeric RetCode throws and ends in the catch with errCode
			// "-1".
			if (Integer.parseInt(retcode) == 0) {
				return true;
			} else {
				setOutputValue(context, "errCode", retcode);
				setOutputValue(context, "errMsg", retmsg);
			}
			return false;

		} catch (Exception e) {
			logger.error("->OmcpOpStep", "执行HrBranchChannelLog异常", e);
			setOutputValue(context, "errCode", "-1");
			setOutputValue(context, "errMsg", "执行HrBranchChannelLog异常" + e.getMessage());
			setOutputValue(context, "hostRetCode", "");
			setOutputValue(context, "hostRetMsg", "");
			return false;
		}
	}

	// Returns executeComm's result (0 or -1) once both database steps succeed, whatever the host's
	// business answer. That answer reaches callers only through errCode, errMsg, hostRetCode and
	// hostRetMsg.
	protected int execute(IContext context) throws TranFailException {
		int ret = -1;
		String retcode = "";
		String trxmsg = "";
		BusiLog busiLog = new BusiLog();
		Omcp omcp = new Omcp();
		// The field is refreshed on each call so that the helpers invoked below log through the
		// current trade logger.
		logger = LogManager.getTradeLogger();
		if (logger == null) {
			logger = LogFactory.getCtpLog();
		}

		try {
			// Only these three inputs are read before validation. commId, sendbuf, timeOut and
			// securityManager are read later inside the communication methods.
			omcp.setIsNewApp((String) getInputValue(context, "IsNewApp"));
			omcp.setCiteDsr((String) getInputValue(context, "citeDsr"));
			omcp.setHostId((String) getInputValue(context, "hostId"));
		} catch (Exception e) {
			this.logger.error("->OmcpOpStep", "获取输入参数有误", e);
			this.setOutputValue(context, "errCode", "-1");
			this.setOutputValue(context, "errMsg", "输入参数有误" + e.getMessage());
			this.setOutputValue(context, "hostRetCode", "");
			this.setOutputValue(context, "hostRetMsg", "");
			ret = -1;
			return ret;
		}
		try {
			// init returns -1 with outputs already set when a field is missing. An exception
			// instead goes to errorProcess.
			ret = init(context, busiLog, omcp);
			if (ret < 0) {
				return ret;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The failure text comes from the context path "errMsg", so the exception is built
			// from whatever that path holds, possibly null.
			errorProcess(new TranFailException((String) context.getValueAt("errMsg")), context);
			return -1;
		}

		try {
			// init treats any IsNewApp other than "0" as a new app. A value such as "2" passes
			// init and is rejected only here, before any database write.
			if (!(omcp.getIsNewApp().trim().equals("0") || omcp.getIsNewApp().trim().equals("1"))) {
				logger.error("->OmcpOpStep", "获取输入有误，新旧应用标识值只能是0或者1");
				setOutputValue(context, "errCode", "-1");
				setOutputValue(context, "errMsg", "获取输入有误，新旧应用标识值只能是0或者1");
				setOutputValue(context, "hostRetCode", "");
				setOutputValue(context, "hostRetMsg", "");
				ret = -1;
				return ret;
			}
			/* 插入流水 */
			logger.error("->OmcpOpStep", "========插入流水开始========");
			// The log rows are committed before the host call, so a timeout or unreachable host
			// still leaves a busi_log row with TRXFLAG "3" until the update below.
			if (!HrInsertBusiLog(jdbcTemplate, context, busiLog, omcp)) {
				return -1;
			}
			logger.error("->OmcpOpStep", "========插入流水结束========");
			// ret is not checked. A communication failure leaves RetCode at "9999", which the
			// host-unknown branch handles, and its errCode "9999" replaces the code executeComm
			// wrote.
			ret = executeComm(context);
			// Decides the outcome from the host RetCode in the context, not from ret. initOmcp
			// presets it to "9999", which stays when the host does not answer. A non-numeric value
			// throws and ends in the catch below.
			retcode = (String) context.getValueAt("xml:Result/APPROOT/PUBLIC/RetCode");
			if (Integer.parseInt(retcode) == 9999) {
				trxmsg = "主机未知";
				setOutputValue(context, "errCode", retcode);
				setOutputValue(context, "errMsg", trxmsg);
				setOutputValue(context, "hostRetCode", "");
				setOutputValue(context, "hostRetMsg", "");
				busiLog.setTRXFLAG("3");
			} else if (Integer.parseInt(retcode) == 0) {
				trxmsg = "主机处理成功";
				setOutputValue(context, "errCode", retcode);
				setOutputValue(context, "errMsg", trxmsg);
				trxmsg = (String) context.getValueAt("xml:Result/APPROOT/PUBLIC/RetMsg");
				setOutputValue(context, "hostRetCode", retcode);
				setOutputValue(context, "hostRetMsg", trxmsg);
				busiLog.setTRXFLAG("6");
			} else  {
				trxmsg = (String) context.getValueAt("xml:Result/APPROOT/PUBLIC/RetMsg");
				setOutputValue(context, "errCode", retcode);
				setOutputValue(context, "errMsg", trxmsg);
				trxmsg = (String) context.getValueAt("xml:Result/APPROOT/PUBLIC/RetMsg");
				setOutputValue(context, "hostRetCode", retcode);
				setOutputValue(context, "hostRetMsg", trxmsg);
				busiLog.setTRXFLAG("2");
			}
			/* 更新流水 */
			if (!HrUpdateBusiLog(jdbcTemplate, context, busiLog, omcp, retcode, trxmsg)) {
				return -1;
			}
			logger.error("->OmcpOpStep", "========主机返回更新流水结束========");
			return ret;
		} catch (Exception e) {
			this.logger.error("->OmcpOpStep", "执行OmcpOpStep异常", e);
			this.setOutputValue(context, "errCode", "-1");
			this.setOutputValue(context, "errMsg", "执行OmcpOpStep异常" + e.getMessage());
			this.setOutputValue(context, "hostRetCode", "");
			this.setOutputValue(context, "hostRetMsg", "");
			ret = -1;
			return ret;
		}

	}

	/**
	 * 更新流水，老应用同时更新账务流水
	 *
	 */

	private boolean HrUpdateBusiLog(JDBCTemplate jdbcTemplate, IContext context, BusiLog busiLog, Omcp omcp,
			String retcode, String trxmsg) throws Exception {
		// The busi_log row is located by the WORKDATE8 and COSP_SERNO used at insert.
		// String.valueOf turns a null hostRetDate, retcode or trxmsg into the text "null" rather
		// than SQL NULL.
		Connection conn = null;
		PreparedStatement ps = null;
		String UpdateBusiLogSql = "";
		String UpdateMastlsSql = "";
		try {

			conn = jdbcTemplate.getDataSource().getConnection();
			// hostRetDate is read from the result nodes; when the host never answered, it is
			// whatever that node holds.
			String hostRetDate = (String) context.getValueAt("xml:Result/APPROOT/PUBLIC/hostRetDate");
			UpdateBusiLogSql = "update busi_log set hostdate=?,retcode=?,transmsg=?,trxflag=? where workdate=?"
					+ " and cosp_serno=?";
			ps = conn.prepareStatement(UpdateBusiLogSql);
			ps.setString(1, String.valueOf(hostRetDate));
			ps.setString(2, String.valueOf(retcode));
			ps.setString(3, String.valueOf(trxmsg));
			ps.setString(4, String.valueOf(busiLog.getTRXFLAG()));
			ps.setString(5, String.valueOf(busiLog.getWORKDATE8()));
			ps.setString(6, String.valueOf(busiLog.getCOSP_SERNO()));
			ps.execute();

			/* 如果是老应用,需要更新账务流水 */
			if (omcp.getIsNewApp().trim().equals("0")) {
				// The first statement is closed before ps is reused, so closeConnection in finally
				// closes only the mastls statement.
				ps.close();
				// Keys match the insert: MAST040 is TRXCODE, MAST050 the serial tail and MAST110
				// WORKDATE8. MAST210 takes the final TRXFLAG and MAST150 the host message.
				UpdateMastlsSql = "update mastls set mast210=?,mast150=? where mast040=? and mast050=? and mast110=?";
				ps = conn.prepareStatement(UpdateMastlsSql);
				ps.setString(1, String.valueOf(busiLog.getTRXFLAG()));
				ps.setString(2, String.valueOf(trxmsg));
				ps.setString(3, String.valueOf(busiLog.getTRXCODE()));
				ps.setString(4, String.valueOf(busiLog.getMAST050()));
				ps.setString(5, String.valueOf(busiLog.getWORKDATE8()));
				ps.execute();
			}
			// Commit follows both updates. On an exception DbUtil.rollback is called, errCode "-1"
			// is set and false is returned; the hostRet outputs keep what execute just wrote.
			DbUtil.commit(conn);
		} catch (Exception e) {
			DbUtil.rollback(conn);
			logger.error("->OmcpOpStep", "更新流水表失败", e);
			setOutputValue(context, "errCode", "-1");
			setOutputValue(context, "errMsg", "更新流水表失败" + e.getMessage());
			return false;
		} finally {
			DbUtil.closeConnection(conn, ps);
		}
		return true;
	}

	/**
	 * 插入流水，老应用同时插入账务流水
	 *
	 */

	private boolean HrInsertBusiLog(JDBCTemplate jdbcTemplate, IContext context, BusiLog busiLog, Omcp omcp)
			throws Exception {
		Connection conn = null;
		PreparedStatement ps = null;

		// TERMNO fallback chain is IP, then PUBLIC/TERMNO, then Channel/CHANLNO, then a single
		// space. For example, no IP and TERMNO "T01" give "T01". The chosen value is written back
		// to PUBLIC/TERMNO.
		busiLog.setTERMNO((String) context.getValueAt("xml:Trade/PUBLIC/IP"));
		if (busiLog.getTERMNO() == null || busiLog.getTERMNO().trim().equals("")) {
			busiLog.setTERMNO((String) context.getValueAt("xml:Trade/PUBLIC/TERMNO"));
			if (busiLog.getTERMNO() == null || busiLog.getTERMNO().trim().equals("")) {
				busiLog.setTERMNO((String) context.getValueAt("xml:Channel/CHANLNO"));
				if (busiLog.getTERMNO() == null || busiLog.getTERMNO().trim().equals("")) {
					busiLog.setTERMNO(" ");
				}
			}
		}
		context.setValueAt("xml:Trade/PUBLIC/TERMNO", busiLog.getTERMNO());

		// EVENT_SERNO and CHANLTYPE are also published under PUBLIC in the context, alongside
		// TERMNO.
		busiLog.setEVENT_SERNO((String) context
				.getValueAt("xml:Trade/PRIVATE/billInfo/List/payBizInfo/COMECHAN/CHANSERNO"));
		if (busiLog.getEVENT_SERNO() == null || busiLog.getEVENT_SERNO().trim().equals("")) {
			busiLog.setEVENT_SERNO(" ");
		}
		context.setValueAt("xml:Trade/PUBLIC/EVENT_SERNO", busiLog.getEVENT_SERNO());
		context.setValueAt("xml:Trade/PUBLIC/CHANLTYPE", busiLog.getCHANLTYPE());

		try {
			conn = jdbcTemplate.getDataSource().getConnection();
			// Auto-commit is off, so the busi_log insert and the optional mastls insert commit or
			// roll back together.
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(insertBusiLogSql);
			ps.setString(1, busiLog.getZONENO());
			ps.setString(2, busiLog.getBRNO());
			ps.setString(3, busiLog.getTELLERNO());
			ps.setString(4, busiLog.getAPPCODE());
			ps.setString(5, busiLog.getTRXCODE());
			ps.setString(6, busiLog.getTERMNO());
			ps.setString(7, busiLog.getCOSP_SERNO());
			ps.setString(8, busiLog.getTRXSERNO());
			ps.setString(9, busiLog.getEVENT_SERNO());
			ps.setString(10, busiLog.getPRE_SERNO());
			ps.setString(11, busiLog.getEX_SERNO());
			ps.setString(12, busiLog.getREVTRANF());
			ps.setString(13, busiLog.getCHANLTYPE());
			ps.setString(14, busiLog.getTRXTYPE());
			ps.setString(15, busiLog.getAMOUNT());
			ps.setString(16, busiLog.getAMOUNT1());
			ps.setString(17, busiLog.getAMOUNT2());
			ps.setString(18, busiLog.getDRACCNO());
			ps.setString(19, busiLog.getDRACCNAME());

			ps.setString(20, busiLog.getDRBANK());
			ps.setString(21, busiLog.getCRACCNO());
			ps.setString(22, busiLog.getCRACCNAME());
			ps.setString(23, busiLog.getCRBANK());
			ps.setString(24, busiLog.getAGENTNO());
			ps.setString(25, busiLog.getMERNO());
			ps.setString(26, busiLog.getSUMMARY());
			ps.setString(27, busiLog.getWORKDATE8());
			ps.setString(28, busiLog.getWORKTIME());
			ps.setString(29, busiLog.getHOSTDATE());
			ps.setString(30, busiLog.getHOSTTIME());
			ps.setString(31, busiLog.getRETCODE());
			ps.setString(32, busiLog.getTRANSMSG());
			ps.setString(33, busiLog.getCORPUNITNO());
			ps.setString(34, busiLog.getCORPCUSTID());
			ps.setString(35, busiLog.getCORPCUSTNAME());
			ps.setString(36, busiLog.getCORPSERNO());
			ps.setString(37, busiLog.getCORPDATE());
			ps.setString(38, busiLog.getCORPTIME());
			ps.setString(39, busiLog.getCORPERRCODE());
			ps.setString(40, busiLog.getCORPERRMSG());
			ps.setString(41, busiLog.getTRXFLAG());
			ps.setString(42, busiLog.getNOTE0());
			ps.setString(43, busiLog.getNOTE1());
			ps.setString(44, busiLog.getNOTE2());
			ps.setString(45, busiLog.getNOTE3());
			ps.setString(46, busiLog.getNOTE4());
			ps.setString(47, busiLog.getNOTE5());
			ps.setString(48, busiLog.getNOTE6());
			ps.execute();

			// Only IsNewApp "0" also writes a mastls row. YWZL, which init requires in that case,
			// fills MAST120.
			if (omcp.getIsNewApp().trim().equals("0")) {
				ps.close();
				ps = conn.prepareStatement(insertMastlsSql);
				ps.setString(1, busiLog.getZONENO());
				ps.setString(2, busiLog.getBRNO());
				ps.setString(3, busiLog.getTELLERNO());
				ps.setString(4, busiLog.getTRXCODE());
				ps.setString(5, busiLog.getMAST050());
				ps.setString(6, busiLog.getTRXSERNO());
				ps.setString(7, busiLog.getCORPSERNO());
				ps.setString(8, busiLog.getAMOUNT1());
				ps.setString(9, busiLog.getAMOUNT());
				ps.setString(10, busiLog.getDRACCNO());
				ps.setString(11, busiLog.getCRACCNO());
				ps.setString(12, busiLog.getWORKDATE8());
				ps.setString(13, busiLog.getWORKTIME());
				ps.setString(14, busiLog.getYWZL());
				ps.setString(15, busiLog.getMAST125());
				ps.setString(16, busiLog.getMAST130());
				ps.setString(17, busiLog.getMAST140());
				ps.setString(18, busiLog.getMAST150());
				ps.setString(19, busiLog.getMAST151());
				ps.setString(20, busiLog.getMAST152());
				ps.setString(21, busiLog.getMAST160());
				ps.setString(22, busiLog.getMAST170());
				ps.setString(23, busiLog.getMAST180());
				ps.setString(24, busiLog.getMAST190());
				ps.setString(25, busiLog.getMAST200());
				ps.setString(26, busiLog.getTRXFLAG());
				ps.execute();

			}
			// After commit the rows exist even if the host call that follows fails.
			DbUtil.commit(conn);

		} catch (Exception e) {
			DbUtil.rollback(conn);
			logger.error("->OmcpOpStep", "插入流水表失败", e);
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

	// Sends sendbuf to the server chosen by commId and stores the reply in recvbuf. It returns 0
	// on success and -1 on failure, with errCode "4" for request formatting, "2" for connect, "1"
	// for read timeout, "3" for a read error, "5" for response formatting and "-1" for anything
	// else.
	private int executeComm(IContext context) throws TranFailException {
		boolean isNew = false;
		// 存在_cosp对象，或不存在PUBLIC对象时，按新方式通讯
		Cosp cosp = (Cosp) context.get("_cosp");
		// Example: _cosp present gives the new path with formatting; no _cosp but a PUBLIC entry
		// gives executeOld; neither gives the new path without formatting.
		if (cosp != null) {
			isNew = true;
		} else {
			Object publicMap = context.get("PUBLIC");
			if (publicMap != null) {
				isNew = false;
			} else {
				isNew = true;
			}
		}
		if (!isNew) {
			return executeOld(context);
		}

		logger.debug("->ocmpComm", ResourceUtil.getMessage("cosp-tcommopstep-001"));

		Socket sk = null;
		Connection conn = null;

		try {
			if (cosp != null) {
				format(cosp, context, getDefinition(), true, jdbcTemplate);
			}
		} catch (Exception e) {
			logger.error("->ocmpComm", ResourceUtil.getMessage("cosp-tcommopstep-002") + "：" + e.getMessage(), e);
			setOutputValue(context, "errMsg", ResourceUtil.getMessage("cosp-tcommopstep-002"));
			setOutputValue(context, "errCode", "4");
			return -1;
		}
		String id, msg;
		int timeOut = -1;
		// sendbuf is read only after the pre-send format call, so the message sent is whatever the
		// context holds at that point.
		id = (String) getInputValue(context, "commId");
		msg = (String) getInputValue(context, "sendbuf");
		try {
			// A missing, blank or non-numeric timeOut becomes -1, which CreatSocket replaces with
			// the server's configured timeout. For example, " 8000 " trims to 8000 ms.
			timeOut = Integer.parseInt(((String) getInputValue(context, "timeOut")).trim());
		} catch (Exception e) {
			timeOut = -1;
		}
		logger.debug("->ocmpComm", ResourceUtil.getMessage("cosp-tcommopstep-003") + "：[" + msg + "]");

		// Preset so every early return below that sets only errMsg still reports failure.
		setOutputValue(context, "errCode", "-1");
		{

			// Rejects an unknown commId before the later lookups on the same key, which would
			// otherwise throw NullPointerException.
			if (tServers.getServers().get(id) == null) {
				logger.error("->ocmpComm", ErrMessage.ERR_GETPARAMATER + ":commId");
				setOutputValue(context, "errMsg", ErrMessage.ERR_GETPARAMATER + ":commId");
				return -1;
			}

			if (msg == null || msg.trim().length() == 0) {
				logger.error("->ocmpComm", ErrMessage.ERR_SEND_SDATENULL);
				setOutputValue(context, "errMsg", ErrMessage.ERR_SEND_SDATENULL);
				return -1;
			}

			// Compares the trimmed character count with sendmaxlen, before encryption and byte
			// encoding; for example, 1200 characters against a limit of 1024 is rejected.
			if (msg.trim().length() > tServers.getServers().get(id).getSendmaxlen()) {
				logger.error("->ocmpComm", ErrMessage.ERR_SEND_SDATELENTH);
				setOutputValue(context, "errMsg", ErrMessage.ERR_SEND_SDATELENTH);
				return -1;
			}
			// The socket is opened before message logging and encryption, so each later failure
			// path has to call CloseSocket itself.
			if ((sk = CreatSocket(id, timeOut)) == null) {
				logger.error("->ocmpComm", ErrMessage.ERR_SOCKET_ERROR);
				setOutputValue(context, "errMsg", ErrMessage.ERR_SOCKET_ERROR);
				setOutputValue(context, "errCode", "2");
				return -1;
			}

			// 发送数据前记录
			try {
				// Logging the outgoing message never stops the exchange; a failure is only logged.
				conn = jdbcTemplate.getDataSource().getConnection();
				MessageLog.cospSend(conn, msg, context);
			} catch (Exception e) {
				logger.error("->ocmpComm", ResourceUtil.getMessage("cosp-tcommopstep-004") + "：" + e.getMessage(), e);
			} finally {
				DbUtil.closeConnection(conn);
			}

			// 报文加解密处理
			String manager = null;
			try {
				// securityManager is optional; a lookup failure and a blank value both mean no
				// encryption.
				manager = (String) getInputValue(context, "securityManager");
			} catch (Exception e) {
				manager = null;
			}


			com.icbc.cospn.runtime.spi.SecurityManager sManager = null;

			if (manager != null && !manager.trim().equals("")) {
				try {
					String smStr = ContextUtil.getParamClass(manager);
					Properties props = ContextUtil.getParamProps(manager, cosp);

					// The configured class is created by reflection through its no-argument
					// constructor on every call and given its properties. Any failure closes the
					// socket and aborts before sending.
					sManager = (com.icbc.cospn.runtime.spi.SecurityManager) Class.forName(smStr).newInstance();
					sManager.setProperties(props);
				} catch (Exception e) {
					logger.error("->ocmpComm", ResourceUtil.getMessage("cosp-tcommopstep-005") + "：" + e.getMessage(),
							e);
					setOutputValue(context, "errMsg", ResourceUtil.getMessage("cosp-tcommopstep-005"));
					setOutputValue(context, "errCode", "-1");
					CloseSocket(sk);

					return -1;
				}
			}
			if (sManager != null) {
				try {
					// encode reports failure through getErrCode. Any non-blank code aborts with
					// that code and message, even when encode returned text.
					msg = sManager.encode(msg, null, null, jdbcTemplate);
					String errCode = sManager.getErrCode();
					String errMsg = sManager.getErrMsg();

					if (errCode != null && !errCode.trim().equals("")) {
						logger.error("->ocmpComm",
								ResourceUtil.getMessage("cosp-tcommopstep-006") + "：" + errCode + "," + errMsg);
						setOutputValue(context, "errMsg", errMsg);
						setOutputValue(context, "errCode", errCode);
						CloseSocket(sk);
						return -1;
					}

					logger.debug("->ocmpComm", ResourceUtil.getMessage("cosp-tcommopstep-007") + "：[" + msg + "]");

				} catch (Exception e) {
					logger.error("->ocmpComm", ResourceUtil.getMessage("cosp-tcommopstep-008") + "：" + e.getMessage(),
							e);
					setOutputValue(context, "errMsg", ResourceUtil.getMessage("cosp-tcommopstep-008"));
					setOutputValue(context, "errCode", "-1");
					CloseSocket(sk);
					return -1;
				}
			}

			// An encoding of "base64", in any letter case, means the message text is base64 and
			// the decoded bytes go on the wire. Any other value is used as a charset name; an
			// unknown name throws UnsupportedEncodingException, an IOException caught below.
			String encode = tServers.getServers().get(id).getEncoding();
			DataTransfer2 transfer = new DataTransfer2(sk);
			try {
				byte[] bytesToSend = null;
				if (encode.toLowerCase().equals("base64")) {
					Base64.Decoder base64decoder = Base64.getMimeDecoder();
					// The MIME decoder skips characters outside the base64 alphabet such as line
					// breaks; for example, 8 base64 characters become 6 bytes.
					bytesToSend = base64decoder.decode(msg);
				} else {
					bytesToSend = msg.getBytes(encode);
				}
				// A send failure changes only errMsg, so errCode stays at its preset "-1".
				transfer.REQSendDatas(bytesToSend);
			} catch (IOException e) {
				logger.error("->ocmpComm", ErrMessage.ERR_SEND_ERROR, e);
				setOutputValue(context, "errMsg", ErrMessage.ERR_SEND_ERROR);
				CloseSocket(sk);
				return -1;
			}

			try {
				msg = null;
				int maxlen = tServers.getServers().get(id).getRecvmaxlen();
				// natpRecv returns the whole reply as bytes. With base64 they are turned back into
				// MIME text, which inserts CRLF every 76 characters, and the length check below
				// counts those inner line breaks.
				byte[] bytesRcv = transfer.natpRecv();
				if (encode.toLowerCase().equals("base64")) {
					Base64.Encoder base64encoder = Base64.getMimeEncoder();
					msg = base64encoder.encodeToString(bytesRcv);
				} else {
					msg = new String(bytesRcv, encode);
				}

				if (msg == null || msg.trim().length() == 0) {
					logger.error("->ocmpComm", ErrMessage.ERR_RECV_ERROR);
					setOutputValue(context, "errMsg", ErrMessage.ERR_RECV_ERROR);
					CloseSocket(sk);
					return -1;
				}

				// Example: recvmaxlen 4096 and a 5000-character reply fail with the receive-length
				// error. The check runs after the whole reply has been read.
				if (msg.trim().length() > maxlen) {
					logger.error("->ocmpComm", ErrMessage.ERR_RECV_SDATELENTH);
					setOutputValue(context, "errMsg", ErrMessage.ERR_RECV_SDATELENTH);
					CloseSocket(sk);
					return -1;
				}
			} catch (SocketTimeoutException e) {
				logger.error("->ocmpComm", ErrMessage.ERR_RECV_ERROR, e);
				setOutputValue(context, "errMsg", ErrMessage.OUT_TIME);
				setOutputValue(context, "errCode", "1");
				CloseSocket(sk);
				return -1;
			} catch (IOException e) {
				logger.error("->ocmpComm", ErrMessage.ERR_RECV_ERROR, e);
				setOutputValue(context, "errMsg", ErrMessage.ERR_RECV_ERROR);
				setOutputValue(context, "errCode", "3");
				CloseSocket(sk);
				return -1;
			}

			logger.debug("->ocmpComm", ResourceUtil.getMessage("cosp-tcommopstep-009") + "：[" + msg + "]");

			if (sManager != null) {
				try {
					// decode mirrors encode: a non-blank error code after decoding aborts with
					// that code, and the reply is then passed to the post-receive formatter.
					msg = sManager.decode(msg, null, null, jdbcTemplate);
					String errCode = sManager.getErrCode();
					String errMsg = sManager.getErrMsg();

					if (errCode != null && !errCode.trim().equals("")) {
						logger.error("->ocmpComm",
								ResourceUtil.getMessage("cosp-tcommopstep-0010") + "：" + errCode + "," + errMsg);
						setOutputValue(context, "errMsg", errMsg);
						setOutputValue(context, "errCode", errCode);
						CloseSocket(sk);
						return -1;
					}

					logger.debug("->ocmpComm", ResourceUtil.getMessage("cosp-tcommopstep-0011") + "：[" + msg + "]");
				} catch (Exception e) {
					logger.error("->ocmpComm", ResourceUtil.getMessage("cosp-tcommopstep-012") + "：" + e.getMessage(),
							e);
					setOutputValue(context, "errMsg", ResourceUtil.getMessage("cosp-tcommopstep-012"));
					setOutputValue(context, "errCode", "-1");
					CloseSocket(sk);
					return -1;
				}
			}

			try {
				if (cosp != null) {
					// The same formatter is run with before=false, so its formatId ends in _after.
					// A failure here reports errCode "5", distinct from "4" before sending.
					format(cosp, context, getDefinition(), false, jdbcTemplate);
				}
			} catch (Exception e) {
				logger.error("->ocmpComm", ResourceUtil.getMessage("cosp-tcommopstep-002") + "：" + e.getMessage(), e);
				setOutputValue(context, "errMsg", ResourceUtil.getMessage("cosp-tcommopstep-002"));
				setOutputValue(context, "errCode", "5");
				CloseSocket(sk);
				return -1;
			}
			// 收到数据报文后记录
			conn = null;
			try {
				conn = jdbcTemplate.getDataSource().getConnection();
				MessageLog.cospRecv(conn, msg, context);
			} catch (Exception e) {
				logger.error("->ocmpComm", ResourceUtil.getMessage("cosp-tcommopstep-003") + "：" + e.getMessage(), e);
			} finally {
				DbUtil.closeConnection(conn);
			}
		}

		// recvbuf holds the decoded and, if configured, decrypted reply. errCode "0" means only
		// that the exchange worked; execute reads the host's business result from the context.
		setOutputValue(context, "recvbuf", msg);
		setOutputValue(context, "errCode", "0");

		CloseSocket(sk);
		logger.debug("->ocmpComm", ResourceUtil.getMessage("cosp-tcommopstep-013"));

		return 0;
	}

	// Used when the context has a PUBLIC map and no _cosp. It performs the same checks, connect,
	// send and receive as executeComm, without formatting, encryption or MessageLog, and mirrors
	// each outcome into COSP.CORP_RESULT and COSP.CORP_RESULT_DESC.
	private int executeOld(IContext context) throws TranFailException {
		logger.debug("->ocmpComm", "TCommOpStep START");
		Socket sk = null;

		String id, msg;
		id = (String) getInputValue(context, "commId");
		msg = (String) getInputValue(context, "sendbuf");
		String timeOutStr = null;
		// timeOut is optional here too; a lookup failure and a non-numeric value both give -1.
		try {
			timeOutStr = (String) getInputValue(context, "timeOut");
		} catch (Exception e) {
			timeOutStr = null;
		}
		logger.debug("->ocmpComm", "id=[" + id + "]");

		int timeOut = -1;
		if (timeOutStr != null) {
			try {
				timeOut = Integer.parseInt(timeOutStr.trim());
			} catch (Exception e) {
				timeOut = -1;
			}
		}

		setOutputValue(context, "errCode", "-1");
		{
			try {
				// CORP_RESULT is preset to "1", so every early return leaves it there; only the
				// end of a successful exchange sets "0".
				context.setValueAt("COSP.CORP_RESULT", "1");
				context.setValueAt("COSP.CORP_RESULT_DESC", ResourceUtil.getMessage("cosp-tcommopstep-014"));
			} catch (ContextEvaluateException e) {
				logger.error("->ocmpComm", ResourceUtil.getMessage("cosp-tcommopstep-015") + e.getMessage(), e);
			}

			if (tServers.getServers().get(id) == null) {
				logger.debug("->ocmpComm", ErrMessage.ERR_GETPARAMATER + "commId");
				setOutputValue(context, "errMsg", ErrMessage.ERR_GETPARAMATER + "commId");
				try {
					context.setValueAt("COSP.CORP_RESULT_DESC", ErrMessage.ERR_GETPARAMATER + "commId");
				} catch (ContextEvaluateException e) {
					logger.error("->ocmpComm", ResourceUtil.getMessage("cosp-tcommopstep-015") + e.getMessage(), e);
				}
				return -1;
			}

			if (msg == null || msg.trim().length() == 0) {
				logger.debug("->ocmpComm", ErrMessage.ERR_SEND_SDATENULL);
				setOutputValue(context, "errMsg", ErrMessage.ERR_SEND_SDATENULL);
				try {
					context.setValueAt("COSP.CORP_RESULT_DESC", ErrMessage.ERR_SEND_SDATENULL);
				} catch (ContextEvaluateException e) {
					logger.error("->ocmpComm", ResourceUtil.getMessage("cosp-tcommopstep-015") + e.getMessage(), e);
				}
				return -1;
			}

			if (msg.trim().length() > tServers.getServers().get(id).getSendmaxlen()) {
				logger.debug("->ocmpComm", ErrMessage.ERR_SEND_SDATELENTH);
				setOutputValue(context, "errMsg", ErrMessage.ERR_SEND_SDATELENTH);
				try {
					context.setValueAt("COSP.CORP_RESULT_DESC", ErrMessage.ERR_SEND_SDATELENTH);
				} catch (ContextEvaluateException e) {
					logger.error("->ocmpComm", ResourceUtil.getMessage("cosp-tcommopstep-015") + e.getMessage(), e);
				}
				return -1;
			}

			logger.debug("->ocmpComm", "SEND:[" + msg + "]");

			if ((sk = CreatSocket(id, timeOut)) == null) {
				logger.error("->ocmpComm", ErrMessage.ERR_SOCKET_ERROR);
				setOutputValue(context, "errMsg", ErrMessage.ERR_SOCKET_ERROR);
				setOutputValue(context, "errCode", "2");
				try {
					context.setValueAt("COSP.CORP_RESULT_DESC", ErrMessage.ERR_SOCKET_ERROR);
				} catch (ContextEvaluateException e) {
					logger.error("->ocmpComm", ResourceUtil.getMessage("cosp-tcommopstep-015") + e.getMessage(), e);
				}
				return -1;
			}

			try {
				// Messages are logged only when COSP.trxLogFlag is null or "0". MSG_SERNO rises by
				// one per logged message, padded to three digits, so "007" becomes "008". A
				// missing or blank MSG_SERNO is set to "000" and that message is not logged.
				String logFlag = (String) context.getValueAt("COSP.trxLogFlag");
				if (logFlag != null && !"0".equals(logFlag)) {
					logger.debug("->ocmpComm", ResourceUtil.getMessage("cosp-tcommopstep-016"));
				} else {
					String msgSerno = (String) context.getValueAt("COSP.MSG_SERNO");
					if (msgSerno != null && !msgSerno.equals("")) {
						int lastMsgSerno = Integer.parseInt(msgSerno);

						String nextMsgSerno = NumberUtil.lpad2(lastMsgSerno + 1, 3, '0');
						context.setValueAt("COSP.MSG_SERNO", nextMsgSerno);
						// For the outgoing message the sender is PUBLIC.SERVER_IP and the receiver
						// the configured host; the reply log swaps them. comFlag is "1", and
						// sendRcvFlag is "0" for send and "1" for receive.
						logMsg(context, (String) context.getValueAt("PUBLIC.SERVER_IP"),
								tServers.getServers().get(id).getServer(), "1", "0", msg);
					} else {
						context.setValueAt("COSP.MSG_SERNO", "000");
					}
				}
			} catch (Exception e) {
				// Logging errors, including a non-numeric MSG_SERNO, are only logged and do not
				// stop the exchange.
				logger.error("->ocmpComm", ResourceUtil.getMessage("cosp-tcommopstep-017") + e.getMessage(), e);
			}

			String encode = tServers.getServers().get(id).getEncoding();
			DataTransfer2 transfer = new DataTransfer2(sk);
			try {
				byte[] bytesToSend = null;
				if (encode.toLowerCase().equals("base64")) {
					Base64.Decoder base64decoder = Base64.getMimeDecoder();
					bytesToSend = base64decoder.decode(msg);
				} else {
					bytesToSend = msg.getBytes(encode);
				}
				transfer.REQSendDatas(bytesToSend);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				logger.error("->ocmpComm", ErrMessage.ERR_SEND_ERROR);
				setOutputValue(context, "errMsg", ErrMessage.ERR_SEND_ERROR);
				CloseSocket(sk);
				try {
					context.setValueAt("COSP.CORP_RESULT_DESC", ErrMessage.ERR_SEND_ERROR);
				} catch (ContextEvaluateException e1) {
					logger.error("->ocmpComm", ResourceUtil.getMessage("cosp-tcommopstep-015") + e1.getMessage(), e1);
				}
				return -1;
			} catch (IOException e) {
				e.printStackTrace();
				logger.error("->ocmpComm", ErrMessage.ERR_SEND_ERROR);
				setOutputValue(context, "errMsg", ErrMessage.ERR_SEND_ERROR);
				CloseSocket(sk);
				setOutputValue(context, "errCode", "1");
				try {
					context.setValueAt("COSP.CORP_RESULT_DESC", ErrMessage.ERR_SEND_ERROR);
				} catch (ContextEvaluateException e1) {
					logger.error("->ocmpComm", ResourceUtil.getMessage("cosp-tcommopstep-015") + e1.getMessage(), e1);
				}
				return -1;
			}

			try {
				msg = null;
				int maxlen = tServers.getServers().get(id).getRecvmaxlen();
				byte[] bytesRcv = transfer.natpRecv();
				if (encode.toLowerCase().equals("base64")) {
					Base64.Encoder base64encoder = Base64.getMimeEncoder();
					msg = base64encoder.encodeToString(bytesRcv);
				} else {
					msg = new String(bytesRcv, encode);
				}

				if (msg == null || msg.trim().length() == 0) {
					logger.error("->ocmpComm", ErrMessage.ERR_RECV_ERROR);
					setOutputValue(context, "errMsg", ErrMessage.ERR_RECV_ERROR);
					CloseSocket(sk);
					try {
						context.setValueAt("COSP.CORP_RESULT_DESC", ErrMessage.ERR_RECV_ERROR);
						return -1;
					} catch (ContextEvaluateException e1) {
						logger.error("->ocmpComm", ResourceUtil.getMessage("cosp-tcommopstep-015") + e1.getMessage(),
								e1);
						return -1;
					}
				}

				if (msg.trim().length() > maxlen) {
					logger.error("->ocmpComm", ErrMessage.ERR_RECV_SDATELENTH);
					setOutputValue(context, "errMsg", ErrMessage.ERR_RECV_SDATELENTH);
					CloseSocket(sk);
					try {
						context.setValueAt("COSP.CORP_RESULT_DESC", ErrMessage.ERR_RECV_SDATELENTH);
					} catch (ContextEvaluateException e1) {
						logger.error("->ocmpComm", ResourceUtil.getMessage("cosp-tcommopstep-015") + e1.getMessage(),
								e1);
					}
					return -1;
				}
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				logger.error("->ocmpComm", ErrMessage.ERR_RECV_ERROR + e);
				setOutputValue(context, "errMsg", ErrMessage.OUT_TIME);
				CloseSocket(sk);
				setOutputValue(context, "errCode", "1");
				try {
					context.setValueAt("COSP.CORP_RESULT_DESC", ErrMessage.OUT_TIME);
				} catch (ContextEvaluateException e1) {
					logger.error("->ocmpComm", ResourceUtil.getMessage("cosp-tcommopstep-015") + e1.getMessage(),
							e1);
				}
				return -1;
			} catch (IOException e) {
				e.printStackTrace();
				logger.error("->ocmpComm", ErrMessage.ERR_RECV_ERROR + e);
				setOutputValue(context, "errMsg", ErrMessage.ERR_RECV_ERROR);
				CloseSocket(sk);
				setOutputValue(context, "errCode", "3");
				try {
					context.setValueAt("COSP.CORP_RESULT_DESC", ErrMessage.ERR_RECV_ERROR);
				} catch (ContextEvaluateException e1) {
					logger.error("->ocmpComm", ResourceUtil.getMessage("cosp-tcommopstep-015") + e1.getMessage(),
							e1);
				}
				return -1;
			}

			logger.debug("->ocmpComm", "RECV:[" + msg + "]");
			try {
				String logFlag = (String) context.getValueAt("COSP.trxLogFlag");
				if (logFlag != null && !"0".equals(logFlag)) {
					logger.debug("->ocmpComm", ResourceUtil.getMessage("cosp-tcommopstep-016"));
				} else {
					String msgSerno = (String) context.getValueAt("COSP.MSG_SERNO");
					if (msgSerno != null && !msgSerno.equals("")) {
						int lastMsgSerno = Integer.parseInt(msgSerno);

						String nextMsgSerno = NumberUtil.lpad2(lastMsgSerno + 1, 3, '0');
						context.setValueAt("COSP.MSG_SERNO", nextMsgSerno);
						logMsg(context, tServers.getServers().get(id).getServer(),
								(String) context.getValueAt("PUBLIC.SERVER_IP"), "1", "1", msg);
					} else {
						context.setValueAt("COSP.MSG_SERNO", "000");
					}
				}
			} catch (Exception e) {
				logger.error("->ocmpComm", ResourceUtil.getMessage("cosp-tcommopstep-017") + e.getMessage(), e);
			}

		}

		setOutputValue(context, "recvbuf", msg);
		setOutputValue(context, "errCode", "0");

		CloseSocket(sk);
		logger.debug("->ocmpComm", "TCommOpStep END");

		// A failure to write the result nodes still returns 0, because the exchange itself
		// succeeded.
		try {
			context.setValueAt("COSP.CORP_RESULT", "0");
			context.setValueAt("COSP.CORP_RESULT_DESC", ResourceUtil.getMessage("cosp-tcommopstep-018"));
			return 0;
		} catch (ContextEvaluateException e1) {
			logger.error("->ocmpComm", ResourceUtil.getMessage("cosp-tcommopstep-015") + e1.getMessage(), e1);
			return 0;
		}
	}

	// Connects to the configured host and port with a fixed 30-second connect timeout. The read
	// timeout is timeOut when positive, else the server's value, so timeOut -1 with a configured
	// 60000 gives 60000 ms. It returns null for a null server, port 0 or any connect error, and
	// callers map that to errCode "2".
	private Socket CreatSocket(String id, int timeOut) {
		Log logger = null;
		// Uses its own logger instead of the field, falling back to the CTP log only when getting
		// the trade logger throws.
		try {
			logger = LogManager.getTradeLogger();
		} catch (Throwable t) {
			logger = LogFactory.getCtpLog();
		}

		Socket s = null;
		String server = null;
		server = tServers.getServers().get(id).getServer();
		if (server == null) {
			return null;
		}
		int port = tServers.getServers().get(id).getPort();
		if (port == 0) {
			return null;
		}

		int timeout;
		if (timeOut <= 0) {
			timeout = tServers.getServers().get(id).getTimeout();
		} else {
			timeout = timeOut;
		}

		try {
			s = new Socket();
			s.connect(new InetSocketAddress(server, port), 30000);
			// A value of 0 means reads never time out, which happens when timeOut is not positive
			// and the configured timeout is 0.
			s.setSoTimeout(timeout);
			return s;
		} catch (Exception e) {
			logger.error("->ocmpComm", ErrMessage.ERR_SOCKET_ERROR + "server:[" + server + "] port:[" + port + e);
			return null;
		}
	}

	// Closes the socket if present and only logs a close failure, so callers can invoke it on any
	// exit path, including when the socket is null.
	private void CloseSocket(Socket sk) {
		Log logger = null;
		try {
			logger = LogManager.getTradeLogger();
		} catch (Throwable t) {
			logger = LogFactory.getCtpLog();
		}
		try {
			if (sk != null) {
				sk.close();
				sk = null;
			}
		} catch (Exception e) {
			logger.error("->ocmpComm", e);
		}
	}

	// Passes the message details to the stored procedure sql.proc_cospn_message_log2 through
	// reserved context keys, then reads __OI_FLAG__, __OS_MSG__ and __OS_ERRCODE__ back. A flag of
	// "0" is logged as success; anything else, including null after the procedure call failed, is
	// logged as an error. No failure propagates to the caller.
	private void logMsg(IContext context, String sendIp, String rcvIp, String comFlag, String sendRcvFlag, String msg) {
		Log logger = null;
		try {
			logger = LogManager.getTradeLogger();
		} catch (Throwable t) {
			logger = LogFactory.getCtpLog();
		}

		context.put("__OS_SENDFLAG__", sendRcvFlag);
		context.put("__OS_COMMFLAG__", comFlag);
		context.put("__MSG_SEND_IP__", sendIp);
		context.put("__MSG_RCV_IP__", rcvIp);
		context.put("__MSG__", msg);

		try {
			ProcedureExecutor.execProcedure("sql.proc_cospn_message_log2", jdbcTemplate, context);
		} catch (TranFailException e) {
			logger.error("->ocmpComm", ResourceUtil.getMessage("cosp-tcommopstep-019") + e.getMessage(), e);
			logger.debug("->ocmpComm", ResourceUtil.getMessage("cosp-tcommopstep-020"));
		}
		String oi_flag = (String) context.get("__OI_FLAG__");
		String os_msg = (String) context.get("__OS_MSG__");
		String os_errcode = (String) context.get("__OS_ERRCODE__");
		if ("0".equals(oi_flag)) {
			logger.debug("->ocmpComm", os_msg);
			logger.debug("->ocmpComm", ResourceUtil.getMessage("cosp-tcommopstep-021"));
		} else {
			logger.error("->ocmpComm", os_errcode + "：" + os_msg);
			logger.debug("->ocmpComm", ResourceUtil.getMessage("cosp-tcommopstep-020"));
		}
	}

	// Looks up the trade definition for the cosp app and trade codes and builds the formatter
	// class named in its messageFormatter config. It then runs that formatter on the context. A
	// missing definition throws NullPointerException with a message, a blank class name skips
	// formatting, and a non-null formatter error code throws CospHandlerException.
	private static void format(final Cosp cosp, IContext context, OpStepDefinition def, boolean before,
			JDBCTemplate jdbcTemplate) throws Exception {
		String appCode = cosp.getAppCode();
		String trxCode = cosp.getTrxCode();

		TradeDefinition trxDef = TradeDefinitionManager.getInstance().getTradeDefinition(appCode, trxCode);

		if (trxDef == null) {
			throw new NullPointerException(
					ResourceUtil.getMessage("cosp-tcommopstep-022", new String[] { appCode, trxCode }));
		}

		String config = trxDef.getMessageFormatter();
		String formatClass = ContextUtil.getParamClass(config);
		Properties props = ContextUtil.getParamProps(config, cosp);

		// Set before the blank-class check. For example, a step id "omcpComm" gives
		// "omcpComm_before" or "omcpComm_after", depending on before.
		props.setProperty("formatId", def.getId() + (before ? "_before" : "_after"));

		if (formatClass == null || formatClass.trim().equals("")) {
			return;
		}

		MessageFormatter formatter = null;

		try {
			// A new formatter is created on every call; a failure to create it or to set its
			// properties becomes HandlerException "cospn-format-002".
			formatter = (MessageFormatter) Class.forName(formatClass).newInstance();
			formatter.setProperties(props);
		} catch (Exception e) {
			throw new HandlerException("cospn-format-002",
					ResourceUtil.getMessage("cosp-tcommopstep-023", new String[] { formatClass }), e);
		}

		// The cast requires a ChannelContext; any other IContext fails with ClassCastException,
		// which executeComm reports as a formatting error.
		formatter.format((ChannelContext) context, jdbcTemplate);

		if (formatter.getErrCode() != null) {

			throw new CospHandlerException(formatter.getErrCode(), formatter.getErrMsg());
		}
	}
}
