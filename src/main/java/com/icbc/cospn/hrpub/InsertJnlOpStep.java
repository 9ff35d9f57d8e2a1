/*
 * Records a journal entry without posting: it reads trade and channel values from the context,
 * checks and defaults them into one InsertJnl instance, and writes a busi_log row, plus a mastls
 * row for old applications, in one transaction. execute first checks the two flag inputs, then
 * calls HrOnlyDataCheck, which fills most fields and writes normalized values back into the
 * context. Only after that succeeds does it call HrOnlyInsertBusiLog, which fills a few more
 * fields and binds the rest. Each failure path sets errCode to "-1" and an errMsg and makes
 * execute return -1. Success sets errCode "0" and returns 0.
 */
package com.icbc.cospn.hrpub;

import com.icbc.cosp.hrpub.bean.InsertJnl;
import com.icbc.cosp.logging.LogManager;
import com.icbc.cosp.util.DateUtil;
import com.icbc.cospn.util.DbUtil;
import com.icbc.cte.base.TranFailException;
import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.annotations.Input;
import com.icbc.ctp.core.annotations.Output;
import com.icbc.ctp.core.annotations.Reference;
import com.icbc.ctp.core.impl.OperationStep;
import com.icbc.ctp.jdbc.JDBCTemplate;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Map;

/**
 * Both inputs are required, and execute accepts only "0" or "1" for each after trimming. IsNewApp
 * decides whether YWZL is required and whether mastls is written. IsToThird picks TRANSMSG and
 * TRXFLAG.
 */
@Input(name={"IsNewApp","IsToThird"}, mustInput={true,true}, description={"1-新应用,0-老应用","0-不发送第三方,1-发送第三方"})

@Output(name={"errCode","errMsg"}, description={"错误代码","错误信息"})
public class InsertJnlOpStep extends OperationStep{

	// Only the data source behind this template is used, to open a raw connection whose
	// transaction the step controls itself.
	@Reference(name="jdbcTemplate",defaultModuleId="jdbcTemplate")		private JDBCTemplate jdbcTemplate;
	// Lets the template be set directly as well as through the @Reference injection.
	public void setJdbcTemplate(JDBCTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}
	// Reassigned at the start of every execute call; both helper methods use it, so they must run
	// only after that assignment.
	private Log logger = null;
	
    // Lists 48 columns, bound by indexes 1 to 48 in HrOnlyInsertBusiLog in the same order. Adding
    // or moving a column means changing both this text and the setString indexes.
    private static String insertBusiLogSql = "insert into busi_log " +
    		"(ZONENO, BRNO, TELLERNO, APPCODE, TRXCODE, TERMNO,COSP_SERNO, TRXSERNO, EVENT_SERNO, PRE_SERNO, EX_SERNO, REVTRANF, " +
    		"CHANLTYPE, TRXTYPE, AMOUNT, AMOUNT1, AMOUNT2, DRACCNO, DRACCNAME, DRBANK, CRACCNO, CRACCNAME, CRBANK, AGENTNO, MERNO, " +
    		"SUMMARY, WORKDATE, WORKTIME, HOSTDATE, HOSTTIME, RETCODE, TRANSMSG, CORPUNITNO, CORPCUSTID, CORPCUSTNAME, CORPSERNO, " +
    		"CORPDATE, CORPTIME, CORPERRCODE, CORPERRMSG, TRXFLAG, NOTE0, NOTE1, NOTE2, NOTE3, NOTE4, NOTE5, NOTE6) " +
    		"values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    
    // Lists 26 columns, bound by indexes 1 to 26 in the mastls branch of HrOnlyInsertBusiLog.
    // Several columns take busi_log values, for example MAST120 takes YWZL and MAST210 takes
    // TRXFLAG.
    private static String insertMastlsSql = "insert into mastls " +
			"(MAST010, MAST020, MAST030, MAST040, MAST050, MAST055, MAST060, MAST070, MAST080, MAST090, MAST100, MAST110, MAST115, " +
			"MAST120, MAST125, MAST130, MAST140, MAST150, MAST151, MAST152, MAST160, MAST170, MAST180, MAST190, MAST200, MAST210) " +
			"values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";		
    
    
	// Runs the steps in a fixed order: read flags, validate flags, fill and check the fields, then
	// insert. Each stage stops at its first failure, and a helper that fails has already set the
	// outputs.
	protected int execute(IContext context) throws TranFailException{
		// Never changed; only the success path returns it, and every failure path returns -1
		// directly.
		int rtnCode = 0;
		
		// A new instance per call, so no field value carries over from an earlier execution.
		InsertJnl ij = new InsertJnl();
		
		// Prefers the trade logger and falls back to the CTP log when none is available.
		logger = LogManager.getTradeLogger();
		if (logger==null) logger = LogFactory.getCtpLog();		
		try {
			// A non-String input value throws ClassCastException, which the catch below reports. A
			// null value passes here but fails at the trim in the next try block, which reports it
			// through the general exception message.
			ij.IsNewApp = (String)this.getInputValue(context, "IsNewApp");
			ij.IsToThird = (String)this.getInputValue(context, "IsToThird");
		}
		catch (Exception e) {
			logger.error("->InsertJnlOpStep","获取输入参数有误", e);
			setOutputValue(context, "errCode", "-1");
			setOutputValue(context, "errMsg", "输入参数有误" + e.getMessage());
			return -1;
		}
		
		try {
			// Validation trims the value, so " 1 " passes here, and the later checks on IsNewApp
			// (the YWZL check and the mastls branch) trim it too.
			if (!(ij.IsNewApp.trim().equals("0") || ij.IsNewApp.trim().equals("1"))) {
				logger.error("->InsertJnlOpStep","获取输入有误，新旧应用标识值只能是0或者1");
				setOutputValue(context, "errCode", "-1");
				setOutputValue(context, "errMsg", "获取输入有误，新旧应用标识值只能是0或者1");
				return -1; 
			} 
			
			// Same rule as IsNewApp, so a value such as "2" or "yes" is rejected before any
			// context data is read.
			if (!(ij.IsToThird.trim().equals("0") || ij.IsToThird.trim().equals("1"))) {
				logger.error("->InsertJnlOpStep","获取输入有误，去第三方标识值只能是0或者1");
				setOutputValue(context, "errCode", "-1");
				setOutputValue(context, "errMsg", "获取输入有误，去第三方标识值只能是0或者1");
				return -1;
			}

			//上下文中取值判断
			logger.error("->InsertJnlOpStep","========上下文数据检查开始========");
			// HrOnlyDataCheck has already logged and set errCode and errMsg when it returns false,
			// so execute only has to return.
			if (!HrOnlyDataCheck(context, ij)) {
				return -1;
			}
			logger.error("->InsertJnlOpStep","========上下文数据检查结束========");
			
			//插入流水表
			logger.error("->InsertJnlOpStep","========插入流水开始========");
			// Must follow the data check, because it binds fields that only HrOnlyDataCheck fills,
			// such as TRXSERNO, WORKDATE8 and MAST050.
			if (!HrOnlyInsertBusiLog(jdbcTemplate, context, ij)) {
				return -1;
			}
			logger.error("->InsertJnlOpStep","========插入流水结束========");
			
		} catch (Exception e) {
			// Catches runtime errors from both helpers, for example NumberFormatException from a
			// non-numeric TRXTYPE or a substring error from a COSP_SERNO shorter than 8
			// characters, and turns them into the -1 outputs.
			logger.error("->InsertJnlOpStep", "执行InsertJnlOpStep异常", e);
			setOutputValue(context, "errCode", "-1");
			setOutputValue(context, "errMsg", "执行InsertJnlOpStep异常" + e.getMessage());
			return -1;
		}	
		
		logger.error("->InsertJnlOpStep","组件执行成功");
		// Reached only when both helpers returned true. The output message does not depend on
		// IsToThird, while the TRANSMSG stored in the row does.
		setOutputValue(context, "errCode", "0");
		setOutputValue(context, "errMsg", "不记账，只登记流水成功");
		
		return rtnCode;			

	}
	
	// Reads each value from the context and handles it in one of two ways. A required value that
	// is blank makes the method log, set the error outputs and return false. An optional value
	// that is blank gets a default, which is "" for most fields, "0" for the amounts and MAST200,
	// and a single space for three CORP fields. It also writes several derived values back into
	// the context. Parse errors are not caught here and reach execute.
	private boolean HrOnlyDataCheck(IContext context, InsertJnl ij) throws Exception{

		//数据检查
		ij.ZONENO = (String)context.getValueAt("xml:Trade/PUBLIC/ZONENO");
		// The blank test trims, so a value of only spaces counts as missing; a value that passes
		// is stored untrimmed.
		if (ij.ZONENO == null || ij.ZONENO.trim().equals("")) {
			logger.error("->InsertJnlOpStep", "上下文中xmlPath[xml:Trade/PUBLIC/ZONENO]未赋值"); 				
			setOutputValue(context, "errCode", "-1");
			setOutputValue(context, "errMsg", "上下文中xmlPath[xml:Trade/PUBLIC/ZONENO]未赋值"); 				 							
			return false;
		}else{
			//防止出现未配置xml:Channel/Zoneno
			String zoneno1 = (String)context.getValueAt("xml:Channel/Zoneno");
			if(zoneno1 == null || zoneno1.trim().equals("")){
				context.setValueAt("xml:Channel/Zoneno", ij.ZONENO);
			}
		}		
		ij.BRNO = (String)context.getValueAt("xml:Trade/PUBLIC/BRNO");
		if (ij.BRNO == null || ij.BRNO.trim().equals("")) {
			logger.error("->InsertJnlOpStep", "上下文中xmlPath[xml:Trade/PUBLIC/BRNO]未赋值"); 				
			setOutputValue(context, "errCode", "-1");
			setOutputValue(context, "errMsg", "上下文中xmlPath[xml:Trade/PUBLIC/BRNO]未赋值"); 				
			return false;
		}		
		ij.TELLERNO = (String)context.getValueAt("xml:Trade/PUBLIC/TELLERNO");
		if (ij.TELLERNO == null || ij.TELLERNO.trim().equals("")) {
			logger.error("->InsertJnlOpStep", "上下文中xmlPath[xml:Trade/PUBLIC/TELLERNO]未赋值"); 				
			setOutputValue(context, "errCode", "-1");
			setOutputValue(context, "errMsg", "上下文中xmlPath[xml:Trade/PUBLIC/TELLERNO]未赋值"); 				
			return false;
		}
		ij.APPCODE = (String)context.getValueAt("xml:Channel/AppCode");
		if (ij.APPCODE == null || ij.APPCODE.trim().equals("")) {
			logger.error("->InsertJnlOpStep", "上下文中xmlPath[xml:Channel/AppCode]未赋值"); 				
			setOutputValue(context, "errCode", "-1");
			setOutputValue(context, "errMsg", "上下文中xmlPath[xml:Channel/AppCode]未赋值"); 				
			return false;
		}else{
			// Copies the channel value into the Trade/PUBLIC path, so both paths hold the same
			// code after this step.
			context.setValueAt("xml:Trade/PUBLIC/APPCODE", ij.APPCODE);
		}
		ij.TRXCODE = (String)context.getValueAt("xml:Channel/TrxCode");
		if (ij.TRXCODE == null || ij.TRXCODE.trim().equals("")) {
			logger.error("->InsertJnlOpStep", "上下文中xmlPath[xml:Channel/TrxCode]未赋值"); 				
			setOutputValue(context, "errCode", "-1");
			setOutputValue(context, "errMsg", "上下文中xmlPath[xml:Channel/TrxCode]未赋值"); 				
			return false;
		}else{
			context.setValueAt("xml:Trade/PUBLIC/TRXCODE", ij.TRXCODE);
		}
		//根据输入讯息取得业务种类
		ij.YWZL = (String)context.getValueAt("xml:Trade/PUBLIC/YWZL");
		// YWZL is required only for old applications ("0"), which are the only ones whose mastls
		// insert binds it. For new applications it may stay null, and no statement uses it.
		if(ij.IsNewApp.trim().equals("0")){
			if (ij.YWZL == null || ij.YWZL.trim().equals("")) {
				logger.error("->InsertJnlOpStep", "上下文中 业务种类xmlPath[xml:Trade/PUBLIC/YWZL]未赋值,请在参数表中配置"); 				
				setOutputValue(context, "errCode", "-1");
				setOutputValue(context, "errMsg", "上下文中 业务种类xmlPath[xml:Trade/PUBLIC/YWZL]未赋值,请在参数表中配置"); 				
				return false;
			}			
		}		
		
		// TERMNO, EVENT_SERNO and CHANLTYPE start out empty here and are set from the context
		// later, in HrOnlyInsertBusiLog.
		ij.TERMNO = "";
		ij.COSP_SERNO = (String)context.getValueAt("xml:Channel/CospSerno");
		if (ij.COSP_SERNO == null || ij.COSP_SERNO.trim().equals("")) {
			logger.error("->InsertJnlOpStep", "上下文中xmlPath[xml:Channel/CospSerno]未赋值"); 				
			setOutputValue(context, "errCode", "-1");
			setOutputValue(context, "errMsg", "上下文中xmlPath[xml:Channel/CospSerno]未赋值"); 				
			return false;
		}else{
			context.setValueAt("xml:Trade/PUBLIC/COSP_SERNO", ij.COSP_SERNO);
		}
		ij.TRXSERNO = (String)context.getValueAt("xml:Trade/PUBLIC/TRXSERNO");
        // When TRXSERNO is missing it is built and written back. If both parts are present,
        // TRXSQNS comes first, so "A01" and "000123" give "A01000123". Otherwise it takes the last
        // 8 characters of COSP_SERNO, so "X1234567890" gives "34567890". A TRXSERNO already
        // present is used as is and not rewritten.
        if (ij.TRXSERNO == null || ij.TRXSERNO.trim().equals("")) {
            String TRXSQNB = (String)context.getValueAt("xml:Trade/PUBLIC/TRXSQNB");       // 交易机器流水
            String TRXSQNS = (String)context.getValueAt("xml:Trade/PUBLIC/TRXSQNS");       // 交易机器代码
            if (TRXSQNB != null && !TRXSQNB.trim().equals("") && TRXSQNS != null && !TRXSQNS.trim().equals("")) {
                ij.TRXSERNO = TRXSQNS + TRXSQNB;
            }else{
            	// If COSP_SERNO is shorter than 8 characters, substring throws
            	// StringIndexOutOfBoundsException, which execute catches.
            	ij.TRXSERNO = ij.COSP_SERNO.substring(ij.COSP_SERNO.length()-8,ij.COSP_SERNO.length());
            }
            context.setValueAt("xml:Trade/PUBLIC/TRXSERNO", ij.TRXSERNO);
        }		
		ij.EVENT_SERNO = "";
		ij.PRE_SERNO = (String)context.getValueAt("xml:Trade/PUBLIC/PRE_SERNO");
        if (ij.PRE_SERNO == null || ij.PRE_SERNO.trim().equals("")) {
        	ij.PRE_SERNO = "";
        }
        ij.EX_SERNO = (String)context.getValueAt("xml:Trade/PUBLIC/EX_SERNO");
        if (ij.EX_SERNO == null || ij.EX_SERNO.trim().equals("")) {
        	ij.EX_SERNO = "";
        } 
        // Fixed at "0" and written to both context paths, so every row written here carries
        // REVTRANF "0".
        ij.REVTRANF = "0";
        context.setValueAt("xml:Trade/PUBLIC/REVTRANF", ij.REVTRANF);
        context.setValueAt("xml:Channel/TRADE_TYPE", ij.REVTRANF);
		ij.CHANLTYPE = "";
		
		ij.TRXTYPE = (String)context.getValueAt("xml:Trade/PUBLIC/TRXTYPE");
		if (ij.TRXTYPE == null || ij.TRXTYPE.trim().equals("")) {
			logger.error("->InsertJnlOpStep", "上下文中交易类型xmlPath[xml:Trade/PUBLIC/TRXTYPE]未赋值"); 				
			setOutputValue(context, "errCode", "-1");
			setOutputValue(context, "errMsg", "上下文中交易类型xmlPath[xml:Trade/PUBLIC/TRXTYPE]未赋值"); 				
			return false;
		} else {
			// TRXTYPE must parse as an integer from 0 to 5 after trimming, so " 3 " passes and "6"
			// is rejected here. A non-numeric value such as "A" throws NumberFormatException,
			// which execute reports.
			if (!((Integer.parseInt(ij.TRXTYPE.trim()) >= 0) && (Integer.parseInt(ij.TRXTYPE.trim()) <= 5))) {
				logger.error("->InsertJnlOpStep", "无此交易类型xmlPath[xml:Trade/PUBLIC/TRXTYPE]=[" + ij.TRXTYPE + "]"); 				
				setOutputValue(context, "errCode", "-1");
				setOutputValue(context, "errMsg", "无此交易类型xmlPath[xml:Trade/PUBLIC/TRXTYPE]=[" + ij.TRXTYPE + "]"); 				
				return false;
			}
		}
		// Only presence is checked. The amount is not parsed and is bound as text to AMOUNT, and
		// in mastls to both MAST080 and MAST090.
		ij.AMOUNT = (String)context.getValueAt("xml:Trade/PUBLIC/AMOUNT");
		if (ij.AMOUNT == null || ij.AMOUNT.trim().equals("")) {
			logger.error("->InsertJnlOpStep", "上下文中交易金额xmlPath[xml:Trade/PUBLIC/AMOUNT]未赋值"); 				
			setOutputValue(context, "errCode", "-1");
			setOutputValue(context, "errMsg", "上下文中交易金额xmlPath[xml:Trade/PUBLIC/AMOUNT]未赋值"); 				
			return false;
		}		
		ij.AMOUNT1 = (String)context.getValueAt("xml:Trade/PUBLIC/AMOUNT1");
        if (ij.AMOUNT1 == null || ij.AMOUNT1.trim().equals("")) {
        	ij.AMOUNT1 = "0";
        }
        ij.AMOUNT2 = (String)context.getValueAt("xml:Trade/PUBLIC/AMOUNT2");
        if (ij.AMOUNT2 == null || ij.AMOUNT2.trim().equals("")) {
        	ij.AMOUNT2 = "0";
        }
        ij.DRACCNO = (String)context.getValueAt("xml:Trade/PUBLIC/DRACCNO");
		//交易类型判断是否为借贷方必须有账号
        Map<String, String> acctype;
        // Debit account rules by TRXTYPE. For "1" and "4" a DRACCNO is required and its Pantype
        // must be "0" to "3". For "2" it is required and must be "1" to "3". Any other type makes
        // it optional, and a blank value is written back as "".
        if (ij.TRXTYPE.trim().equals("1") || ij.TRXTYPE.trim().equals("4")) {
        	if (ij.DRACCNO == null || ij.DRACCNO.trim().equals("")) {
        		logger.error("->InsertJnlOpStep", "上下文中 xmlPath[xml:Trade/PUBLIC/DRACCNO]未赋值,交易类型为转账，借方账号不可空");
        		setOutputValue(context, "errCode", "-1");
        		setOutputValue(context, "errMsg", "上下文中 xmlPath[xml:Trade/PUBLIC/DRACCNO]未赋值,交易类型为转账，借方账号不可空");            		
        		return false;
        	}else{
                // Only the Pantype entry of the returned map decides acceptance. On rejection its
                // Errmsg entry is appended to the error text.
                acctype = HrCospPub.get_acctype(ij.DRACCNO);
                if (  "0".equals(acctype.get("Pantype")) || "1".equals(acctype.get("Pantype")) ||"2".equals(acctype.get("Pantype")) ||"3".equals(acctype.get("Pantype"))  ){
                	
                }else{
	            	logger.error("->InsertJnlOpStep","上下文中 xmlPath[xml:Trade/PUBLIC/DRACCNO]=[" + ij.DRACCNO + "]," +acctype.get("Errmsg"));
	        		setOutputValue(context, "errCode", "-1");
	        		setOutputValue(context, "errMsg", "上下文中 xmlPath[xml:Trade/PUBLIC/DRACCNO]=[" + ij.DRACCNO + "]," +acctype.get("Errmsg"));            		
		        	return false;
                }
        	}   
        }else if (ij.TRXTYPE.trim().equals("2")) {
        	if (ij.DRACCNO == null || ij.DRACCNO.trim().equals("")) {
        		logger.error("->InsertJnlOpStep", "上下文中 xmlPath[xml:Trade/PUBLIC/DRACCNO]未赋值,交易类型为消费，借方账号不可空");
        		setOutputValue(context, "errCode", "-1");
        		setOutputValue(context, "errMsg", "上下文中 xmlPath[xml:Trade/PUBLIC/DRACCNO]未赋值,交易类型为消费，借方账号不可空");            		
        		return false;
        	}else{
        		acctype = HrCospPub.get_acctype(ij.DRACCNO);
                if (  "2".equals(acctype.get("Pantype")) ||"3".equals(acctype.get("Pantype")) ||"1".equals(acctype.get("Pantype"))  ){
                	
                }else{
                	// Pantype "0" gets a fixed message, while any other rejected value reports the
                	// Errmsg from the lookup.
                	if (  "0".equals(acctype.get("Pantype")) ){
                		logger.error("->InsertJnlOpStep", "上下文中 xmlPath[xml:Trade/PUBLIC/DRACCNO]=[" + ij.DRACCNO + "],不是正确的银行卡号");
                		setOutputValue(context, "errCode", "-1");
                		setOutputValue(context, "errMsg", "上下文中 xmlPath[xml:Trade/PUBLIC/DRACCNO]=[" + ij.DRACCNO + "],不是正确的银行卡号");            		
                		return false;
                	}else{
    	            	logger.error("->InsertJnlOpStep","上下文中 xmlPath[xml:Trade/PUBLIC/DRACCNO]=[" + ij.DRACCNO + "]," +acctype.get("Errmsg"));
    	        		setOutputValue(context, "errCode", "-1");
    	        		setOutputValue(context, "errMsg", "上下文中 xmlPath[xml:Trade/PUBLIC/DRACCNO]=[" + ij.DRACCNO + "]," +acctype.get("Errmsg"));            		
    		        	return false;
                	}		        	
                }
        	}        	
        }else{
        	// For types "0", "3" and "5" a missing or whitespace-only debit account becomes "" in
        	// both the field and the context.
        	if (ij.DRACCNO == null || ij.DRACCNO.trim().equals("")) {
        		ij.DRACCNO = "";
        		context.setValueAt("xml:Trade/PUBLIC/DRACCNO", ij.DRACCNO);
        	}
        }
        ij.DRACCNAME = (String)context.getValueAt("xml:Trade/PUBLIC/DRACCNAME");
        if (ij.DRACCNAME == null || ij.DRACCNAME.trim().equals("")) {
        	ij.DRACCNAME = "";
        }
        ij.DRBANK = (String)context.getValueAt("xml:Trade/PUBLIC/DRBANK");
        if (ij.DRBANK == null || ij.DRBANK.trim().equals("")) {
           	ij.DRBANK = "";
        }
        ij.CRACCNO = (String)context.getValueAt("xml:Trade/PUBLIC/CRACCNO");
        //交易类型判断是否为借贷方必须有账号
        if (ij.TRXTYPE.trim().equals("0")) {
        	if (ij.CRACCNO == null || ij.CRACCNO.trim().equals("")) {
        		logger.error("->InsertJnlOpStep", "上下文中 xmlPath[xml:Trade/PUBLIC/CRACCNO]未赋值,交易类型为现金，贷方账号不可空");
        		setOutputValue(context, "errCode", "-1");
        		setOutputValue(context, "errMsg", "上下文中 xmlPath[xml:Trade/PUBLIC/CRACCNO]未赋值,交易类型为现金，贷方账号不可空");            		
        		return false;
        	}else{
        		// Same acceptance set as the type "1" and "4" branch, so the two branches differ
        		// only in their missing-account message.
        		acctype = HrCospPub.get_acctype(ij.CRACCNO);
                if (  "0".equals(acctype.get("Pantype")) || "1".equals(acctype.get("Pantype")) ||"2".equals(acctype.get("Pantype")) ||"3".equals(acctype.get("Pantype"))  ){
                	
                }else{                		
	            	logger.error("->InsertJnlOpStep","上下文中 xmlPath[xml:Trade/PUBLIC/CRACCNO]=[" + ij.CRACCNO + "]," +acctype.get("Errmsg"));
	        		setOutputValue(context, "errCode", "-1");
	        		setOutputValue(context, "errMsg", "上下文中 xmlPath[xml:Trade/PUBLIC/CRACCNO]=[" + ij.CRACCNO + "]," +acctype.get("Errmsg"));            		
		        	return false;
                }
        	}
        }else if (ij.TRXTYPE.trim().equals("1") || ij.TRXTYPE.trim().equals("4")) {
        	if (ij.CRACCNO == null || ij.CRACCNO.trim().equals("")) {
        		logger.error("->InsertJnlOpStep", "上下文中 xmlPath[xml:Trade/PUBLIC/CRACCNO]未赋值,交易类型为转账，贷方账号不可空");
        		setOutputValue(context, "errCode", "-1");
        		setOutputValue(context, "errMsg", "上下文中 xmlPath[xml:Trade/PUBLIC/CRACCNO]未赋值,交易类型为转账，贷方账号不可空");            		
        		return false;
        	}else{
        		acctype = HrCospPub.get_acctype(ij.CRACCNO);
        		if (  "0".equals(acctype.get("Pantype")) || "1".equals(acctype.get("Pantype")) ||"2".equals(acctype.get("Pantype")) ||"3".equals(acctype.get("Pantype"))  ){
        			
        		}else{                		
        			logger.error("->InsertJnlOpStep","上下文中 xmlPath[xml:Trade/PUBLIC/CRACCNO]=[" + ij.CRACCNO + "]," +acctype.get("Errmsg"));
		        	setOutputValue(context, "errCode", "-1");
		        	setOutputValue(context, "errMsg", "上下文中 xmlPath[xml:Trade/PUBLIC/CRACCNO]=[" + ij.CRACCNO + "]," +acctype.get("Errmsg"));            		
		        	return false;
        		}
        	}   
        }else{
	        // For types "2", "3" and "5" a blank credit account is normalized to "" and written
	        // back to the context.
	        if (ij.CRACCNO == null || ij.CRACCNO.trim().equals("")) {
	        	ij.CRACCNO = "";
	        	context.setValueAt("xml:Trade/PUBLIC/CRACCNO", ij.CRACCNO);
	        }
        }	
        ij.CRACCNAME = (String)context.getValueAt("xml:Trade/PUBLIC/CRACCNAME");
        if (ij.CRACCNAME == null || ij.CRACCNAME.trim().equals("")) {
        	ij.CRACCNAME = "";
        }
        ij.CRBANK = (String)context.getValueAt("xml:Trade/PUBLIC/CRBANK");
        if (ij.CRBANK == null || ij.CRBANK.trim().equals("")) {
        	ij.CRBANK = "";
        }
        ij.AGENTNO = (String)context.getValueAt("xml:Trade/PUBLIC/AGENTNO");
        if (ij.AGENTNO == null || ij.AGENTNO.trim().equals("")) {
        	ij.AGENTNO = "";
        }
        ij.MERNO = (String)context.getValueAt("xml:Trade/PUBLIC/MERNO");
        // The condition is true only for TRXTYPE "2", so only that type requires MERNO; for every
        // other type a blank MERNO becomes "".
        if (ij.TRXTYPE.trim().equals("2") || ij.TRXTYPE.trim().equals("2")) {
        	if (ij.MERNO == null || ij.MERNO.trim().equals("")) {
        		logger.error("->InsertJnlOpStep", "上下文中xmlPath[xml:Trade/PUBLIC/MERNO]未赋值,交易类型为消费，商户号不可空");
            	setOutputValue(context, "errCode", "-1");
        		setOutputValue(context, "errMsg", "上下文中xmlPath[xml:Trade/PUBLIC/MERNO]未赋值,交易类型为消费，商户号不可空");            		
        		return false;
        	}
        }else{
        	if (ij.MERNO == null || ij.MERNO.trim().equals("")) {
        		ij.MERNO = "";
        	}
        }
        ij.SUMMARY = (String)context.getValueAt("xml:Trade/PUBLIC/SUMMARY");
        if (ij.SUMMARY == null || ij.SUMMARY.trim().equals("")) {
        	ij.SUMMARY = "";
        }
        // Accepts three cases. A missing value means today, in both forms, with the dashed form
        // written to the context. An 8-character value is read as yyyyMMdd and converted to
        // yyyy-MM-dd. A 10-character value is read as yyyy-MM-dd and converted to yyyyMMdd. Any
        // other length is rejected, and the length is taken without trimming.
        ij.WORKDATE8 = (String)context.getValueAt("xml:Trade/PUBLIC/WORKDATE");
        if (ij.WORKDATE8 == null || ij.WORKDATE8.trim().equals("")) {
        	ij.WORKDATE8 = DateUtil.format("yyyyMMdd");
        	ij.WORKDATE = DateUtil.format("yyyy-MM-dd");
        	context.setValueAt("xml:Trade/PUBLIC/WORKDATE", ij.WORKDATE);
        } else {
			if(ij.WORKDATE8.length() == 8){
				try {
					// A parse failure here is caught locally, so a bad 8-character date gets the
					// WORKDATE format message rather than the general one from execute.
					ij.WORKDATE = DateUtil.format(ij.WORKDATE8, "yyyyMMdd", "yyyy-MM-dd" );
				} catch (Exception e) {
					logger.error("->InsertJnlOpStep", "上下文中xmlPath[xml:Trade/PUBLIC/WORKDATE]=[" + ij.WORKDATE8 + "],格式必须为yyyyMMdd或者yyyy-MM-dd" , e);
					setOutputValue(context, "errCode", "-1");
					setOutputValue(context, "errMsg", "上下文中xmlPath[xml:Trade/PUBLIC/WORKDATE]=[" + ij.WORKDATE8 + "],格式必须为yyyyMMdd或者yyyy-MM-dd" + e.getMessage()); 				
					return false;					
				}
				// Only the 8-character case rewrites the context, replacing it with the dashed
				// form; a 10-character value is already in that form.
				context.setValueAt("xml:Trade/PUBLIC/WORKDATE", ij.WORKDATE);
			}else if(ij.WORKDATE8.length() == 10){
				try {
					ij.WORKDATE=ij.WORKDATE8;
					ij.WORKDATE8 = DateUtil.format(ij.WORKDATE, "yyyy-MM-dd", "yyyyMMdd");
				} catch (Exception e) {
					logger.error("->InsertJnlOpStep", "上下文中xmlPath[xml:Trade/PUBLIC/WORKDATE]=[" + ij.WORKDATE + "],格式必须为yyyyMMdd或者yyyy-MM-dd" , e);
					setOutputValue(context, "errCode", "-1");
					setOutputValue(context, "errMsg", "上下文中xmlPath[xml:Trade/PUBLIC/WORKDATE]=[" + ij.WORKDATE + "],格式必须为yyyyMMdd或者yyyy-MM-dd" + e.getMessage()); 				
					return false;					
				}
			}else{
				logger.error("->InsertJnlOpStep", "上下文中xmlPath[xml:Trade/PUBLIC/WORKDATE]=[" + ij.WORKDATE8 + "],格式必须为yyyyMMdd或者yyyy-MM-dd" );
				setOutputValue(context, "errCode", "-1");
				setOutputValue(context, "errMsg", "上下文中xmlPath[xml:Trade/PUBLIC/WORKDATE]=[" + ij.WORKDATE8 + "],格式必须为yyyyMMdd或者yyyy-MM-dd"); 				
				return false;
			}
        }
        ij.WORKTIME = (String)context.getValueAt("xml:Trade/PUBLIC/WORKTIME");
        // A missing time is filled with the current HHmmss and written back. A supplied time is
        // only checked for length 6, so "12:30" is rejected, but its digits are not parsed.
        if (ij.WORKTIME == null || ij.WORKTIME.trim().equals("")) {
        	ij.WORKTIME = DateUtil.format("HHmmss");
        	context.setValueAt("xml:Trade/PUBLIC/WORKTIME", ij.WORKTIME);
        } else {
        	if (ij.WORKTIME.length() != 6) {
        		logger.error("->InsertJnlOpStep", "上下文中xmlPath[xml:Trade/PUBLIC/WORKTIME]=[" + ij.WORKTIME + "],格式必须为HHmmss");
        		setOutputValue(context, "errCode", "-1");
        		setOutputValue(context, "errMsg", "上下文中xmlPath[xml:Trade/PUBLIC/WORKTIME]=[" + ij.WORKTIME + "],格式必须为HHmmss"); 				
        		return false;
        	}
        }
        // HOSTDATE takes the dashed yyyy-MM-dd form, while the WORKDATE column is later bound to
        // the 8-digit WORKDATE8.
        ij.HOSTDATE = ij.WORKDATE;
        ij.HOSTTIME = ij.WORKTIME;
              
        // Always "0", because this step does no posting and records no failure code.
        ij.RETCODE = "0";
        //去第三方标志
        if (ij.IsToThird.trim().equals("0")) {
        	ij.TRANSMSG = "不记账只登记流水成功";
        } else {
        	ij.TRANSMSG = "不记账只登记流水成功，第三方未知";
        }
        
        ij.CORPUNITNO = (String)context.getValueAt("xml:Trade/PUBLIC/CORPUNITNO");
        // CORPUNITNO, CORPCUSTID and CORPSERNO default to a single space, while the other optional
        // fields default to "". Keep that difference when editing. CORPSERNO also feeds MAST070.
        if (ij.CORPUNITNO == null || ij.CORPUNITNO.trim().equals("")) {
        	ij.CORPUNITNO = " ";
        }
        ij.CORPCUSTID = (String)context.getValueAt("xml:Trade/PUBLIC/CORPCUSTID");
        if (ij.CORPCUSTID == null || ij.CORPCUSTID.trim().equals("")) {
        	ij.CORPCUSTID = " ";
        }
        ij.CORPCUSTNAME = (String)context.getValueAt("xml:Trade/PUBLIC/CORPCUSTNAME");
        if (ij.CORPCUSTNAME == null || ij.CORPCUSTNAME.trim().equals("")) {
        	ij.CORPCUSTNAME = "";
        }
        ij.CORPSERNO = (String)context.getValueAt("xml:Trade/PUBLIC/CORPSERNO");
        if (ij.CORPSERNO == null || ij.CORPSERNO.trim().equals("")) {
        	ij.CORPSERNO = " ";
        }
        ij.CORPDATE = (String)context.getValueAt("xml:Trade/PUBLIC/CORPDATE");
        if (ij.CORPDATE == null || ij.CORPDATE.trim().equals("")) {
        	ij.CORPDATE = "";
        }
        ij.CORPTIME = (String)context.getValueAt("xml:Trade/PUBLIC/CORPTIME");
        if (ij.CORPTIME == null || ij.CORPTIME.trim().equals("")) {
        	ij.CORPTIME = "";
        }
        ij.CORPERRCODE = (String)context.getValueAt("xml:Trade/PUBLIC/CORPERRCODE");
        if (ij.CORPERRCODE == null || ij.CORPERRCODE.trim().equals("")) {
        	ij.CORPERRCODE = "";
        }
        ij.CORPERRMSG = (String)context.getValueAt("xml:Trade/PUBLIC/CORPERRMSG");
        if (ij.CORPERRMSG == null || ij.CORPERRMSG.trim().equals("")) {
        	ij.CORPERRMSG = "";
        }        

        // TRXFLAG becomes "0" or "6" by IsToThird and is bound to both busi_log and the last
        // mastls column.
        if (ij.IsToThird.trim().equals("0")) {            
            ij.TRXFLAG = "0";
        } else {            
            ij.TRXFLAG = "6";    // 不记账已登记流水，第三方未知
        }
        
    	ij.NOTE0 = (String)context.getValueAt("xml:Trade/PUBLIC/NOTE0");
        if (ij.NOTE0 == null || ij.NOTE0.trim().equals("")) {
           	ij.NOTE0 = "";
        }
    	ij.NOTE1 = (String)context.getValueAt("xml:Trade/PUBLIC/NOTE1");
        if (ij.NOTE1 == null || ij.NOTE1.trim().equals("")) {
        	ij.NOTE1 = "";
        }
    	ij.NOTE2 = (String)context.getValueAt("xml:Trade/PUBLIC/NOTE2");
        if (ij.NOTE2 == null || ij.NOTE2.trim().equals("")) {
           	ij.NOTE2 = "";
        }
    	ij.NOTE3 = (String)context.getValueAt("xml:Trade/PUBLIC/NOTE3");
        if (ij.NOTE3 == null || ij.NOTE3.trim().equals("")) {
           	ij.NOTE3 = "";
        }
    	ij.NOTE4 = (String)context.getValueAt("xml:Trade/PUBLIC/NOTE4");
        if (ij.NOTE4 == null || ij.NOTE4.trim().equals("")) {
           	ij.NOTE4 = "";
        }
    	ij.NOTE5 = (String)context.getValueAt("xml:Trade/PUBLIC/NOTE5");
        if (ij.NOTE5 == null || ij.NOTE5.trim().equals("")) {
        	ij.NOTE5 = "";
        }
    	ij.NOTE6 = (String)context.getValueAt("xml:Trade/PUBLIC/NOTE6");
        if (ij.NOTE6 == null || ij.NOTE6.trim().equals("")) {
           	ij.NOTE6 = "";
        }		

        //mastls
        ij.MAST125 = (String)context.getValueAt("xml:Trade/PUBLIC/MAST125");	//交易码	
		// MAST125 and MAST130 are required for every application, even though only the
		// old-application mastls insert binds them.
		if (ij.MAST125 == null || ij.MAST125.trim().equals("")) {
			logger.error("->InsertJnlOpStep", "上下文中交易类型xmlPath[xml:Trade/PUBLIC/MAST125]未赋值"); 				
			setOutputValue(context, "errCode", "-1");
			setOutputValue(context, "errMsg", "上下文中交易类型xmlPath[xml:Trade/PUBLIC/MAST125]未赋值"); 				
			return false;
		}
        ij.MAST130 = (String)context.getValueAt("xml:Trade/PUBLIC/MAST130");	//交易类型	
		if (ij.MAST130 == null || ij.MAST130.trim().equals("")) {
			logger.error("->InsertJnlOpStep", "上下文中交易类型xmlPath[xml:Trade/PUBLIC/MAST130]未赋值"); 				
			setOutputValue(context, "errCode", "-1");
			setOutputValue(context, "errMsg", "上下文中交易类型xmlPath[xml:Trade/PUBLIC/MAST130]未赋值"); 				
			return false;
		}
        // MAST140 to MAST190 are optional and default to "", while MAST200 defaults to "0".
        ij.MAST140 = (String)context.getValueAt("xml:Trade/PUBLIC/MAST140");	//渠道类型	
		if (ij.MAST140 == null || ij.MAST140.trim().equals("")) {
			ij.MAST140 = "";
		}
        ij.MAST150 = (String)context.getValueAt("xml:Trade/PUBLIC/MAST150");	//渠道账号	
		if (ij.MAST150 == null || ij.MAST150.trim().equals("")) {
			ij.MAST150 = "";
		}
        ij.MAST151 = (String)context.getValueAt("xml:Trade/PUBLIC/MAST151");	//附加种类	
		if (ij.MAST151 == null || ij.MAST151.trim().equals("")) {
			ij.MAST151 = "";
		}
        ij.MAST152 = (String)context.getValueAt("xml:Trade/PUBLIC/MAST152");	//渠道优惠券号	
		if (ij.MAST152 == null || ij.MAST152.trim().equals("")) {
			ij.MAST152 = "";
		}
        ij.MAST160 = (String)context.getValueAt("xml:Trade/PUBLIC/MAST160");	//渠道余额	
		if (ij.MAST160 == null || ij.MAST160.trim().equals("")) {
			ij.MAST160 = "";
		}
        ij.MAST170 = (String)context.getValueAt("xml:Trade/PUBLIC/MAST170");	//抹账原业务码	
		if (ij.MAST170 == null || ij.MAST170.trim().equals("")) {
			ij.MAST170 = "";
		}
        ij.MAST180 = (String)context.getValueAt("xml:Trade/PUBLIC/MAST180");	//抹账第三方流水	
		if (ij.MAST180 == null || ij.MAST180.trim().equals("")) {
			ij.MAST180 = "";
		}
        ij.MAST190 = (String)context.getValueAt("xml:Trade/PUBLIC/MAST190");	//抹账原系统日期	
		if (ij.MAST190 == null || ij.MAST190.trim().equals("")) {
			ij.MAST190 = "";
		}
        ij.MAST200 = (String)context.getValueAt("xml:Trade/PUBLIC/MAST200");	//日间记账状态	
		if (ij.MAST200 == null || ij.MAST200.trim().equals("")) {
			ij.MAST200 = "0";
		}
        // Set for every application but bound only in the mastls insert. It uses the same
        // last-8-characters rule as the TRXSERNO fallback, so both can hold equal values.
        ij.MAST050 = ij.COSP_SERNO.substring(ij.COSP_SERNO.length()-8,ij.COSP_SERNO.length());
		return true;
	}
	
	// Fills TERMNO, EVENT_SERNO and CHANLTYPE from the context, then opens a connection with
	// auto-commit off and runs the busi_log insert and, for IsNewApp "0", the mastls insert. It
	// commits only after both succeed. Any exception rolls back, sets the error outputs and
	// returns false, and finally always closes the connection and the last statement.
	private boolean HrOnlyInsertBusiLog(JDBCTemplate jdbcTemplate, IContext context, InsertJnl ij) throws Exception {

		Connection conn = null;
		PreparedStatement ps = null;
		
		//组件中生成的可能为空的上下文xmlPath赋值
		ij.TERMNO = (String)context.getValueAt("xml:Trade/PUBLIC/IP");
		// TERMNO is taken from the first non-blank of Trade/PUBLIC/IP, Trade/PUBLIC/TERMNO and
		// Channel/CHANLNO, else "". The result is always written back to Trade/PUBLIC/TERMNO.
		if (ij.TERMNO == null || ij.TERMNO.trim().equals("")) {
			ij.TERMNO = (String)context.getValueAt("xml:Trade/PUBLIC/TERMNO");
			if (ij.TERMNO == null || ij.TERMNO.trim().equals("")) {
				ij.TERMNO = (String)context.getValueAt("xml:Channel/CHANLNO");
				if (ij.TERMNO == null || ij.TERMNO.trim().equals("")) {
					ij.TERMNO = "";
				}	
			}	
		}
        context.setValueAt("xml:Trade/PUBLIC/TERMNO", ij.TERMNO);
		
		// EVENT_SERNO comes from the channel serial number and is written back to the context even
		// when it is empty.
		ij.EVENT_SERNO = (String)context.getValueAt("xml:Channel/CHANSERNO");
		if (ij.EVENT_SERNO == null || ij.EVENT_SERNO.trim().equals("")) {
			ij.EVENT_SERNO = "";
		}
        context.setValueAt("xml:Trade/PUBLIC/EVENT_SERNO", ij.EVENT_SERNO);
		
        ij.CHANLTYPE = (String)context.getValueAt("xml:Trade/PUBLIC/CHANLTYPE");
		// This required check runs before any connection is opened, so a missing CHANLTYPE returns
		// false without touching the database.
		if (ij.CHANLTYPE == null || ij.CHANLTYPE.trim().equals("")) {
			logger.error("->InsertJnlOpStep", "上下文中 渠道种类xmlPath[xml:Trade/PUBLIC/CHANLTYPE]未赋值"); 				
			setOutputValue(context, "errCode", "-1");
			setOutputValue(context, "errMsg", "上下文中 渠道种类xmlPath[xml:Trade/PUBLIC/CHANLTYPE]未赋值"); 				
			return false;			
		}
		try {			
			// Turning auto-commit off makes the busi_log and mastls inserts one unit, which the
			// explicit commit or rollback below ends.
			conn = jdbcTemplate.getDataSource().getConnection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(insertBusiLogSql);
			
			ps.setString(1,ij.ZONENO);
			ps.setString(2,ij.BRNO);
			ps.setString(3,ij.TELLERNO);
			ps.setString(4,ij.APPCODE);
			ps.setString(5,ij.TRXCODE);			
			ps.setString(6,ij.TERMNO);
			ps.setString(7,ij.COSP_SERNO);			
			ps.setString(8,ij.TRXSERNO);
			ps.setString(9,ij.EVENT_SERNO);
			ps.setString(10,ij.PRE_SERNO);
			ps.setString(11,ij.EX_SERNO);
			ps.setString(12,ij.REVTRANF);
			ps.setString(13,ij.CHANLTYPE);
			ps.setString(14,ij.TRXTYPE);
			ps.setString(15,ij.AMOUNT);
			ps.setString(16,ij.AMOUNT1);
			ps.setString(17,ij.AMOUNT2);
			ps.setString(18,ij.DRACCNO);
			ps.setString(19,ij.DRACCNAME);
			ps.setString(20,ij.DRBANK);
			ps.setString(21,ij.CRACCNO);
			ps.setString(22,ij.CRACCNAME);
			ps.setString(23,ij.CRBANK);
			ps.setString(24,ij.AGENTNO);
			ps.setString(25,ij.MERNO);
			ps.setString(26,ij.SUMMARY);
			// The WORKDATE column gets the 8-digit yyyyMMdd form, not the dashed form kept in the
			// context.
			ps.setString(27,ij.WORKDATE8);
			ps.setString(28,ij.WORKTIME);
			// HOSTDATE and HOSTTIME repeat the work date and time, with the date in the dashed
			// form.
			ps.setString(29,ij.HOSTDATE);
			ps.setString(30,ij.HOSTTIME);
			ps.setString(31,ij.RETCODE);
			ps.setString(32,ij.TRANSMSG);
			ps.setString(33,ij.CORPUNITNO);
			ps.setString(34,ij.CORPCUSTID);
			ps.setString(35,ij.CORPCUSTNAME);
			ps.setString(36,ij.CORPSERNO);
			ps.setString(37,ij.CORPDATE);
			ps.setString(38,ij.CORPTIME); 
			ps.setString(39,ij.CORPERRCODE);
			ps.setString(40,ij.CORPERRMSG);
			ps.setString(41,ij.TRXFLAG);  
			ps.setString(42,ij.NOTE0);
			ps.setString(43,ij.NOTE1);			
			ps.setString(44,ij.NOTE2);
			ps.setString(45,ij.NOTE3);
			ps.setString(46,ij.NOTE4);
			ps.setString(47,ij.NOTE5);
			ps.setString(48,ij.NOTE6);
			ps.execute();
			
			// Only old applications (IsNewApp "0") also write mastls. The
			// first statement is closed before it is replaced, because finally only closes the
			// last one.
			if(ij.IsNewApp.trim().equals("0")){
				ps.close();
				ps = conn.prepareStatement(insertMastlsSql);
				ps.setString(1,ij.ZONENO);			
				ps.setString(2,ij.BRNO);
				ps.setString(3,ij.TELLERNO);				
				ps.setString(4,ij.TRXCODE);
				// MAST050 holds the last 8 characters of COSP_SERNO computed in HrOnlyDataCheck.
				ps.setString(5,ij.MAST050);
				ps.setString(6,ij.TRXSERNO);		
				ps.setString(7,ij.CORPSERNO);				
				// The amount is bound to both MAST080 and MAST090.
				ps.setString(8,ij.AMOUNT);
				ps.setString(9,ij.AMOUNT);		
				ps.setString(10,ij.DRACCNO);				
				ps.setString(11,ij.CRACCNO);
				ps.setString(12,ij.WORKDATE8);
				ps.setString(13,ij.WORKTIME);
				// YWZL is bound only here, which is why HrOnlyDataCheck requires it only for old
				// applications.
				ps.setString(14,ij.YWZL);
				ps.setString(15,ij.MAST125);
				ps.setString(16,ij.MAST130);		
				ps.setString(17,ij.MAST140);		
				ps.setString(18,ij.MAST150);
				ps.setString(19,ij.MAST151);
				ps.setString(20,ij.MAST152);
				ps.setString(21,ij.MAST160);
				ps.setString(22,ij.MAST170);
				ps.setString(23,ij.MAST180);
				ps.setString(24,ij.MAST190);
				ps.setString(25,ij.MAST200);
				ps.setString(26,ij.TRXFLAG);
				ps.execute();
			}
			//事务提交
			DbUtil.commit(conn);
		} catch (Exception e) {	
			//事务回滚
			DbUtil.rollback(conn);
			// Runs after the rollback, so a failed mastls insert also undoes the busi_log row from
			// the same call.
			logger.error("->InsertJnlOpStep", "插入流水表失败" , e);
			setOutputValue(context, "errCode", "-1");
			setOutputValue(context, "errMsg", "插入流水表失败" + e.getMessage()); 				
			return false;
		} finally {
			// Runs on both the success and failure returns and closes the statement last assigned
			// to ps, which is the mastls statement when that branch ran.
			DbUtil.closeConnection(conn, ps);
		}
		// Reached only after the commit; execute then sets the success outputs.
		return true;
	}

}
