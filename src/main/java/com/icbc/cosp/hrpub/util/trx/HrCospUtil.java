/*
 * Static helpers for platform services. generateNextCospSerno calls a stored procedure on its own
 * connection with manual commit and returns the fourth out parameter once the third equals "0".
 * syncGetSysParameters runs GetSysParametersOpStep directly, sends its errCode and errMsg outputs
 * to temporary context paths with a random suffix, then reads and removes them. It throws
 * TranFailException unless the code parses to zero.
 */
package com.icbc.cosp.hrpub.util.trx;

import com.icbc.cosp.hrpub.util.HrContextUtil;
import com.icbc.cospn.hrpub.GetSysParametersOpStep;
import com.icbc.cospn.util.DbUtil;
import com.icbc.cospn.util.StringUtil;
import com.icbc.cte.base.TranFailException;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.impl.AbstractComponent;
import com.icbc.ctp.core.impl.InputParameter;
import com.icbc.ctp.core.impl.OutputParameter;
import com.icbc.ctp.core.impl.ParameterType;
import com.icbc.ctp.utility.Assert;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.util.HashMap;

/**
 * cosp一些通用服务工具类
 */
public final class HrCospUtil {

	public  static String generateNextCospSerno() throws Exception {
		
		final String sqlString = "{ call pckg_cospn_event_mng.proc_cosp_serno_generate(?,?,?,?) }";
		Connection conn=null;
		CallableStatement cs =null;
		try {
			conn=DbUtil.getJDBCTemplate().getDataSource().getConnection();
			// With auto-commit off, the procedure's work is committed only after the error code
			// checks as "0" and is rolled back otherwise.
			conn.setAutoCommit(false);
			cs = conn.prepareCall(sqlString);
			cs.registerOutParameter(1, java.sql.Types.INTEGER);
			cs.registerOutParameter(2, java.sql.Types.VARCHAR);
			cs.registerOutParameter(3, java.sql.Types.VARCHAR);
			cs.registerOutParameter(4, java.sql.Types.VARCHAR);
			cs.execute();

			String os_errcode = cs.getString(3);
			// The comparison is written as "0".equals, so a null error code also counts as
			// failure.
			if (!"0".equals(os_errcode)) {
				String os_msg = StringUtil.replaceEmpty(cs.getString(2), "生成平台流水号出错");
				conn.rollback();
				throw new Exception(os_msg);
			}
			String os_cospserno = cs.getString(4);
			conn.commit();
			return os_cospserno;
		}catch (Exception e) {
			// Every failure, including the rollback path above, is rethrown with the prefix
			// "获取下一平台流水号失败," before the original message text.
			throw new Exception("获取下一平台流水号失败,"+e.getMessage());
		}finally{
			 // Runs on both success and failure, so the connection and the statement are handed to
			 // DbUtil for closing either way.
			 DbUtil.closeConnection(conn, cs);
		}
	}
	
	/**
	 * 同步获取系统参数
	 * @param who 调用者
	 * @param context 上下文
	 * @param uniqueFlag 参数编号
	 * @throws Exception 异常
	 */
	public static void syncGetSysParameters(AbstractComponent who,IContext context,final String uniqueFlag) throws Exception {
		Assert.isNotNull(who, "调用者为空");
		Assert.isNotNull(context, "context为空");
		Assert.isNotNull(uniqueFlag, "uniqueFlag");
		
		
		// The suffix falls in 1..1000, because Math.random() is in [0,1). For example, 0.4567
		// gives 457.77, which truncates to 457.
		int i_ramdom=(int)(1+ Math.random()*1000);
		String XML_RETCODE="xml:Public/Tmp_RetCode_" + i_ramdom;
		String XML_RETMESSAGE="xml:Public/Tmp_RetMsg_" + i_ramdom;

		HashMap<String, InputParameter> inputMap = new HashMap<String, InputParameter>();

		InputParameter param1 = new InputParameter();
		param1.setName("uniqueFlag");
		param1.setType(ParameterType.STRING);
		param1.setSrc("'" + uniqueFlag + "'");
		inputMap.put("uniqueFlag", param1);

		//输出
		HashMap<String, OutputParameter> outputMap = new HashMap<String, OutputParameter>();

		OutputParameter oparam1 = new OutputParameter();
		oparam1.setName("errCode");
		oparam1.setType(ParameterType.STRING);
		oparam1.setTarget(XML_RETCODE);
		outputMap.put("errCode", oparam1);

		OutputParameter oparam2 = new OutputParameter();
		oparam2.setName("errMsg");
		oparam2.setType(ParameterType.STRING);
		oparam2.setTarget(XML_RETMESSAGE);
		outputMap.put("errMsg", oparam2);


		GetSysParametersOpStep opStep1 = new GetSysParametersOpStep();
		// The step is given the caller's parent, not the caller itself.
		opStep1.setParent(who.getParent());
		opStep1.setInputMap(inputMap);
		opStep1.setOutputMap(outputMap);
		// The step runs synchronously on the same context, so its outputs can be read straight
		// after.
		opStep1.doExecute(context);

		String retcode=(String)context.getValueAt(XML_RETCODE);
		String retmsg=(String)context.getValueAt(XML_RETMESSAGE);
		// The temporary entries are removed before the check, so they are gone even when the
		// method throws.
		HrContextUtil.rmValueAt(context, XML_RETCODE);
		HrContextUtil.rmValueAt(context, XML_RETMESSAGE);
		
		// A null, empty or nonzero code fails, and "00" passes. A non-numeric code makes
		// Integer.parseInt throw NumberFormatException instead of TranFailException.
		if(retcode==null||retcode.length()==0||Integer.parseInt(retcode)!=0)
		{
			throw new TranFailException("获取系统参数失败," + retmsg);
		}
	}
	

}
