/*
 * Runs one configured API call as a transaction step and writes its outcome to the three declared
 * outputs. The step reads the xml file name input, passes it to ApiInvokerExecuter and runs
 * doSyncInvoke. It then maps the Result onto retCode, hostRetCode and retMsg. The outputs are
 * first set to a failure state, so every exit path leaves all three written.
 */
package com.icbc.cosp.hrpub.api.opstep;

import com.icbc.cosp.hrpub.api.runtime.ApiInvokerExecuter;
import com.icbc.cosp.hrpub.util.trx.Component.Log1;
import com.icbc.cte.base.TranFailException;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.annotations.Input;
import com.icbc.ctp.core.annotations.Output;
import com.icbc.ctp.core.impl.OperationStep;

@Input(
		name = { ApiInvokerOpStep.P_IN_XMLFileName }, 
		type = { "String" }, 
		mustInput = { true},
		description = { "xml配置文件名称"}, 
		isVariable = { true }
		)
@Output(name = {
        ApiInvokerOpStep.P_OUT_RETCODE, 
        ApiInvokerOpStep.P_OUT_HOSTRETCODE, 
        ApiInvokerOpStep.P_OUT_RETMSG 
        }, 
		type = { 
		    "String", 
		    "String", 
		    "String" 
		}, 
		description = {             
	        "组件执行返回码(0成功, 其它失败)",
	        "主机交易返回码(0成功, -1未知,其它失败)",
	        "返回信息"			
		})

public class ApiInvokerOpStep extends OperationStep {

    static final String P_IN_XMLFileName = "xmlFileName";
    
    static final String P_OUT_RETCODE  = "retCode";
    static final String P_OUT_HOSTRETCODE  = "hostRetCode";
    static final String P_OUT_RETMSG  = "retMsg";
    
	// Component-level codes: "9" for failure, "0" for success, as described for the retCode
	// output.
	private enum RetCode
	{
		Fail("9"),
		Ok("0");
		
		private final String _string;
		RetCode(String value){
		    _string = value;
		}
		
		protected String asString(){
		    return _string;
		}
	}
	
	// Writes all three outputs in one call, so the component code, host code and message always
	// change together.
	private void pri_setRetCode(final IContext context, final RetCode type, final String hostRetCode , final String message)
			throws TranFailException 
	{
		setOutputValue(context, P_OUT_RETCODE, type.asString());
		setOutputValue(context, P_OUT_HOSTRETCODE, hostRetCode);
		setOutputValue(context, P_OUT_RETMSG, message);
	}
	
    protected int execute(final IContext context)
        throws TranFailException
    {        
        final Log1 logger = new Log1(this.getClass() , null);

        // Default outcome, replaced below once a Result is mapped or an exception is caught.
        pri_setRetCode(context, RetCode.Fail, "9999","组件非正常退出");
        
        try {
            
            final String xmlFileName = getInputValue(context, P_IN_XMLFileName).toString();
            logger.debug("URI config file name=[" + xmlFileName +"]");
            
            final ApiInvokerExecuter executor  =
                    new ApiInvokerExecuter(context, logger, xmlFileName);
            final ApiInvokerExecuter.Result result = executor.doSyncInvoke();
            
            logger.info("Api Invoker 调用结果:" + result.toString());
            
            // Component retCode is "9" only when the call failed before reaching the host. Once
            // the request may have been sent, the component reports "0" and hostRetCode carries
            // the outcome: "0" ok, "-1" unknown, otherwise the host failure code.
            if(result.isOk())
                pri_setRetCode(context, RetCode.Ok, "0", result.getMessage());
            else if(result.isUnknown())
                pri_setRetCode(context, RetCode.Ok, "-1", result.getMessage());
            else if(result.isFail()){
                // Example: a host failure code "E01" after sending gives retCode "0", hostRetCode
                // "E01". The same failure before sending gives retCode "9".
                if(!result.isSendToHostFlag())
                    pri_setRetCode(context, RetCode.Fail, result.getRetCode(), result.getMessage());
                else
                    pri_setRetCode(context, RetCode.Ok, result.getRetCode(), result.getMessage());
                
            }
            
        } catch (Exception e) {
            logger.error("交易处理异常", e);
            
            // An unexpected exception is reported as an unknown host result ("-1") with component
            // code "0", since it cannot be told whether the host was reached.
            pri_setRetCode(context, RetCode.Ok, "-1",e.getMessage());
            
            // The step itself returns -1 here and 0 on every mapped result.
            return -1;            
        }     
        
        return 0;
    }


}
