/*
 * Runs one step of a dynamically configured flow: the flownum input, 0 to 9, picks which of ten
 * class names stored in the context is loaded by reflection and run on the same context. Only a
 * call with flownum 0 queries the active app_dyncode row for the channel trade code and writes its
 * ten class names to xml:Trade/PUBLIC/CLASSNAME0 to CLASSNAME9, plus its app code to the context
 * and the Cosp entity. Calls with flownum 1 to 9 only read those paths, so a flow must run flownum
 * 0 first. Each outcome's code and message go to both the step outputs and xml:Trade/PUBLIC.
 */
package com.icbc.cospn.hrpub;

import com.icbc.cosp.logging.LogManager;
import com.icbc.cospn.runtime.entity.Cosp;
import com.icbc.cospn.util.DbUtil;
import com.icbc.cospn.util.StringUtil;
import com.icbc.cte.base.TranFailException;
import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.annotations.Input;
import com.icbc.ctp.core.annotations.Output;
import com.icbc.ctp.core.impl.OperationStep;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName: DyncodeOpstep
 * @Description: 动态组件执行类
 *
 */
@Input(name = {"flownum"}, description = {"\u7ec4\u4ef6\u4e3a\u6d41\u7a0b\u4e2d\u7684\u7b2c\u51e0\u4e2a\u52a8\u6001\u6267\u884c\u7ec4\u4ef6\uff0c\u53ef\u4ee5\u4e3a0-9"}, mustInput = true)
@Output(name = { "errCode", "errMsg" }, description = { "\u9519\u8bef\u4ee3\u7801\uff1a0-\u6210\u529f\uff0c\u5176\u4ed6-\u5931\u8d25","\u9519\u8bef\u4fe1\u606f" })
public class DyncodeOpstep extends OperationStep {

	// QryFlowconf reads these columns by position, 1 to 11, in this order, and only rows whose
	// flag is '1' are returned.
	private static final String QrySql = "select class0, class1, class2, "
			+ "class3, class4, class5, "
			+ "class6,class7, class8, "
			+ "class9,appcode "
			+ "from app_dyncode where "
			+ "trxcode = ?"
			+ " and flag='1'";
	
	private static class Config{
		public final int flownum;
		public final String trxcode;
		
		/**
		 * Throws on a missing, empty or out-of-range flownum. execute turns any such exception
		 * into code -1 with the exception message appended.
		 */
		public Config(IContext context, OperationStep parent) throws Exception{
			String s = (String)parent.getInputValue(context, "flownum");
			if ( s == null || s.length() == 0 ){
				throw new Exception("flownum\u503c\u4e3a\u7a7a");
			}
			
			// parseInt also throws on text such as " 3" or "a", while "12" parses but fails the
			// range check below.
			flownum = Integer.parseInt(s);
			if (flownum < 0 || flownum > 9){
				throw new Exception("\u52a8\u6001\u7ec4\u4ef6\u53c2\u6570\u53ea\u80fd\u662f0\u52309\u76841\u4f4d\u6570");
			}
			
			trxcode = (String)context.getValueAt("xml:Channel/TrxCode");	
		}
	}
	
	// Writes the same code and message to the errCode/errMsg outputs and to RETCODE/TRANSMSG under
	// xml:Trade/PUBLIC, so both places carry one result.
	private void setErrorMsg(IContext context, String code, String msg) throws TranFailException{
		setOutputValue(context, "errCode", code);
		setOutputValue(context, "errMsg", msg);
		context.setValueAt("xml:Trade/PUBLIC/RETCODE", code);
		context.setValueAt("xml:Trade/PUBLIC/TRANSMSG", msg);
	}
	
	@Override
	protected int execute(IContext context) throws TranFailException {

		Log logger = LogManager.getTradeLogger();
		if (logger == null){
			logger = LogFactory.getCtpLog();
		}
		
		Config cfg = null;
		try{
			cfg = new Config(context, this);
		}catch(Exception e){
			logger.error("->DyncodeOpsetp\u83b7\u53d6\u52a8\u6001\u7ec4\u4ef6\u53c2\u6570\u5f02\u5e38", e);
			setErrorMsg(context, "-1", "\u8f93\u5165\u53c2\u6570\u6709\u8bef," + e.getMessage());
			return -1;
		}
		
		logger.debug("->DyncodeOpsetp,\u8f93\u5165flownum=[" + cfg.flownum + "]");
		logger.debug("->DyncodeOpsetp,\u5f53\u524d\u5e94\u7528\u4ee3\u7801=[" + context.getValueAt("xml:Channel/AppCode") + "]");
		logger.debug("->DyncodeOpsetp,\u5f53\u524d\u5e94\u7528\u4ee3\u7801=[" + cfg.trxcode + "]");

		// QryFlowconf has already written its error when it returns false. This catch handles
		// exceptions thrown outside its own try, such as from the context writes or the Cosp cast.
		try{
			if (false == this.QryFlowconf(context, logger, cfg))
				return -1;
		}catch(Exception e){
			logger.error("->DyncodeOpsetp\u83b7\u53d6\u8868\u4e2d\u6d41\u7a0b\u53c2\u6570\u5931\u8d25", e);
			setErrorMsg(context, "-1", "\u83b7\u53d6\u8868\u6570\u636e\u5931\u8d25," + e.getMessage());
			return -1;
		}
		

		// With flownum 3 this reads xml:Trade/PUBLIC/CLASSNAME3, which was filled by an earlier
		// flownum 0 call or by this one.
		String classpath = "xml:Trade/PUBLIC/CLASSNAME" + cfg.flownum;
		String classname = (String) context.getValueAt(classpath);
		try {
			
			logger.debug("\u8be5\u7ec4\u4ef6\u52a8\u6001\u6267\u884c\u7c7b\u540d\u79f0\uff1a" + classname);
			// The named class needs a no-argument constructor and must extend OperationStep. A
			// null or unknown name, a failed cast or an exception from doExecute all land in the
			// catch below.
			OperationStep flowzk = (OperationStep) Class.forName(classname)
					.newInstance();
			flowzk.doExecute(context);
			
			// The dynamic step is expected to leave its result at xml:Public/RetCode and RetMsg.
			// Those values are copied as they are, and this step returns 0 whatever that code is.
			setErrorMsg(context, (String) context.getValueAt("xml:Public/RetCode"), (String) context.getValueAt("xml:Public/RetMsg"));

		} catch (Exception e) {
			setErrorMsg(context, "-1", "\u52a8\u6001\u8c03\u7528"+classname+"\u5931\u8d25");
			logger.error("\u7ec4\u4ef6\u52a8\u6001\u6267\u884c\u5931\u8d25\uff0c\u7c7b\u540d\u4e3a:" + classname, e);
			return -1;
		}

		logger.error("\u7ec4\u4ef6\u52a8\u6001\u6267\u884c\u6210\u529f\uff0c\u7c7b\u540d\u4e3a:" + classname);
		return 0;
	}

	// Returns true to continue, or false after writing an error. Only flownum 0 touches the
	// database; any other value returns true at once.
	private boolean QryFlowconf(IContext context, Log logger, Config cfg) throws Exception
	{
		if (cfg.flownum != 0){
			return true;
		}

		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try{
			// The connection, statement and result set are released in the finally block on every
			// path out of the try.
			conn = DbUtil.getJDBCTemplate().getDataSource().getConnection();
			ps = conn.prepareStatement(QrySql);
			
			ps.setString(1, cfg.trxcode);
			rs = ps.executeQuery();
			while(rs.next()){
				Map<String, String> flowconf = new HashMap<String, String>();
				flowconf.put("class0", rs.getString(1));
				flowconf.put("class1", rs.getString(2));
				flowconf.put("class2", rs.getString(3));
				flowconf.put("class3", rs.getString(4));
				flowconf.put("class4", rs.getString(5));
				flowconf.put("class5", rs.getString(6));
				flowconf.put("class6", rs.getString(7));
				flowconf.put("class7", rs.getString(8));
				flowconf.put("class8", rs.getString(9));
				flowconf.put("class9", rs.getString(10));
				flowconf.put("appcode", rs.getString(11));
				
				list.add(flowconf);
			}
		}catch(Exception e){
			// A database failure is turned into false here rather than an exception, so execute's
			// own catch does not run for it.
			logger.error("->DyncodeOpstep\u6267\u884cQryFlowconf\u5f02\u5e38", e);
			setErrorMsg(context, "-1", "\u6267\u884cQryFlowconf\u5f02\u5e38");
			return false;
		}finally{
		
			DbUtil.closeConnection(conn, ps, rs);
		}

		logger.debug("->DyncodeOpstep\u67e5\u8be2\u8bb0\u5f55\u6570=[" + list.size() + "]");
		// Exactly one active row is accepted: none means the trade is not configured, and two or
		// more are rejected.
		if (list.size() == 0) {
			logger.error("\u8be5\u4ea4\u6613[" + cfg.trxcode + "]\u6d41\u7a0b\u6570\u636e\u5e93\u672a\u914d\u7f6e");
			setErrorMsg(context, "-1", "\u8be5\u4ea4\u6613[" + cfg.trxcode + "]\u6d41\u7a0b\u6570\u636e\u5e93\u672a\u914d\u7f6e");
			return false;
		} else if (list.size() > 1) {
			logger.error("\u6d41\u7a0b\u914d\u7f6e\u4e0d\u6b621\u6761\u6709\u6548\u6570\u636e");
			setErrorMsg(context, "-1", "\u6d41\u7a0b\u914d\u7f6e\u4e0d\u6b621\u6761\u6709\u6548\u6570\u636e");
			return false;
		}
		
		Map<String, String> flowconf = list.get(0);
		// Only class0 goes through StringUtil.nvl with an empty default; the other nine names and
		// the app code are stored as read, which may be null.
		context.setValueAt("xml:Trade/PUBLIC/CLASSNAME0", StringUtil.nvl(flowconf.get("class0"), ""));
		context.setValueAt("xml:Trade/PUBLIC/CLASSNAME1", flowconf.get("class1"));
		context.setValueAt("xml:Trade/PUBLIC/CLASSNAME2", flowconf.get("class2"));
		context.setValueAt("xml:Trade/PUBLIC/CLASSNAME3", flowconf.get("class3"));
		context.setValueAt("xml:Trade/PUBLIC/CLASSNAME4", flowconf.get("class4"));
		context.setValueAt("xml:Trade/PUBLIC/CLASSNAME5", flowconf.get("class5"));
		context.setValueAt("xml:Trade/PUBLIC/CLASSNAME6", flowconf.get("class6"));
		context.setValueAt("xml:Trade/PUBLIC/CLASSNAME7", flowconf.get("class7"));
		context.setValueAt("xml:Trade/PUBLIC/CLASSNAME8", flowconf.get("class8"));
		context.setValueAt("xml:Trade/PUBLIC/CLASSNAME9", flowconf.get("class9"));
		context.setValueAt("xml:Channel/AppCode", flowconf.get("appcode"));
		
		// The context values are already written when this check runs, so a missing _cosp entry
		// returns false with those values left in place.
		Cosp cosp = (Cosp)context.get("_cosp");
		if (cosp == null){
						
			setErrorMsg(context, "-1", "cosp\u4e3a\u7a7a");

			logger.error("\u7ec4\u4ef6\u52a8\u6001\u6267\u884c\u5931\u8d25\uff0c\u7c7b\u540d\u4e3a:"
					+ this.getClass().getSimpleName());
			return false;
		}else{			
			cosp.setAppCode(flowconf.get("appcode"));
		}
		
		return true;
	}
}
