/*
 * Loads a parameter set for the current channel's app code and transaction code and places each
 * value at the XML path configured for its name. execute stores the csbz input at xml:ZZSCS/CSBZ.
 * QryParaData reads it back along with the channel codes and fetches name/value rows into mapdatas
 * and keys. QryPara then loads every name-to-path mapping into mapparas. execute copies the values
 * only when both row counts match and are positive. The instance fields carry state between these
 * calls, so QryParaData must run before the copy loop.
 */
package com.icbc.cospn.hrpub.opstep;

import com.icbc.cosp.logging.LogManager;
import com.icbc.cospn.hrpub.XmlHrTool;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 公共查询参数  
 *
 */
@Input(
	     name = {"csbz","realflag"},
	     description = {"参数唯一索引标志,默认为0","实际收入标志，默认为1，取数据库REALTRNOVR的值，值为0，请业务往xml:PUBLIC/REALTRNOVR赋值"},
	     mustInput = { true,true}
	 )	
@Output(
	     name = {"errCode","errMsg"},
	     description = {"错误代码：0-成功，其他-失败","错误信息"}
	)
public class GetZzsParametersOpStep extends OperationStep {


	protected int execute(final IContext context) throws TranFailException {
		// 日志记录
		Log logger = LogManager.getTradeLogger();
		if (logger == null)
			logger = LogFactory.getCtpLog();
		final String csbz = (String) getInputValue(context, "csbz");
		final String realflag = (String) getInputValue(context, "realflag");
		// Stored first because QryParaData reads the flag from this path rather than taking it as
		// an argument. An empty csbz therefore makes that read throw.
		XmlHrTool.Xml_SetElement(context, "xml:ZZSCS/CSBZ", csbz);
		
		// The nested subqueries select the group_id whose rows hold APPCODE, TRXCODE and CSBZ
		// values equal to the three bound arguments. The query then returns all ZZSCS rows of that
		// group.
		final String QryParadataSql = "select PARA_NAME,PARA_VALUE from app_param_data where app_code = 'ZZSCS' and group_id = (select group_id from app_param_data t where group_id in (select group_id from app_param_data where group_id in(select group_id from app_param_data where app_code = 'ZZSCS' and para_name ='APPCODE' and para_value = ?)and app_code = 'ZZSCS' and para_name ='TRXCODE' and para_value = ?)and app_code = 'ZZSCS' and para_name ='CSBZ' and para_value = ?)";
		// Reads every name-to-path mapping configured for ZZSCS, with no filter by group.
		final String QryParaSql = "select PARA_NAME,XML_PATH from app_param  where app_code = 'ZZSCS'";
		final int datacount = this.QryParaData(context, QryParadataSql);
		final int paracount = this.QryPara(context, QryParaSql);
		// Only counts are compared, not names. For example, 3 data rows against 3 mappings passes,
		// while 3 against 5 gives code 9800. A -1 from either query also fails the > 0 test.
		if (datacount == paracount&&datacount>0) {
			// Each data name is looked up in mapparas to find its target path.
			for (int i = 0; i < keys.length; i++) {
				// 按参数名动态赋值到对应的XML路径
				XmlHrTool.Xml_SetElement(context, (String) mapparas.get(keys[i]), mapdatas.get(keys[i]));
			}
			
			if(realflag.equals("1")){
				// With realflag 1, the value at xml:TEMP/REALTRNOVR must be non-empty, or
				// Xml_GetElement throws and the step fails.
				XmlHrTool.Xml_SetElement(context, "xml:PUBLIC/REALTRNOVR", XmlHrTool.Xml_GetElement(context, "xml:TEMP/REALTRNOVR",true));
			}
			
			// Both outcomes return flag 0, so NEXTPATH stays 0 and only RetCode tells success from
			// failure.
			return XmlHrTool.Xml_SetMsg(context, "0000", "交易成功", 0);
		} else {
			return XmlHrTool.Xml_SetMsg(context, "9800", "交易失败", 0);
		}
	}
	/**
	 * 查询参数数据表app_param_data中的参数名和参数值
	 */
	private int QryParaData(final IContext context, final String QryParadataSql)
			throws TranFailException {
		// 日志记录
		Log logger = LogManager.getTradeLogger();
		if (logger == null)
			logger = LogFactory.getCtpLog();
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		int count = 0;
		// 按查询到的记录保存关键字
		final List<String> tempkeys = new ArrayList<String>();
		// Recreated on every call so that rows from an earlier execution don't carry over.
		this.mapdatas = new HashMap();

		// 输入:应用码、交易码、参数标志
		final String appcode = (String) XmlHrTool.Xml_GetElement(context, "xml:Channel/AppCode", true);
		final String trxcode = (String) XmlHrTool.Xml_GetElement(context, "xml:Channel/TrxCode", true);
		final String csbz = (String) XmlHrTool.Xml_GetElement(context, "xml:ZZSCS/CSBZ", true);

		try {
			conn = DbUtil.getJDBCTemplate().getDataSource().getConnection();
			ps = conn.prepareStatement(QryParadataSql);
			ps.setString(1, appcode);
			ps.setString(2, trxcode);
			ps.setString(3, csbz);
			rs = ps.executeQuery();
			while (rs.next()) {
				tempkeys.add(rs.getString(1));
				// A repeated PARA_NAME adds a second entry to tempkeys but overwrites the value in
				// the map, so count includes duplicates.
				mapdatas.put(tempkeys.get(count), rs.getString(2));
				count++;

			}
		} catch (final Exception e) {
			logger.error("->GetSysParameters", "执行QryParaGroupId异常", e);

			// 输出
			setOutputValue(context, "errCode", "-1");
			setOutputValue(context, "errMsg", "查询参数表app_param_data参数配置信息失败" + e.getMessage());
			// -1 never passes the positive-count check in execute, so the step reports failure.
			// The errCode and errMsg outputs keep the detail.
			return -1;
		} finally {
			// 释放ps，关闭连接
			DbUtil.closeConnection(conn, ps, rs);
		}
		// 按实际记录数保存关键字
		this.keys = new String[count];
		// Copies the names into an array sized to the row count. execute iterates this array.
		for (int i = 0; i < count; i++) {
			this.keys[i] = tempkeys.get(i);
		}
		logger.debug("->GetSysParameterdatas", "查询记录数=[" + count + "]");
		return count;
	}
	
	/**
	 * 查询参数表app_param中的参数名和XML路径
	 */
	private int QryPara(final IContext context, final String QryParaSql)
			throws TranFailException {
		// 日志记录
		Log logger = LogManager.getTradeLogger();
		if (logger == null)
			logger = LogFactory.getCtpLog();
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		int count = 0;
		// Built fresh on each call, with parameter names as keys and XML paths as values.
		this.mapparas = new HashMap();

		try {
			conn = DbUtil.getJDBCTemplate().getDataSource().getConnection();
			ps = conn.prepareStatement(QryParaSql);
			rs = ps.executeQuery();
			while (rs.next()) {
				// A repeated PARA_NAME overwrites the earlier path but is still counted.
				mapparas.put(rs.getString(1), rs.getString(2));
				count++;
			}
		} catch (final Exception e) {
			logger.error("->GetSysParameters", "执行QryParaGroupId异常", e);

			// 输出
			setOutputValue(context, "errCode", "-1");
			setOutputValue(context, "errMsg", "查询参数表app_param参数配置信息失败" + e.getMessage());
			return -1;
		} finally {
			// 释放ps，关闭连接
			DbUtil.closeConnection(conn, ps, rs);
		}
		logger.debug("->GetSysParameters", "查询记录数=[" + count + "]");
		return count;
	}

	/**
	 * 保存关键字
	 */
	private String[] keys;
	// Parameter name to XML path, filled by QryPara.
	private Map mapparas;
	// Parameter name to value, filled by QryParaData.
	private Map mapdatas;
}
