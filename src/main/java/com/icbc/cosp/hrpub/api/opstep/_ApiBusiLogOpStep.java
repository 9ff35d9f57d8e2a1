/*
 * Base for operation steps that prepare and record a business transaction sent through an API. It
 * checks the step's four required inputs. It copies a BusiLogDtl's debit and credit accounts into
 * the trade context, reshaping them by transaction type and by the account type that HrCospPub
 * reports. It fills channel fields and runs a nested BranchChannelLogOpStep. It picks an API
 * invoker config file by transaction type and calls it synchronously, and it inserts the
 * transaction into busi_log. Every helper reads and writes the same IContext, so values one helper
 * sets are visible to the ones that run after it.
 */
package com.icbc.cosp.hrpub.api.opstep;

import com.icbc.cosp.hrpub.api.runtime.ApiInvokerExecuter;
import com.icbc.cosp.hrpub.bean.BusiLogDtl.BusiLogDtl;
import com.icbc.cosp.hrpub.util.trx.Component.Log1;
import com.icbc.cosp.logging.LogManager;
import com.icbc.cosp.util.NetUtil;
import com.icbc.cospn.event.BranchEventSernoManager;
import com.icbc.cospn.hrpub.HrCospPub;
import com.icbc.cospn.tc.opsteps.BranchChannelLogOpStep;
import com.icbc.cospn.util.ContextUtil;
import com.icbc.cospn.util.DbUtil;
import com.icbc.cte.base.TranFailException;
import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.exception.ContextEvaluateException;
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
 * @categroy 基类
 * 
 */
abstract class _ApiBusiLogOpStep extends OperationStep {

	// 错误码
	protected final void pri_setErrCode(IContext context, String errcode,
			String errmsg) throws TranFailException {
		// Both output parameters are always set together, so a caller never sees a new code beside
		// a stale message.
		setOutputValue(context, "errCode", errcode);
		setOutputValue(context, "errMsg", errmsg);
	}

	// 错误码
	protected final void pri_setHostErrCode(IContext context, String errcode,
			String errmsg) throws TranFailException {
		// Host results go to separate outputs, so the step's own errCode/errMsg and the host's
		// code and message can be reported side by side.
		setOutputValue(context, "hostRetCode", errcode);
		setOutputValue(context, "hostRetMsg", errmsg);
	}

	/**
	 * Thin wrapper over IContext whose getters either turn an unset node into "" or refuse it with
	 * an exception.
	 */
	protected static final class MyContext {
		private final IContext context;

		public MyContext(IContext context) {
			this.context = context;
		}

		public IContext getContext() {
			return this.context;
		}

		public void setValueAt(String xml, String value)
				throws ContextEvaluateException {
			context.setValueAt(xml, value);
		}

		public String getValueAtDefaultEmpty(String xmlPath)
				throws ContextEvaluateException {
			Object ret = context.getValueAt(xmlPath);
			// A null node becomes "". Any other value is returned through toString(), untrimmed.
			return ret == null ? "" : ret.toString();
		}

		public String getValueAtNotNil(String xmlPath) throws Exception {
			Object ret = context.getValueAt(xmlPath);
			// A node holding only whitespace counts as unset. When the value is accepted, it is
			// returned as stored, without trimming.
			if (ret == null || ret.toString().trim().equals("")) {
				throw new Exception("上下文中xmlPath[" + xmlPath + "]未赋值");
			}			
			return ret.toString();
		}
	}

	/**
	 * Reads and checks four step inputs in the constructor and throws at the first bad one, so any
	 * instance that is built holds four checked, final values.
	 */
	protected static final class InputParameters {
		public InputParameters(IContext context, OperationStep who)
				throws Exception {
			String temp = (String) who.getInputValue(context, "IsNewApp");
			// The value is trimmed before comparison, so " 1 " is read as true. Null, empty or any
			// other text throws.
			if (temp != null
					&& (temp.trim().equals("0") || temp.trim().equals("1"))) {
				IsNewApp = temp.trim().equals("1");
			} else {
				throw new Exception("新旧应用标识值只能是0或者1");
			}

			temp = (String) who.getInputValue(context, "citeDsr");
			// The match is case-sensitive after trimming, so "TRUE" or "True" is rejected.
			if (temp != null
					&& (temp.trim().equals("false") || temp.trim()
							.equals("true"))) {
				citeDsr = temp.trim().equals("true");
			} else {
				throw new Exception("是否首次上主机标识值只能是false或者true");
			}

			temp = (String) who.getInputValue(context, "hostId");

			// A null or blank hostId is rejected. A valid one is stored trimmed.
			if (temp == null || temp.trim().length() == 0) {
				throw new Exception("上主机标识值不可为空");
			}
			hostId = temp.trim();

			temp = (String) who.getInputValue(context, "IsToThird");
			// Same 0/1 rule as IsNewApp: "1" means true and "0" means false.
			if (temp != null
					&& (temp.trim().equals("0") || temp.trim().equals("1"))) {
				IsToThird = temp.trim().equals("1");
			} else {
				throw new Exception("去第三方标识值只能是0或者1");
			}
		}

		/*
		 * IsNewApp:新旧应用标识<br> 描述：0表示旧，1表示新
		 */
		public final boolean IsNewApp;
		/*
		 * citeDsr:是否首次上主机<br> 描述：false表示否，true表示是
		 */
		public final boolean citeDsr;
		/*
		 * hostId:主机标识
		 */
		public final String hostId;
		/*
		 * IsToThird:是否去第三方<br> 描述：0表示否，1表示是
		 */
		public final boolean IsToThird;
	}

	/**
	 * 设置请求接口的上下文
	 * 
	 * @param context
	 * @param busiLog
	 * @throws Exception
	 */
	protected void setAccnoXmlToContext(IContext context, BusiLogDtl busiLog)
			throws Exception {
		// 给上下文节点赋值
		context.setValueAt("xml:Trade/PUBLIC/DRACCNO",
				busiLog.getDrAccno());
		// The raw debit and credit values are written first. The branches below overwrite them
		// only for the transaction types they handle.
		context.setValueAt("xml:Trade/PUBLIC/CRACCNO",
				busiLog.getCrAccno());

		// 借方卡号转换
		if (busiLog.getTrxType() == 1
				|| busiLog.getTrxType() == 4) {
			// 转账交易、代理交易类型处理借方卡号
			// // 辨别账户类型
			String DRACCNO = busiLog.getDrAccno();
			// Types 1 and 4 need a debit account. An empty value stops here, before the
			// account-type lookup is made.
			if (DRACCNO.equals("")) {
				throw new Exception("上下文中 xmlPath["
						+ "xml:Trade/PUBLIC/DRACCNO"
						+ "]未赋值,交易类型为转账，借方账号不可空");
			}

			// The lookup result is read only through its "Pantype" and "Errmsg" keys. If Pantype
			// is absent, every equals check below is false, so the value is rejected with Errmsg.
			Map<String, String> acctype = HrCospPub.get_acctype(DRACCNO);

			String Pantype = acctype.get("Pantype");
			// Pantype 1, 2 or 3 is handled as a card: DRACCNO is cleared, and the full number goes
			// into both DRCARDNO and DRACCOUNT.
			if ("1".equals(Pantype) || "2".equals(Pantype)
					|| "3".equals(Pantype)) {
				context.setValueAt("xml:Trade/PUBLIC/DRACCNO", "");
				context.setValueAt("xml:Trade/PUBLIC/DRCARDNO", DRACCNO);
				context.setValueAt("xml:Trade/PUBLIC/DRACCOUNT", DRACCNO);
			} else if ("0".equals(Pantype)) {
				// Pantype 0 keeps only the first 17 characters: "1234567890123456789" becomes
				// "12345678901234567". A value shorter than 17 characters makes substring throw
				// StringIndexOutOfBoundsException.
				context.setValueAt("xml:Trade/PUBLIC/DRACCNO",
						DRACCNO.substring(0, 17));
				context.setValueAt("xml:Trade/PUBLIC/DRCARDNO", "");
				context.setValueAt("xml:Trade/PUBLIC/DRACCOUNT",
						DRACCNO.substring(0, 17));
			} else {
				throw new Exception("上下文中 xmlPath["
						+ "xml:Trade/PUBLIC/DRACCNO" + "]=["
						+ DRACCNO + "]," + acctype.get("Errmsg"));
			}

		} else if (busiLog.getTrxType() == 2) {
			// Type 2 accepts only card-type numbers and writes them to CARDNO. DRACCNO keeps the
			// raw value written at the top of the method.
			String DRACCNO = busiLog.getDrAccno();
			if (DRACCNO.equals("")) {
				throw new Exception("上下文中 xmlPath["
						+ "xml:Trade/PUBLIC/DRACCNO"
						+ "]未赋值,交易类型为消费，借方账号不可空");

			}

			Map<String, String> acctype = HrCospPub.get_acctype(DRACCNO);

			String Pantype = acctype.get("Pantype");
			if ("1".equals(Pantype) || "2".equals(Pantype)
					|| "3".equals(Pantype)) {
				context.setValueAt("xml:Trade/PUBLIC/CARDNO", DRACCNO);

			} else if ("0".equals(Pantype)) {
				// A Pantype 0 account is refused for type 2, because this branch has no account
				// form to fill.
				throw new Exception("上下文中 xmlPath["
						+ "xml:Trade/PUBLIC/DRACCNO" + "]=["
						+ DRACCNO + "],不是正确的银行卡号");

			} else {
				throw new Exception("上下文中 xmlPath["
						+ "xml:Trade/PUBLIC/DRACCNO" + "]=["
						+ DRACCNO + "]," + acctype.get("Errmsg"));

			}

		} else {
			// For other types, the three fields are rewritten only when the debit account is
			// empty, and they are set to that same empty value. A non-empty account leaves
			// DRCARDNO and DRACCOUNT as they were.
			if (busiLog.getDrAccno().equals("")) {
				context.setValueAt("xml:Trade/PUBLIC/DRACCNO",
						busiLog.getDrAccno());
				context.setValueAt("xml:Trade/PUBLIC/DRCARDNO",
						busiLog.getDrAccno());
				context.setValueAt("xml:Trade/PUBLIC/DRACCOUNT",
						busiLog.getDrAccno());
			}

		}

		// 贷方卡号转换
		if (busiLog.getTrxType() == 0
				|| busiLog.getTrxType() == 5) {
			// 现金交易类型处理贷方卡号
			// // 辨别账户类型
			String CRACCNO = busiLog.getCrAccno();
			// Types 0 and 5 need a credit account. Conversion follows the debit rules: Pantype 0
			// is cut to 17 characters, and card types move into CRCARDNO/CRACCOUNT.
			if (CRACCNO.equals("")) {
				throw new Exception("上下文中 xmlPath["
						+ "xml:Trade/PUBLIC/CRACCNO"
						+ "]未赋值,交易类型为现金，贷方账号不可空");
			}

			Map<String, String> acctype = HrCospPub.get_acctype(CRACCNO);

			if ("0".equals(acctype.get("Pantype"))) {
				context.setValueAt("xml:Trade/PUBLIC/CRCARDNO", "");
				// The same 17-character precondition applies here: a shorter value throws from
				// substring.
				context.setValueAt("xml:Trade/PUBLIC/CRACCNO",
						CRACCNO.substring(0, 17));
				context.setValueAt("xml:Trade/PUBLIC/CRACCOUNT",
						CRACCNO.substring(0, 17));
			} else if ("1".equals(acctype.get("Pantype"))
					|| "2".equals(acctype.get("Pantype"))
					|| "3".equals(acctype.get("Pantype"))) {
				context.setValueAt("xml:Trade/PUBLIC/CRCARDNO", CRACCNO);
				context.setValueAt("xml:Trade/PUBLIC/CRACCNO", "");
				context.setValueAt("xml:Trade/PUBLIC/CRACCOUNT", CRACCNO);
			} else {
				throw new Exception("上下文中 xmlPath["
						+ "xml:Trade/PUBLIC/CRACCNO" + "]=["
						+ CRACCNO + "]," + acctype.get("Errmsg"));

			}

		} else if (busiLog.getTrxType() == 1
				|| busiLog.getTrxType() == 4) {
			// 转账交易、代理交易类型处理贷方卡号
			String CRACCNO = busiLog.getCrAccno();
			// Types 1 and 4 convert the credit side exactly as the cash branch above does. Types 2
			// and 3 fall through to the final else.
			if (CRACCNO.equals("")) {
				throw new Exception("上下文中 xmlPath["
						+ "xml:Trade/PUBLIC/CRACCNO"
						+ "]未赋值,交易类型为转账，贷方账号不可空");
			}

			Map<String, String> acctype = HrCospPub.get_acctype(CRACCNO);

			if ("0".equals(acctype.get("Pantype"))) {
				context.setValueAt("xml:Trade/PUBLIC/CRCARDNO", "");
				context.setValueAt("xml:Trade/PUBLIC/CRACCNO",
						CRACCNO.substring(0, 17));
				context.setValueAt("xml:Trade/PUBLIC/CRACCOUNT",
						CRACCNO.substring(0, 17));
			} else if ("1".equals(acctype.get("Pantype"))
					|| "2".equals(acctype.get("Pantype"))
					|| "3".equals(acctype.get("Pantype"))) {
				context.setValueAt("xml:Trade/PUBLIC/CRCARDNO", CRACCNO);
				context.setValueAt("xml:Trade/PUBLIC/CRACCNO", "");
				context.setValueAt("xml:Trade/PUBLIC/CRACCOUNT", CRACCNO);
			} else {
				throw new Exception("上下文中 xmlPath["
						+ "xml:Trade/PUBLIC/CRACCNO" + "]=["
						+ CRACCNO + "]," + acctype.get("Errmsg"));

			}
		} else {
			// The credit fields are rewritten only when the account is empty, mirroring the debit
			// else branch.
			if (busiLog.getCrAccno().equals("")) {
				context.setValueAt("xml:Trade/PUBLIC/CRACCNO",
						busiLog.getCrAccno());
				context.setValueAt("xml:Trade/PUBLIC/CRCARDNO",
						busiLog.getCrAccno());
				context.setValueAt("xml:Trade/PUBLIC/CRACCOUNT",
						busiLog.getCrAccno());
			}

		}

	}

	/**
	 * 登记一条渠道要素
	 * 
	 * @param jdbcTemplate
	 * @param who
	 * @param context
	 * @param pZoneno
	 * @param initialCiteDsr
	 * @param hostId
	 * @throws TranFailException
	 */
	protected static void syncBranchChannelLog(JDBCTemplate jdbcTemplate,
			OperationStep who, IContext context, String pZoneno,
			boolean initialCiteDsr, String hostId) throws TranFailException {
		// This is a working copy of the caller's flag. It is forced to true once the IP path below
		// has filled the channel fields.
		boolean citeDsr = initialCiteDsr;

		final String XML_RETCODE = "xml:Public/RetCode";

		final String XML_RETMESSAGE = "xml:Public/RetMsg";

		// These reads sit outside the try, so a failure here is not wrapped into the
		// TranFailException below.
		String appCode = (String) context.getValueAt("xml:Channel/AppCode");
		String trxCode = (String) context.getValueAt("xml:Channel/TrxCode");

		try {
			String channelZoneno = (String) context
					.getValueAt("xml:Channel/Zoneno");
			// A zone already in the context wins. The pZoneno parameter is only a fallback, and
			// null becomes "".
			if (channelZoneno == null || channelZoneno.trim().length() == 0) {
				channelZoneno = pZoneno == null ? "" : pZoneno.trim();
			}

			// Writing back only when the value is non-empty stores the zone trimmed and never
			// overwrites the node with "".
			if (channelZoneno.length() > 0) {
				context.setValueAt("xml:Channel/Zoneno", channelZoneno.trim());
			}

			String ip = (String) context.getValueAt("xml:Trade/PUBLIC/IP");
			// Channel setup runs only when a non-blank IP is present. Without one, the nested step
			// runs with the caller's citeDsr unchanged.
			if (ip != null && ip.trim().length() > 0) {

				context.setValueAt("xml:Trade/PUBLIC/IP", ip.trim());
				context.setValueAt("xml:Channel/IP", ip.trim());

				Map<String, String> tradeConf = new HashMap<String, String>();
				Connection conn = null;
				PreparedStatement ps = null;
				ResultSet rs = null;
				try {
					conn = jdbcTemplate.getDataSource().getConnection();
					ps = conn
							.prepareStatement("SELECT chantype,app_seq FROM cospn_channel_conf WHERE app_code = ? AND trx_code = ? AND host_tm = ?");
					ps.setString(1, appCode);
					ps.setString(2, trxCode);
					ps.setString(3, hostId);
					rs = ps.executeQuery();
					// Only the first matching config row is used. With no match, tradeConf stays
					// empty and both lookups below return null.
					if (rs.next()) {
						tradeConf.put("chantype", rs.getString(1));
						tradeConf.put("app_seq", rs.getString(2));
					}
				} finally {
					// The lookup connection is released right away. The serial-number call below
					// gets its own connection from the data source.
					DbUtil.closeConnection(conn, ps, rs);
				}

				String mac = (String) context.getValueAt("xml:Trade/PUBLIC/MAC");
				// If the context has no MAC, the local non-loopback MAC from NetUtil is used
				// instead.
				if (mac == null || mac.trim().length() == 0) {
					mac = NetUtil.getUnLoopbackMac();
				}
				context.setValueAt("xml:Channel/MAC", mac);

				String channelType = (String) context
						.getValueAt("xml:Channel/CHANTYPE");

				// A channel type already in the context takes precedence over the configured
				// chantype.
				if (channelType == null || channelType.trim().length() == 0) {
					channelType = tradeConf.get("chantype");
				}

				context.setValueAt("xml:Channel/CHANTYPE",
						channelType == null ? "" : channelType.trim());

				// CHANLNO is "0000" + channel type + "00000001"; for channel type "12" this gives
				// "00001200000001". A null channel type falls back to "", as CHANTYPE does above.
				context.setValueAt("xml:Channel/CHANLNO", "0000" + (channelType == null ? "" : channelType)
						+ "00000001");

				String zoneno = (String) context.getValueAt("xml:Channel/Zoneno");
				// The one event serial number is stored both as EventSerno and as CHANSERNO.
				String eventSerno = BranchEventSernoManager.getCorpEventSerno(
						jdbcTemplate.getDataSource().getConnection(),
						channelType, tradeConf.get("app_seq"), zoneno);

				ContextUtil.setValueAt(context, "xml:Channel/EventSerno", eventSerno);
				ContextUtil.setValueAt(context, "xml:Channel/CHANSERNO", eventSerno);

				citeDsr = true;
			}

			// Input sources are written as quoted literals, so citeDsr=true becomes the source
			// text 'true', and hostId "H1" becomes 'H1'.
			HashMap<String, InputParameter> inputMap = new HashMap<String, InputParameter>();

			InputParameter param1 = new InputParameter();
			param1.setName("citeDsr");
			param1.setType(ParameterType.STRING);
			param1.setSrc("'" + (citeDsr ? "true" : "false") + "'");
			inputMap.put("citeDsr", param1);

			param1 = new InputParameter();
			param1.setName("hostId");
			param1.setType(ParameterType.STRING);
			param1.setSrc("'" + hostId + "'");
			inputMap.put("hostId", param1);

			// The nested step's errCode and errMsg are mapped onto Public/RetCode and
			// Public/RetMsg, which are checked after it finishes.
			HashMap<String, OutputParameter> outputMap = new HashMap<String, OutputParameter>();

			OutputParameter oparam1 = new OutputParameter();
			oparam1.setName("errCode");
			oparam1.setType(ParameterType.STRING);
			oparam1.setTarget(XML_RETCODE);
			outputMap.put("errCode", oparam1);

			oparam1 = new OutputParameter();
			oparam1.setName("errMsg");
			oparam1.setType(ParameterType.STRING);
			oparam1.setTarget(XML_RETMESSAGE);
			outputMap.put("errMsg", oparam1);

			// 核心实现
			BranchChannelLogOpStep BranchChannelLog = new BranchChannelLogOpStep();

			// The nested step gets this step's parent, so it runs in the same flow. Its JDBC
			// template comes from DbUtil, not from the jdbcTemplate argument.
			BranchChannelLog.setParent(who.getParent());

			BranchChannelLog.setInputMap(inputMap); // 设置输入参数

			BranchChannelLog.setJdbcTemplate(DbUtil.getJDBCTemplate());

			BranchChannelLog.setOutputMap(outputMap); // 设置输出参数

			// 执行
			BranchChannelLog.doExecute(context);

		} catch (Throwable e) {
			// Any Throwable, including Errors, is logged to the trade logger, or to the CTP log if
			// there is none, and is rethrown as a TranFailException carrying the original message.
			Log logger = LogManager.getTradeLogger();
			if (logger == null) {
				logger = LogFactory.getCtpLog();
			}
			logger.error("api上主机前-->", "渠道要素登记异常", e);
			throw new TranFailException("渠道要素登记异常[" + e.getMessage() + "]");
		}

		
		String retcode = (String)context.getValueAt(XML_RETCODE);
		String retmsg = (String)context.getValueAt(XML_RETMESSAGE);
		// Success needs a return code that parses to zero. "0000" passes, while null or empty
		// fails. A non-numeric code throws NumberFormatException, which is outside the try and so
		// is not wrapped.
		if(retcode == null || retcode.length() == 0 || Integer.parseInt(retcode) != 0){
			throw new TranFailException("渠道要素登记异常[" + retmsg + "]");
		}

	}

	/**
	 * 新接口调用
	 * @param context
	 * @param logger
	 * @param busiLog
	 * @return
	 * @throws Exception
	 */
	protected static ApiInvokerExecuter.Result runApiGateWay(IContext context,
			Log1 logger, BusiLogDtl busiLog) throws Exception {

		String xmlFileName = "";

		// Transaction types 0 to 4 each map to one invoker config file, which ApiInvokerExecuter
		// loads by name.
		if (busiLog.getTrxType() == 0) {
			xmlFileName = "csi_cash_V1_transfer.xml";
		} else if (busiLog.getTrxType() == 1) {
			xmlFileName = "csi_customer_account_V1_transfer.xml";
		} else if (busiLog.getTrxType() == 2) {
			xmlFileName = "csi_consumer_V2_transfer.xml";
		} else if (busiLog.getTrxType() == 3) {
			xmlFileName = "csi_interbank_message_V1_create.xml";
		} else if (busiLog.getTrxType() == 4) {
			xmlFileName = "csi_agent_V1_transfer.xml";
		} else {
			// This switch has only a default case and changes nothing, so any other type reaches
			// the executor with an empty file name.
			switch (busiLog.getTrxType()) {
			default:
				break;
			}
		}
		logger.debug("URI config file name=[" + xmlFileName + "]");
		ApiInvokerExecuter executor = new ApiInvokerExecuter(context, logger,
				xmlFileName);

		// The call is synchronous. The result is logged through toString() and returned to the
		// caller as it is.
		ApiInvokerExecuter.Result result = executor.doSyncInvoke();

		logger.info("Api Invoker 调用结果:" + result.toString());
		return result;
	}

	/**
	 * 登记一条交易流水
	 * 
	 * @param conn
	 * @param obj
	 * @throws Exception
	 */
	protected void insertBusiLogDetail(Connection conn, BusiLogDtl obj)
			throws Exception {
		// The insert names 48 columns. Each column is bound by one setString call below, in the
		// same order.
		String sql = "INSERT INTO busi_log("
				+ "ZONENO,BRNO,TELLERNO,APPCODE,TRXCODE,"
				+ "TERMNO,COSP_SERNO,TRXSERNO,EVENT_SERNO,PRE_SERNO,"
				+ "EX_SERNO,REVTRANF,CHANLTYPE,TRXTYPE,AMOUNT,"
				+ "AMOUNT1,AMOUNT2,DRACCNO,DRACCNAME,DRBANK,"
				+ "CRACCNO,CRACCNAME,CRBANK,AGENTNO,MERNO,SUMMARY,"
				+ "WORKDATE,WORKTIME,HOSTDATE,HOSTTIME,RETCODE,TRANSMSG,"
				+ "CORPUNITNO,CORPCUSTID,CORPCUSTNAME,"
				+ "CORPSERNO,CORPDATE,CORPTIME,CORPERRCODE,CORPERRMSG,TRXFLAG,"
				+ "NOTE0,NOTE1,NOTE2,NOTE3,NOTE4,NOTE5,NOTE6"
				+ ")VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(sql);
			// k advances after every bind, so adding a column means adding its setter at the
			// matching position in this sequence.
			int k = 1;
			ps.setString(k++, obj.getZoneno()); // 地区
			ps.setString(k++, obj.getBrno()); // 网点
			ps.setString(k++, obj.getTellerno()); // 柜员
			ps.setString(k++, obj.getAppCode()); // 应用编码
			ps.setString(k++, obj.getTrxcode()); // 交易码
			ps.setString(k++, obj.getTermno()); // 终端
			ps.setString(k++, obj.getCosp_serno()); // COSP流水号
			ps.setString(k++, obj.getTrxSerno()); // 渠道流水
			ps.setString(k++, obj.getEvent_serno()); // 事件流水
			ps.setString(k++, obj.getPre_serno()); // 前事件流水
			ps.setString(k++, obj.getEx_serno()); // 外围流水
			ps.setString(k++, obj.getRevtranf()); // 冲正标志
			ps.setString(k++, obj.getChanlType()); // 渠道类别
			// The int transaction type is bound as text, so type 4 is stored as "4".
			ps.setString(k++, obj.getTrxType() + ""); // 交易类型
			ps.setString(k++, obj.getAmount()); // 主机上账金额
			ps.setString(k++, obj.getAmount1()); // CORP人行清算
			ps.setString(k++, obj.getAmount2()); // CORP内部收入
			ps.setString(k++, obj.getDrAccno()); // 借方帐卡号
			ps.setString(k++, obj.getDrAccName()); // 借方帐卡名
			ps.setString(k++, obj.getDrBank()); // 借方开户行行号
			ps.setString(k++, obj.getCrAccno()); // 贷方帐卡号
			ps.setString(k++, obj.getCrAccName()); // 贷方帐卡名
			ps.setString(k++, obj.getCrBank()); // 贷方开户行行号
			ps.setString(k++, obj.getAgentNo()); // 代理行号
			ps.setString(k++, obj.getMerno()); // 商户号
			ps.setString(k++, obj.getSummary()); // 摘要
			ps.setString(k++, obj.getWorkDate()); // 工作日期
			ps.setString(k++, obj.getWorkTime()); // 工作时间
			ps.setString(k++, obj.getHostDate()); // 交易日期(主机)
			ps.setString(k++, obj.getHostTime()); // 交易时间(主机)
			ps.setString(k++, obj.getRetCode()); // 适配器返回码
			ps.setString(k++, obj.getTransMsg()); // 基层交易信息摘要
			ps.setString(k++, obj.getCorpUnitNo()); // CORP记账单元
			ps.setString(k++, obj.getCorpCustId()); // 核心客户号（CORP）
			ps.setString(k++, obj.getCorpCustName()); // 核心客户姓名（CORP）
			ps.setString(k++, obj.getCorpSerno()); // 核心流水号（CORP）
			ps.setString(k++, obj.getCorpDate()); // 核心日期（CORP）
			ps.setString(k++, obj.getCorpTime()); // 核心时间（CORP）
			ps.setString(k++, obj.getCorpErrCode()); // 核心错误码（CORP）
			ps.setString(k++, obj.getCorpErrMsg()); // 核心错误信息（CORP）
			ps.setString(k++, obj.getTrxFlag()); // 交易标识
			ps.setString(k++, obj.getNote0()); // 备注0
			ps.setString(k++, obj.getNote1()); // 备注1
			ps.setString(k++, obj.getNote2()); // 备注2
			ps.setString(k++, obj.getNote3()); // 备注3
			ps.setString(k++, obj.getNote4()); // 备注4
			ps.setString(k++, obj.getNote5()); // 备注5
			ps.setString(k++, obj.getNote6()); // 备注6
			// Only the statement is closed here. The connection stays open and is left to the
			// caller, along with any commit or rollback.
			ps.execute();
		} catch (Exception e) {
			// Any failure, including bind errors, is rethrown as a plain Exception whose message
			// names busi_log and the cause's message.
			throw new Exception("插入busi_log流水表失败," + e.getMessage());
		} finally {
			DbUtil.closeStatement(ps);
		}
	}
}
