/*
 * Base class for trade steps. execute is the framework entry point: it picks the trade logger or
 * the CTP log, wraps the IContext in an XkContext and delegates to the subclass's doExecute. An
 * exception from doExecute is logged and recorded through setExitCode as code -1, so execute
 * returns -1 instead of letting the exception propagate.
 */
package com.icbc.cosp.hrpub.util.trx.Component;

import com.icbc.cosp.logging.LogManager;
import com.icbc.cte.base.TranFailException;
import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.impl.OperationStep;

/**
 * 执行时将上下文转化为XkContext的交易组件
 */
public abstract class XkOperationStep extends OperationStep {

	/**
	 * 执行具体的业务处理
	 * 
	 * @param context 上下文
	 * @param logger 日志
	 * @return 返回码
	 * @throws Exception 异常
	 */
	protected abstract int doExecute(XkContext context,Log logger) throws Exception;
	
	
	/**
	 * Converts the int to its decimal text, so -1 is stored as "-1".
	 */
	final protected  void setExitCode(XkContext context,boolean exitFlag,int code, String message) throws TranFailException {
		 setExitCode(context,exitFlag, String.valueOf(code), message);
	}
	
	final protected  void setExitCode(XkContext context,boolean exitFlag,String code, String message) throws TranFailException {
		context.setValueAt("xml:Public/RetCode", code);
        context.setValueAt("xml:Public/RetMsg", message);  
        // Public/RetCode and RetMsg are always written. The Trade/PUBLIC fields are written only
        // when exitFlag is true, and the catch in execute passes true.
        if(exitFlag)
        {
        	context.setValueAt("xml:Trade/PUBLIC/RETCODE", code);
        	context.setValueAt("xml:Trade/PUBLIC/TRANSMSG", message);
        }
        // Logs through the XkContext's logger, which for calls made through execute is the logger
        // chosen there.
        context.getLogger().info(this.getClass().getSimpleName(), ("交易组件返回信息[" + code + "][" + message + "]"));
	}
	
	final protected int execute(IContext context)
			throws TranFailException {
		Log logger = LogManager.getTradeLogger();
		if(logger ==null) logger =LogFactory.getCtpLog();
		logger.info(this.getClass().getSimpleName(), "进入执行组件" + this.getClass().getSimpleName() + "].....");
		XkContext myContext=new XkContext(context, logger);
		 try
		 {
		    return doExecute(myContext,logger);
		 }
		 catch(Exception e)
		 {
			 logger.error(this.getClass().getName(),"交易处理异常",e);
			 // The stored message is the class simple name followed by e.getMessage(), which may
			 // be null for some exceptions.
			 this.setExitCode(myContext,true,-1, this.getClass().getSimpleName() + "交易处理异常," + e.getMessage());
		      return -1;
		 }
	}
}
