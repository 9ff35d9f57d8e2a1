/*
 * Operation step that passes its two string inputs, retCode and retMsg, to XmlHrTool.Xml_SetMsg.
 * That call writes them into the context's return fields with flag 0 and hands 0 back as the step
 * result.
 */
package com.icbc.cospn.hrpub;

import com.icbc.cosp.logging.LogManager;
import com.icbc.cte.base.TranFailException;
import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.annotations.Input;
import com.icbc.ctp.core.impl.OperationStep;

/** 
 * 设置返回信息操作
 * 功能说明: 将输入的错误代码和错误信息写入返回上下文
 * 输入参数: retCode, retMsg
 */

@Input  (isArray   = { false,false }, 
		 isVariable= { true,true }, 
		 mustInput = { true,true }, 
		 type    = { "java:java.lang.String","java:java.lang.String" }, 
		 name    = { "retCode","retMsg" },
		 description = { "设置输出的错误代码","设置输出的错误信息" } 
		 )

public class SetReturnMsgOpStep extends OperationStep{
	
	public SetReturnMsgOpStep(){
		super();
	}
	// Reassigned at the start of every execute call.
	private Log logger = null;
	@Override
	protected int execute(final IContext context) throws TranFailException {
		// 日志记录
		logger = LogManager.getTradeLogger();
		// Falls back to the platform log when no trade logger is available.
		if (logger == null)
			logger = LogFactory.getCtpLog();
		
		// 输入参数列表
		final String retCode = (String) this.getInputValue(context, "retCode");
		final String retMsg = (String) this.getInputValue(context, "retMsg");
		
		// Flag 0 is written to xml:PUBLIC/NEXTPATH and returned. If any write fails, Xml_SetMsg
		// stores -1 fields and throws instead.
		return XmlHrTool.Xml_SetMsg(context,retCode,retMsg,0);
	}
}
