/*
 * Runs one step of a dynamically configured flow: flownum picks one of ten class names stored
 * under xml:Trade/PUBLIC, and the named OperationStep is created by reflection and run on the same
 * context. Only flownum 0 queries app_dyncode for the trade code and fills CLASSNAME0 to
 * CLASSNAME9 and the app code, so it must run before steps 1 to 9. Per-call state lives in
 * instance fields. QryFlowconf fills the flowconf map and returns a row count, which execute
 * checks before copying the map into the context.
 */
package com.icbc.cospn.hrpub;

import com.icbc.cosp.logging.LogManager;
import com.icbc.cospn.runtime.entity.Cosp;
import com.icbc.cospn.util.DbUtil;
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
import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName: DyncodeOpstep20160401
 * @Description: 动态组件执行类
 *
 */
@Input(name = {"flownum"}, description = {"\u7ec4\u4ef6\u4e3a\u6d41\u7a0b\u4e2d\u7684\u7b2c\u51e0\u4e2a\u52a8\u6001\u6267\u884c\u7ec4\u4ef6\uff0c\u53ef\u4ee5\u4e3a0-9"}, mustInput = true)
@Output(name = { "errCode", "errMsg" }, description = { "\u9519\u8bef\u4ee3\u7801\uff1a0-\u6210\u529f\uff0c\u5176\u4ed6-\u5931\u8d25","\u9519\u8bef\u4fe1\u606f" })
class DyncodeOpstep20160401 extends OperationStep {
	// Kept as the raw input text, which is also appended unchanged to the context path instead of
	// the parsed number.
	private String flownum = "";//动态执行组件序号
	
	private String appcode = "";//应用代码
	private String trxcode = "";//交易码
	private Log logger = null;
	
	private String classpath = "";
	private String classname  = "";
	// Row count returned by QryFlowconf, or -1 when the query itself failed.
	private int jsq = 0;
	
	//动态执行的组件实例
	private OperationStep flowzk = null;
	// Filled by QryFlowconf and read by execute. It is never cleared, so each row overwrites the
	// same keys, and values from an earlier call on this instance stay until replaced.
	Map<String, String> flowconf = new HashMap<String, String>();

	private static String QrySql = "select class0, class1, class2, "
			+ "class3, class4, class5, "
			+ "class6,class7, class8, "
			+ "class9,appcode "
			+ "from app_dyncode where "
			+ "trxcode = ?"
			+ " and flag='1'";
	
	// Any failure writes -1 and a message to both the outputs and xml:Trade/PUBLIC before
	// returning -1.
	@Override
	protected int execute(IContext context) throws TranFailException {

		logger = LogManager.getTradeLogger();
		if (logger == null)
			logger = LogFactory.getCtpLog();
		
		
		// Only a failure of getInputValue is caught here; the value itself is checked further
		// down.
		try {
			//动态调用组件序号
			flownum = (String) this.getInputValue(context, "flownum");
		} catch (Exception e) {
			logger.error("->DyncodeOpsetp", "\u83b7\u53d6\u52a8\u6001\u7ec4\u4ef6\u6d41\u7a0b\u4f4d\u7f6e\u6807\u5fd7\u5f02\u5e38", e);
			setOutputValue(context, "errCode", "-1");
			setOutputValue(context, "errMsg", "\u8f93\u5165\u53c2\u6570\u6709\u8bef");
			
			context.setValueAt("xml:Trade/PUBLIC/RETCODE", "-1");
			context.setValueAt("xml:Trade/PUBLIC/TRANSMSG", "\u8f93\u5165\u53c2\u6570\u6709\u8bef");
			return -1;
		}

		// appcode is read only for the debug log. A flownum 0 call later replaces the context
		// value with the one from the table.
		appcode = (String) context.getValueAt("xml:Channel/AppCode");
		trxcode = (String) context.getValueAt("xml:Channel/TrxCode");

		logger.debug("->DyncodeOpsetp", "\u8f93\u5165flownum=[" + flownum + "]");
		logger.debug("->DyncodeOpsetp", "\u5f53\u524d\u5e94\u7528\u4ee3\u7801=[" + appcode + "]");
		logger.debug("->DyncodeOpsetp", "\u5f53\u524d\u5e94\u7528\u4ee3\u7801=[" + trxcode + "]");

		// The range check accepts only the numbers 0 to 9 before the step number is used to build
		// a context path; a value that is not a whole number fails it too.
		if (this.flownum.matches("\\d+") && Integer.parseInt(this.flownum) >= 0
				&& Integer.parseInt(this.flownum) <= 9) {
			/**
			 * 由于只需要执行一次，所以当flownum=0时才执行，
			 */
			if (Integer.parseInt(this.flownum) == 0) {
				// The try covers the query and every context write after it, so an unexpected
				// exception from any of them is reported with the table-read failure message.
				try {
					//获取该组件需要动态调用的类名参数
					jsq = QryFlowconf(context);

					// A negative count means QryFlowconf already wrote its error, so only -1 is
					// returned here.
					if (jsq < 0)
						return -1;
					else if (jsq == 0) {
						// Zero rows means the trade is not configured, and two or more rows fail
						// in the next branch, so exactly one active row is accepted.
						logger.error("\u8be5\u4ea4\u6613[" + trxcode + "]\u6d41\u7a0b\u6570\u636e\u5e93\u672a\u914d\u7f6e");
						setOutputValue(context, "errCode", "-1");
						setOutputValue(context, "errMsg", "\u8be5\u4ea4\u6613[" + trxcode + "]\u6d41\u7a0b\u6570\u636e\u5e93\u672a\u914d\u7f6e");
						
						context.setValueAt("xml:Trade/PUBLIC/RETCODE", "-1");
						context.setValueAt("xml:Trade/PUBLIC/TRANSMSG", "\u8be5\u4ea4\u6613[" + trxcode + "]\u6d41\u7a0b\u6570\u636e\u5e93\u672a\u914d\u7f6e");
						return -1;
					} else if (jsq > 1) {
						logger.error("\u6d41\u7a0b\u914d\u7f6e\u4e0d\u6b621\u6761\u6709\u6548\u6570\u636e");
						setOutputValue(context, "errCode", "-1");
						setOutputValue(context, "errMsg", "\u6d41\u7a0b\u914d\u7f6e\u4e0d\u6b621\u6761\u6709\u6548\u6570\u636e");
						
						context.setValueAt("xml:Trade/PUBLIC/RETCODE", "-1");
						context.setValueAt("xml:Trade/PUBLIC/TRANSMSG", "\u6d41\u7a0b\u914d\u7f6e\u4e0d\u6b621\u6761\u6709\u6548\u6570\u636e");
						return -1;
					}
					
					// Names are copied as read, so a null column leaves null at that path, and a
					// later call with that flownum fails in Class.forName.
					context.setValueAt("xml:Trade/PUBLIC/CLASSNAME0",flowconf.get("class0"));
					context.setValueAt("xml:Trade/PUBLIC/CLASSNAME1",flowconf.get("class1"));
					context.setValueAt("xml:Trade/PUBLIC/CLASSNAME2",flowconf.get("class2"));
					context.setValueAt("xml:Trade/PUBLIC/CLASSNAME3",flowconf.get("class3"));
					context.setValueAt("xml:Trade/PUBLIC/CLASSNAME4",flowconf.get("class4"));
					context.setValueAt("xml:Trade/PUBLIC/CLASSNAME5",flowconf.get("class5"));
					context.setValueAt("xml:Trade/PUBLIC/CLASSNAME6",flowconf.get("class6"));
					context.setValueAt("xml:Trade/PUBLIC/CLASSNAME7",flowconf.get("class7"));
					context.setValueAt("xml:Trade/PUBLIC/CLASSNAME8",flowconf.get("class8"));
					context.setValueAt("xml:Trade/PUBLIC/CLASSNAME9",flowconf.get("class9"));
					context.setValueAt("xml:Channel/AppCode", flowconf.get("appcode"));
					
					// This check runs after the context writes, so when _cosp is missing the class
					// names stay set while -1 is returned.
					Cosp cosp = (Cosp)context.get("_cosp");
					if (cosp == null){
						setOutputValue(context, "errCode", "-1");
						setOutputValue(context, "errMsg", "cosp\u4e3a\u7a7a");
						
						context.setValueAt("xml:Trade/PUBLIC/RETCODE", "-1");
						context.setValueAt("xml:Trade/PUBLIC/TRANSMSG", "cosp\u4e3a\u7a7a");

						logger.error("\u7ec4\u4ef6\u52a8\u6001\u6267\u884c\u5931\u8d25\uff0c\u7c7b\u540d\u4e3a:"
								+ this.classname);
						return -1;
					}else{
						
						cosp.setAppCode(flowconf.get("appcode"));
						
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					setOutputValue(context, "errCode", "-1");
					setOutputValue(context, "errMsg", "\u83b7\u53d6\u8868\u6570\u636e\u5931\u8d25," + e.getMessage());
					
					context.setValueAt("xml:Trade/PUBLIC/RETCODE", "-1");
					context.setValueAt("xml:Trade/PUBLIC/TRANSMSG", "\u83b7\u53d6\u8868\u6570\u636e\u5931\u8d25," + e.getMessage());
					return -1;
				}
			}
			
			// The path is built from the input text: flownum "3" reads CLASSNAME3, while "03"
			// passes the check but reads CLASSNAME03.
			classpath = "xml:Trade/PUBLIC/CLASSNAME" + this.flownum;
			String classname = (String) context.getValueAt(classpath);
			try {
				
				logger.debug("\u8be5\u7ec4\u4ef6\u52a8\u6001\u6267\u884c\u7c7b\u540d\u79f0\uff1a" + classname);
				// A missing, null or wrong-type class name, or a failure inside doExecute, is
				// caught below.
				flowzk = (OperationStep) Class.forName(classname)
						.newInstance();
				flowzk.doExecute(context);
				
				// The dynamic step's result at xml:Public/RetCode and RetMsg is copied unchanged,
				// and this step returns 0 regardless of that code.
				setOutputValue(context, "errCode", context.getValueAt("xml:Public/RetCode"));
				setOutputValue(context, "errMsg", context.getValueAt("xml:Public/RetMsg"));
				
				context.setValueAt("xml:Trade/PUBLIC/RETCODE", context.getValueAt("xml:Public/RetCode"));
				context.setValueAt("xml:Trade/PUBLIC/TRANSMSG", context.getValueAt("xml:Public/RetMsg"));

			} catch (Exception e) {
				// The stack trace goes to standard error, and the logged line names the class but
				// does not carry the exception.
				e.printStackTrace();
				setOutputValue(context, "errCode", "-1");
				setOutputValue(context, "errMsg", "\u52a8\u6001\u8c03\u7528"+classname+"\u5931\u8d25");
				
				context.setValueAt("xml:Trade/PUBLIC/RETCODE", "-1");
				context.setValueAt("xml:Trade/PUBLIC/TRANSMSG", "\u52a8\u6001\u8c03\u7528"+classname+"\u5931\u8d25");
				
				logger.error("\u7ec4\u4ef6\u52a8\u6001\u6267\u884c\u5931\u8d25\uff0c\u7c7b\u540d\u4e3a:" + classname);
				return -1;
			}

			logger.error("\u7ec4\u4ef6\u52a8\u6001\u6267\u884c\u6210\u529f\uff0c\u7c7b\u540d\u4e3a:" + classname);
			return 0;
		} else {
			logger.error("\u52a8\u6001\u7ec4\u4ef6\u53c2\u6570\u53ea\u80fd\u662f0\u52309\u76841\u4f4d\u6570");
			setOutputValue(context, "errCode", "-1");
			setOutputValue(context, "errMsg", "\u52a8\u6001\u7ec4\u4ef6\u53c2\u6570\u53ea\u80fd\u662f0\u52309\u76841\u4f4d\u6570");

			context.setValueAt("xml:Trade/PUBLIC/RETCODE", "-1");
			context.setValueAt("xml:Trade/PUBLIC/TRANSMSG", "\u52a8\u6001\u7ec4\u4ef6\u53c2\u6570\u53ea\u80fd\u662f0\u52309\u76841\u4f4d\u6570");

			return -1;
		}
	}

	// Runs the active-row query for the trade code and returns the number of rows, or -1 after
	// writing an error when the database call throws.
	private int QryFlowconf(IContext context) throws Exception {
		
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		int count = 0;
		
		try{
			conn = DbUtil.getJDBCTemplate().getDataSource().getConnection();
			ps = conn.prepareStatement(QrySql);
			
			ps.setString(1, trxcode);
			rs = ps.executeQuery();
			count = 0;
			while(rs.next()){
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
				
				// With two matching rows, flowconf ends up holding the second row's values and the
				// count is 2, which execute rejects.
				count++;
			}
		}catch(Exception e){
			logger.error("->DyncodeOpstep", "\u6267\u884cQryFlowconf\u5f02\u5e38", e);
			setOutputValue(context, "errCode", "-1");
			setOutputValue(context, "errMsg", "\u6267\u884cQryFlowconf\u5f02\u5e38");
			
			context.setValueAt("xml:Trade/PUBLIC/RETCODE", "-1");
			context.setValueAt("xml:Trade/PUBLIC/TRANSMSG", "\u6267\u884cQryFlowconf\u5f02\u5e38");
			return -1;
		}finally{
		
			// Runs on both the normal path and the -1 path, so the connection is released either
			// way.
			DbUtil.closeConnection(conn, ps, rs);
		}

		logger.debug("->DyncodeOpstep", "\u67e5\u8be2\u8bb0\u5f55\u6570=[" + count + "]");
		return count;
	}
}
