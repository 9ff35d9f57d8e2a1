/*
 * Static helpers that read and write XML paths in a transaction context and record outcomes. Each
 * failure path writes the same five fields, then throws TranFailException, so callers see the
 * error both in the context and as an exception. The fields are the code and message under
 * xml:Public and under xml:Trade/PUBLIC, plus -1 at xml:PUBLIC/NEXTPATH. Xml_SetMsg writes those
 * fields on normal completion and returns its flag as the step result. Xml_SetErr always ends by
 * throwing.
 */
package com.icbc.cospn.hrpub;

import com.icbc.cosp.logging.LogManager;
import com.icbc.cte.base.TranFailException;
import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.annotations.JavaStep;

/**
 * 上下文XML结点读写及返回信息设置工具类
 */
@JavaStep
public class XmlHrTool {
	/**
	 * 功能描述: 返回节点的值或者属性值 （无值时不报错）
	 */
	public static Object Xml_GetElement(final IContext context,final String contentNode)	throws TranFailException{
		
		// Delegates with flag false, so a missing or empty node is returned as is instead of
		// failing.
		return Xml_GetElement(context,contentNode,false);
	}
	/**
	 * 功能描述:返回节点的值或者属性值 （flag为true且无值时报错）
	 * @throws TranFailException 
	 */
	public static Object Xml_GetElement(final IContext context,final String contentNode,final boolean flag)	throws TranFailException{
		Log logger = LogManager.getTradeLogger();
		if (logger == null)
			logger = LogFactory.getCtpLog();
		Object value=context.getValueAt(contentNode);
		if(flag){
			// When flag is true, both null and the empty string count as having no value.
			if(value==null||"".equals(value))
			{
				logger.error("->Xml_GetElement",contentNode);
				context.setValueAt("xml:Public/RetCode", "-1");
				context.setValueAt("xml:Public/RetMsg", "->Xml_GetElement获取"+contentNode+"结点错误");
				context.setValueAt("xml:Trade/PUBLIC/RETCODE", "-1");
				context.setValueAt("xml:Trade/PUBLIC/TRANSMSG",  "->Xml_GetElement获取"+contentNode+"结点错误");
				// NEXTPATH receives the integer -1, unlike the string codes, before the exception
				// is raised.
				context.setValueAt("xml:PUBLIC/NEXTPATH", -1);
				throw new TranFailException("->Xml_GetElement","->XmlHrTool","->Xml_GetElement获取"+contentNode+"结点错误");
			}
		}
		return value;
	}
	/**
	 * 功能描述:为结点赋值，失败时将错误信息保存在Public/RetCode中
	 */
	public static void Xml_SetElement(final IContext context,final String contentNode,final Object value)
		throws TranFailException{
		Log logger = LogManager.getTradeLogger();
		if (logger == null)
			logger = LogFactory.getCtpLog();
		try{
			context.setValueAt(contentNode, value);
		}catch(final TranFailException te ){
			context.setValueAt("xml:Public/RetCode", "-1");
			context.setValueAt("xml:Public/RetMsg", "->Xml_SetElement获取"+contentNode+"结点错误");
			context.setValueAt("xml:Trade/PUBLIC/RETCODE", "-1");
			context.setValueAt("xml:Trade/PUBLIC/TRANSMSG",  "->Xml_SetElement获取"+contentNode+"结点错误");
			context.setValueAt("xml:PUBLIC/NEXTPATH", -1);
			logger.error("->Xml_GetElement",contentNode+":"+value);
			throw new TranFailException("->Xml_SetElement","->XmlHrTool","value:"+value+"->Xml_SetElement"+contentNode+"结点错误");
		}
	}		
	/**
	 * 功能描述:返回信息保存在返回上下文中，并返回returnflag
	 */
	public static int Xml_SetMsg( final IContext context, final String RetCode, final String RetMsg,final int returnflag)
		throws TranFailException{
		Log logger = LogManager.getTradeLogger();
		if (logger == null)
			logger = LogFactory.getCtpLog();
		
		// Logged at error level even on success, so every completion appears in the error log.
		logger.error("组件结束，返回信息为",RetCode+":"+RetMsg+":"+returnflag);
		try{
			context.setValueAt("xml:Public/RetCode", RetCode);
			context.setValueAt("xml:Public/RetMsg",  RetMsg);
			context.setValueAt("xml:Trade/PUBLIC/RETCODE", RetCode);
			context.setValueAt("xml:Trade/PUBLIC/TRANSMSG",  RetMsg);
			// The same flag is written here and returned. For example, a call with flag 0 leaves
			// NEXTPATH at 0 and returns 0.
			context.setValueAt("xml:PUBLIC/NEXTPATH", returnflag);
			return returnflag;
		}catch(final TranFailException te ){
			logger.error("->Xml_GetElement",RetCode+":"+RetMsg);
			context.setValueAt("xml:Public/RetCode", "-1");
			context.setValueAt("xml:Public/RetMsg", "系统出错");
			context.setValueAt("xml:Trade/PUBLIC/RETCODE", "-1");
			context.setValueAt("xml:Trade/PUBLIC/TRANSMSG",  "系统出错");
			context.setValueAt("xml:PUBLIC/NEXTPATH", -1);
			throw new TranFailException("08000300","->XmlHrTool","value:"+RetMsg+"->Xml_SetElement"+RetMsg+"结点错误");
		}
	}	
	/**
	 *功能描述:返回错误保存在Public/retCode中，并抛出异常
	 */
	public static void Xml_SetErr( final IContext context,final String RetCode,final String RetMsg,final Exception e)
				throws TranFailException{
		// A null or empty code falls back to -1 in the context, but the thrown exception still
		// carries the arguments as passed.
		if(RetCode!=null&&!RetCode.equals("")){
			context.setValueAt("xml:Public/RetCode", RetCode);
			context.setValueAt("xml:Trade/PUBLIC/RETCODE", RetCode);
		}else{
			context.setValueAt("xml:Public/RetCode", "-1");
			context.setValueAt("xml:Trade/PUBLIC/RETCODE", "-1");
		}
		if(RetMsg!=null&&!RetMsg.equals("")){
			context.setValueAt("xml:Public/RetMsg", RetMsg);
			context.setValueAt("xml:Trade/PUBLIC/TRANSMSG", RetMsg);
		}else{
			context.setValueAt("xml:Public/RetMsg", "系统出错");
			context.setValueAt("xml:Trade/PUBLIC/TRANSMSG", "系统出错");
		}
		// Wraps the cause only when one is given. The method never returns normally.
		if(e==null){
			throw new TranFailException(RetCode,RetMsg);
		}else{
			throw new TranFailException(RetCode,RetMsg,e);
		}
	}
}
