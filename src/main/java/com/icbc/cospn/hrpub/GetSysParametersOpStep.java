/*
 * Loads application parameter values from the app_param and app_param_data tables into the
 * transaction context, reporting the outcome through errCode and errMsg and returning 0 or -1.
 * With flag 0, execute calls QryAndSetParaValue directly for the parameters whose unique_flag is
 * '0'. With a letter a to e, QryParaIndex first builds one group-lookup subquery per index
 * parameter from that parameter's current context value, and execute joins the subqueries on
 * group_id. QryParaGroupId then runs the joined query and stores the single group number in the
 * shared map, and QryAndSetParaValue loads every parameter of the application. Each helper sets
 * errCode and errMsg itself before returning -1, so execute only passes a negative count on.
 */
package com.icbc.cospn.hrpub;

import com.icbc.cosp.logging.LogManager;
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
 * 获取系统参数配置的信息
 * <p>
 * app_param: 参数配置表，字段 app_code, para_name, xml_path, unique_flag
 * <p>
 * app_param_data: 参数数据表，字段 app_code, group_id, para_name, para_value
 * <p>
 * uniqueFlag为0时，取当前应用下unique_flag为0的参数；
 * uniqueFlag为a至e时，先根据unique_flag包含该标志的参数在上下文中的取值查出唯一的分组号，
 * 再按分组号获取当前应用下的全部参数。
 * 获取到的参数值设置到上下文中xml_path指定的位置。
 */
@Input(name = {"uniqueFlag"}, description = {"参数唯一索引标志，可以是0或a或b或c或d或e,若无分组,则填0"}, mustInput = {true})
@Output(name = {"errCode", "errMsg"}, description = {"错误代码：0-成功，其他-失败", "错误信息"})
public class GetSysParametersOpStep extends OperationStep {
	// Assigned at the start of each execute call, before any helper runs; the helpers log through
	// it and rely on it being set.
	private Log logger = null;
	// Table aliases for the joined group-lookup subqueries, used in order from the first; its 26
	// entries are why more than 26 index conditions are rejected.
	private final String[] tablename = {"a", "b", "c", "d", "e", "f", "g", "h", "i", 
			                             "j", "k", "l", "m", "n", "o", "p", "q", "r",
			                             "s", "t", "u", "v", "w", "x", "y", "z"};
	@Override
	protected int execute(IContext context) throws TranFailException {
		// Filled in step by QryParaIndex: one SQL per index parameter here, and three bind values
		// (app code, parameter name, context value) per SQL in the next list, in the same order,
		// so the joined statement's placeholders line up with the list positions.
		List<String> QryParaValSqlList = new ArrayList<String> ();
		List<String> QryParaValParamList = new ArrayList<String> ();
		
		String QryParaValSql = ""; 
		Map<String, String> map = new HashMap<String, String>();
		// Starts as "0"; only the grouped path overwrites it, and on the flag-0 path it appears
		// only in log and error text.
		map.put("groupid", "0");
		map.put("uniqueflag", "");
		int qrycount = 0;
		
		
		this.logger = LogManager.getTradeLogger();
		if(logger == null) {
			this.logger = LogFactory.getCtpLog();
		}
		
		try {
			// A flag already set in the context takes precedence over the step's configured
			// uniqueFlag input.
			map.put("uniqueflag", (String)context.getValueAt("xml:Trade/PUBLIC/uniqueFlag"));
			if (map.get("uniqueflag") == null || map.get("uniqueflag").trim().equals("")) {
				logger.debug("->GetSysParameters", "上下文中[xml:Trade/PUBLIC/uniqueFlag]未赋值，取组件配置的uniqueFlag值");
				map.put("uniqueflag", (String)getInputValue(context, "uniqueFlag"));
			}
		} catch(Exception e) {
			logger.error("->GetSysParameters", "获取参数唯一索引标志异常", e);
			this.setOutputValue(context, "errCode", "-1");
			this.setOutputValue(context, "errMsg", "输入参数有误");
			return 	-1;
		}
		
		String appcode = (String)context.getValueAt("xml:Channel/AppCode");
		logger.debug("->GetSysParameters", "输入uniqueFlag=[" + map.get("uniqueflag") + "]");
		logger.debug("->GetSysParameters", "当前应用代码=[" + appcode + "]");
		
		// Compared after trimming, so a padded value such as " a " passes, and the trimmed form is
		// written back below before any query uses it.
		if(!map.get("uniqueflag").trim().equals("a") && !map.get("uniqueflag").trim().equals("b") && 
				!map.get("uniqueflag").trim().equals("c") && !map.get("uniqueflag").trim().equals("d") && 
				!map.get("uniqueflag").trim().equals("e") && !map.get("uniqueflag").trim().equals("0")) {
			logger.error("->GetSysParameters", "输入uniqueFlag的值只能是0,a,b,c,d,e其中之一");
			this.setOutputValue(context, "errCode", "-1");
			this.setOutputValue(context, "errMsg", "输入uniqueFlag的值只能是0,a,b,c,d,e其中之一");
			return 	-1;
		}
		map.put("uniqueflag", map.get("uniqueflag").trim());
				
		try {
			//uniqueFlag=0时，无分组的情况
			if(map.get("uniqueflag").equals("0")) {
				// Only parameters with unique_flag '0' are loaded here, none by group; zero
				// configured parameters counts as a configuration error, not as success.
				qrycount = QryAndSetParaValue(context, map);
				//system error
				if(qrycount < 0) {
					return -1;
				}
					
				//无配置信息
				if (qrycount == 0) {
					logger.error("->GetSysParameters", "查询表app_param无记录");
					this.setOutputValue(context, "errCode", "-1");
					this.setOutputValue(context, "errMsg", "参数表app_param未正确配置");
					return 	-1;
				}
						
			} else {
				//根据输入的uniqueFlag查询参数表app_param，生成按参数值查询分组号的sql
				qrycount = QryParaIndex(context, QryParaValSqlList, QryParaValParamList, map);
				// A negative count means QryParaIndex already wrote errCode and errMsg, including
				// the case where an index parameter's xml_path has no context value.
				if(qrycount < 0) {
					return -1;
				}
						
				//无配置信息
				if (qrycount == 0) {
					logger.error("->GetSysParameters", "查询表app_param无记录uniqueFlag=[" + map.get("uniqueflag") + "]");
					this.setOutputValue(context, "errCode", "-1");
					this.setOutputValue(context, "errMsg", "参数表app_param未正确配置,查询无记录unique_flag=[" + map.get("uniqueflag") + "]");
					return 	-1;
				}
						
				//参数多余26条时，避免超过表的个数，默认做索引查询的条件最大是26个
				if (qrycount == 1) {
						
					// A single index condition needs no join, so its subquery runs as is and
					// selects group_id directly.
					QryParaValSql = QryParaValSqlList.get(0);
			        
				} else {
					if(qrycount > 26) {
						logger.error("->GetSysParameters", "索引查询条件个数最大支持26个条件");
						this.setOutputValue(context, "errCode", "-1");
						this.setOutputValue(context, "errMsg", "索引查询条件个数最大支持26个条件");
						return 	-1;
					}
					
					//多于1条时拼sql语句
					QryParaValSql = "select "+ tablename[0] + ".group_id from ";						
					// For example, with three conditions the result is: select a.group_id from
					// (s0) a, (s1) b, (s2) c where a.group_id=b.group_id and
					// b.group_id=c.group_id, where s0 to s2 are the collected subqueries; chaining
					// equalities between neighbours keeps only group ids that match every
					// parameter value.
					for(int i = 0; i < qrycount - 1; i ++) {
						QryParaValSql = QryParaValSql+ "(" + QryParaValSqlList.get(i) + ") " + tablename[i] + ", ";						
					}
					// The last subquery gets no trailing comma, and the where clause starts with a
					// and b, which holds because this branch has at least two conditions.
					QryParaValSql = QryParaValSql+ "(" + QryParaValSqlList.get(qrycount - 1) + ") " 
									+ tablename[qrycount - 1] + " where "+ tablename[0] + ".group_id=" + tablename[1] + ".group_id";
					// Starting at 1 adds one equality for each further alias, linking alias i to
					// alias i+1.
					for(int i = 1; i < qrycount - 1; i ++) {
						QryParaValSql = QryParaValSql+ " and " + tablename[i] + ".group_id=" + tablename[i + 1] + ".group_id";		
					}
				}
				
				logger.error("->GetSysParameters", "查询QryParaValSql=["+ QryParaValSql + "]");
					
				//根据拼好的sql语句，获取当前应用下的group_id
				qrycount = this.QryParaGroupId(context, QryParaValSql, QryParaValParamList, map);
				//system error
				if(qrycount < 0) {
					return -1;
				}
					
				//无配置信息
				if (qrycount == 0) {
					// No group matched all the index values at once, for instance when one context
					// value has no row in app_param_data.
					logger.error("->GetSysParameters", "查询表app_param_data无记录");
					this.setOutputValue(context, "errCode", "-1");
					this.setOutputValue(context, "errMsg", "参数表app_param_data未正确配置,通过关键参数名称及参数值未查询到分组");
					return 	-1;
				}
					
				//参数多余1条时
				if (qrycount != 1) {
					// Several groups share these index values; QryParaGroupId has already left the
					// last row's group in the map, but nothing is loaded with it.
					logger.error("->GetSysParameters", "参数表app_param_data未正确配置,输入的参数非唯一索引,查询记录数=[" + qrycount + "]");
					this.setOutputValue(context, "errCode", "-1");
					this.setOutputValue(context, "errMsg", "参数表app_param_data未正确配置,输入的参数非唯一索引,查询到多条分组记录");
					return 	-1;
				}
				
				//根据分组号获取参数值，设置到xml_path指定的上下文位置
				qrycount = QryAndSetParaValue(context, map);
				//system error
				if(qrycount < 0) {
					// A negative count here means one parameter had no value row, several rows or
					// a failed lookup, and QryAndSetParaValue already reported which one.
					return -1;
				}
					
				//无配置信息
				if (qrycount == 0) {
					logger.error("->GetSysParameters", "查询表app_param无记录");
					this.setOutputValue(context, "errCode", "-1");
					this.setOutputValue(context, "errMsg", "参数表app_param未正确配置,无此应用代码["+ appcode + "]对应的参数配置信息");
					return 	-1;
				}
			}
		} catch (Exception e) {
			// Any exception not reported by a helper ends here, with its message appended to
			// errMsg.
			logger.error("->GetSysParameters", "执行GetSysParametersOpStep异常", e);
			this.setOutputValue(context, "errCode", "-1");
			this.setOutputValue(context, "errMsg", "获取参数失败" + e.getMessage());
			return 	-1;
		}
		
		logger.error("->GetSysParameters", "获取参数成功");
		// Reached only after every parameter of the selected set was written to its xml_path.
		this.setOutputValue(context, "errCode", "0");
		this.setOutputValue(context, "errMsg", "获取参数成功");
		return 0;
	}

	/**
	 * 执行分组号查询sql，将查到的分组号放入map的groupid
	 * @param context
	 * @param QryParaValSql 分组号查询sql
	 * @param QryParaValParamList 分组号查询sql的绑定参数
	 * @param map
	 * @return 查询记录数，出错时返回-1
	 * @throws Exception 
	 */
	private int QryParaGroupId(IContext context, String QryParaValSql, List<String> QryParaValParamList, Map<String, String> map) throws Exception {
		// Connection, statement and result set are closed together in finally, on both the normal
		// and the error path.
		Connection conn = null;
	    PreparedStatement ps = null;
	    ResultSet rs = null;
	    int count = 0;
	 
		try {
			conn = DbUtil.getJDBCTemplate().getDataSource().getConnection();
			
			ps = conn.prepareStatement(QryParaValSql);
			// JDBC placeholders are numbered from 1, so list entry i binds parameter i+1; the list
			// holds three values per joined subquery, in subquery order.
			for (int i = 0; i < QryParaValParamList.size(); i++) {
				ps.setString(i + 1, QryParaValParamList.get(i));
			}
		    rs = ps.executeQuery();
		    // Each row overwrites groupid, so after several rows the map holds the last one; the
		    // count lets the caller reject anything but exactly one row. A null group_id throws on
		    // trim and lands in the catch.
		    while(rs.next()) {
		     	map.put("groupid", rs.getString(1).trim());
		     	count++;		     	            		
		    }
		} catch (Exception e) {
			logger.error("->GetSysParameters", "执行QryParaGroupId异常", e);
			this.setOutputValue(context, "errCode", "-1");
			this.setOutputValue(context, "errMsg", "查询参数表app_param_data参数配置信息失败" + e.getMessage());
	
			return -1;
		} finally {
			DbUtil.closeConnection(conn, ps, rs);
		}
		logger.debug("->GetSysParameters", "查询记录数=[" + count + "]");
		
		return count;
	}
	
	/**
	 * 查询参数表app_param中当前应用的参数，逐个获取参数值并设置到上下文
	 * 获取 para_name
	 *      xml_path
	 *      unique_flag
	 * @param context
	 * @param map
	 * @return 参数个数，出错时返回-1
	 * @throws Exception 
	 */
	private int QryAndSetParaValue(IContext context, Map<String, String> map) throws Exception {
		Connection conn = null;
	    PreparedStatement ps = null;
	    ResultSet rs = null;
	    
	    String qrySql  = "";
	    String paraname  = "";
	    String xmlPath  = "";
	    String isZero   = "";
	    int ret = 0;
	    int count = 0;
	    
	    String appcode = (String)context.getValueAt("xml:Channel/AppCode");
	    
		try {
			conn = DbUtil.getJDBCTemplate().getDataSource().getConnection();
			// With flag 0 only unique_flag '0' parameters are loaded; otherwise every parameter of
			// the application is, whether grouped or not.
			if(map.get("uniqueflag").equals("0")) {
				qrySql = "select para_name,xml_path,unique_flag from app_param where app_code=? and unique_flag='0'";
			} else {
				qrySql = "select para_name,xml_path,unique_flag from app_param where app_code=?";
			}
			
			logger.debug("->GetSysParameters", "查询qrySql=["+ qrySql + "]"); 
		
			ps = conn.prepareStatement(qrySql);			
			ps.setString(1, appcode);
		    rs = ps.executeQuery();
		    count = 0;
		    while(rs.next()) {			   	
		     	paraname = rs.getString(1);
		     	xmlPath = rs.getString(2);
		        isZero = rs.getString(3);
		        // A null unique_flag becomes empty so the trim in SetParaValue succeeds; an empty
		        // flag is then treated as a grouped parameter there.
		        if(isZero == null) {
		        	isZero = "";
		        }
		        	
	        	// Each parameter must have exactly one value row: 0 or more than 1 is reported
	        	// here, a negative result was already reported by SetParaValue, and the loop stops
	        	// at the first failure, leaving earlier values already written to the context.
	        	ret = this.SetParaValue(context, paraname, xmlPath, isZero, map);
	        	if (ret == 0) {
	                logger.error("->GetSysParameters", "表app_param_data无配置信息,app_code=["+appcode+"], group_id=["+map.get("groupid")+"],para_name=["+paraname+"]");
	        		this.setOutputValue(context, "errCode", "-1");
	        		this.setOutputValue(context, "errMsg", "表app_param_data无配置信息,app_code=["+appcode+"], group_id=["+map.get("groupid")+"],para_name=["+paraname+"]");
	        		return -1;
	        	} else if(ret < 0) {
	        		return -1;
	        	} else if(ret > 1) {
	                logger.error("->GetSysParameters", "表app_param_data存在多条参数,app_code=["+appcode+"], group_id=["+map.get("groupid")+"],para_name=["+paraname+"]");
	        		this.setOutputValue(context, "errCode", "-1");
	        		this.setOutputValue(context, "errMsg", "表app_param_data存在多条参数,app_code=["+appcode+"], group_id=["+map.get("groupid")+"],para_name=["+paraname+"]");
	               	return -1;
	        	} 
	        	count++;
		    }
		    
		} catch (Exception e) {
			logger.error("->GetSysParameters", "执行QryAndSetParaValue异常", e);
			this.setOutputValue(context, "errCode", "-1");
			this.setOutputValue(context, "errMsg", "查询参数表app_param参数配置信息失败" + e.getMessage());
	
			return -1;
		} finally {
			DbUtil.closeConnection(conn, ps, rs);
		}
		
		logger.debug("->GetSysParameters", "查询记录数=[" + count + "]");
		return count;
	}
	
	
	 /**
     * 从参数数据表app_param_data获取参数值，设置到xml_path指定的上下文位置
     * uniqueFlag为0或参数的unique_flag为0时不区分分组，否则按分组号查询
     * @param context
     * @param paraname 参数名称
     * @param xmlPath 上下文位置
     * @param isZero 参数的unique_flag
     * @param map
     * @return 查询记录数，出错时返回-1
     */
	private int SetParaValue(IContext context, String paraname, String xmlPath, String isZero, Map<String, String> map) throws Exception {
		Connection conn = null;
	    PreparedStatement ps = null;
	    ResultSet rs = null;
	    
	    String qrySql  = "";
	    int count = 0;
	    boolean byGroup = false;
	    
	    String appcode = (String)context.getValueAt("xml:Channel/AppCode");
		try {
			conn = DbUtil.getJDBCTemplate().getDataSource().getConnection();
			// The group filter applies only when the step runs with a letter flag and this
			// parameter's own unique_flag is not '0'; e.g. flag 'a' with unique_flag 'ab' filters
			// by group_id, while unique_flag '0' filters by app code and name only.
			if(map.get("uniqueflag").equals("0")) {
				qrySql = "select para_value from app_param_data  where app_code=? and para_name=?";	     
			} else {
				if (isZero.trim().equals("0")) {
					qrySql = "select para_value from app_param_data  where app_code=? and para_name=?";	     				
				} else {
					qrySql = "select para_value from app_param_data  where app_code=? and para_name=? and group_id=?";	     				
					byGroup = true;
				}
			}
			
			logger.debug("->GetSysParameters", "查询qrySql=["+ qrySql + "]"); 
		
			ps = conn.prepareStatement(qrySql);			
			ps.setString(1, appcode);
			ps.setString(2, paraname);
			if (byGroup) {
				ps.setString(3, map.get("groupid"));
			}
		    rs = ps.executeQuery();
		    
		    count = 0;
		    while(rs.next()) {
		     	// Every row is written to the same path, so with several rows the last value stays
		     	// in the context even though the caller then fails the step.
		     	context.setValueAt(xmlPath, rs.getString(1).trim());
        		count++;
		    }
		} catch (Exception e) {
			logger.error("->GetSysParameters", "执行SetParaValue异常" + e.getMessage(), e);
			this.setOutputValue(context, "errCode", "-1");
			this.setOutputValue(context, "errMsg", "查询参数表app_param_data参数配置信息失败" + e.getMessage());
	
			return -1;
		} finally {
			DbUtil.closeConnection(conn, ps, rs);
		}
		
		logger.debug("->GetSysParameters", "查询记录数=[" + count + "]");
		
		return count;
	}

	/**
	 * 查询参数表app_param中unique_flag包含uniqueFlag的参数，
	 * 按各参数在上下文中的取值生成查询分组号的sql
	 * @param context
	 * @param QryParaValSqlList 生成的分组号查询sql
	 * @param QryParaValParamList 生成的sql的绑定参数
	 * @param map
	 * @return 查询记录数，出错时返回-1
	 * @throws Exception
	 */
	private int QryParaIndex(IContext context, List<String> QryParaValSqlList, List<String> QryParaValParamList, Map<String, String> map) throws Exception {
		Connection conn = null;
	    PreparedStatement ps = null;
	    ResultSet rs = null;
	    
	    
	    String qrySql  = "";
	    String paraname  = "";
	    String xmlPath  = "";
	    int count = 0;
	    
	    String appcode = (String)context.getValueAt("xml:Channel/AppCode");
		try {
			conn = DbUtil.getJDBCTemplate().getDataSource().getConnection();
			qrySql = "select para_name,xml_path from app_param where app_code=? and unique_flag like ?";	
			
			logger.debug("->GetSysParameters", "查询qrySql=["+ qrySql + "]");
			

			ps = conn.prepareStatement(qrySql);			
			ps.setString(1, appcode);
			// The LIKE pattern matches any unique_flag containing the letter, so flag 'a' picks up
			// parameters marked 'a', 'ab' or 'ca'.
			ps.setString(2, "%" + map.get("uniqueflag") + "%");
		    rs = ps.executeQuery();
		    
		    count = 0;
		    
		    while(rs.next()) {
		     	paraname = rs.getString(1).trim();
		     	xmlPath = rs.getString(2).trim();
		     	
				// The index value comes from the current context at xml_path; a missing value
				// stops the lookup, since no subquery could be built for it.
				String xmlPathValue = (String)context.getValueAt(xmlPath);
				if(xmlPathValue == null) {
					logger.error("->GetSysParameters", "xmlPath["+ xmlPath +"]未赋值");
					this.setOutputValue(context, "errCode", "-1");
					this.setOutputValue(context, "errMsg", "xmlPath["+ xmlPath + "]未赋值");
					return -1;
				}
				// Every subquery has the same text; only its three bind values differ, appended
				// below in placeholder order.
				String sqltmp = "select group_id from app_param_data  where app_code=? and para_name=? and para_value=?";
		     	
				QryParaValSqlList.add(sqltmp);
				QryParaValParamList.add(appcode);
				QryParaValParamList.add(paraname);
				QryParaValParamList.add(xmlPathValue.trim());
				
		     	count++;
		    }
		} catch (Exception e) {
			logger.error("->GetSysParameters", "执行QryParaIndex异常", e);
			this.setOutputValue(context, "errCode", "-1");
			this.setOutputValue(context, "errMsg", "查询参数表app_param配置信息出错" + e.getMessage());
	
			return -1;
		} finally {
			DbUtil.closeConnection(conn, ps, rs);
		}
		
		logger.debug("->GetSysParameters", "查询记录数=[" + count + "]");
		
		return count;
	}
}
