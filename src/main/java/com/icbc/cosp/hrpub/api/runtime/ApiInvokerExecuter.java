/*
 * Performs one synchronous API call described by an xml trade file and condenses the outcome into
 * a Result. doSyncInvoke runs fixed stages in order: it checks the constructor arguments, then
 * loads the application's auth info using the context's AppCode and checks it may use the file.
 * Next it reads the trade config, builds the JSON body from the context and invokes. Finally
 * pri_splitData classifies the response map and, on success only, writes business data back into
 * the context. Each stage catches its own errors and returns early. Errors before the invoke give
 * Fail, and errors during or after it give Unknown.
 */
package com.icbc.cosp.hrpub.api.runtime;

import com.icbc.apip.invoker.Invokers;
import com.icbc.apip.invoker.RequestBodyInvoker;
import com.icbc.cosp.hrpub.api.inner.auth.ApiAuthConfig;
import com.icbc.cosp.hrpub.api.inner.auth.ApiAuthReader;
import com.icbc.cosp.hrpub.api.inner.auth.AppAuthInfo;
import com.icbc.cosp.hrpub.api.inner.tradeCfg.TradeCfg;
import com.icbc.cosp.hrpub.api.inner.tradeCfg.TradeFileReader;
import com.icbc.cosp.hrpub.api.inner.tradeData.TradeData_input;
import com.icbc.cosp.hrpub.api.inner.tradeData.TradeData_output;
import com.icbc.cosp.hrpub.util.HrStringUtil;
import com.icbc.cosp.hrpub.util.trx.Component.Log1;
import com.icbc.cte.base.TranFailException;
import com.icbc.cte.logging.Log;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.exception.ContextEvaluateException;

import java.io.File;
import java.util.Map;

public final class ApiInvokerExecuter {

    private final IContext context;
    private final Log1 logger;
    private final String xmlFileName;

	/**
	 * Outcome holder. Its type is only ever set through _set, which keeps retCode consistent with
	 * the type.
	 */
	public final static class Result{

		public Result() {
			super();
		}

		// 内部属性.........................................
		private static enum Type{
			Fail, OK, Unknown
		}

		/**
		 * Starts false and is switched on just before the request is sent. Callers use it to tell
		 * whether a Fail may have reached the host.
		 */
		private boolean sendToHostFlag = false;
		private Type type;
		/**
		 * Default failure code. _set reuses it whenever a Fail carries no usable host code.
		 */
		private String retCode = "9999";
		private String retMessage = "";

		//处理标志<br>
		protected void _setSendToHostFlag(final boolean isSendToZHFlag) {
			this.sendToHostFlag = isSendToZHFlag;
		}

		// 查询属性.........................................
		/**
		 * 交易是否已发送到主机. <br>
		 * */
		public boolean isSendToHostFlag(){ return this.sendToHostFlag; }

		/**
		 * 交易是否成功。
		 * */
		public boolean isOk(){return Type.OK.equals(this.type); }

		/**
		 * 交易是否明确失败。即自动任务处理结果， 为失败，没有未知与异常状态。
		 * */
		public boolean isFail() {
			return Type.Fail.equals(this.type);
		}

		/**
		 * 交易是否未知。<br>
		 * Invoke调用异常/主机交易返回-1, 均为交易未知。交易后续处理,应以未知情况处理.<br>
		 * */
		public boolean isUnknown() {
			return Type.Unknown.equals(this.type);
		}

		/**
		 * 交易返回到信息。
		 * */
		public String getMessage(){return this.retMessage;}

		/**
		 * RetCode交易返回码<br>
		 * */
		public String getRetCode() {
			return this.retCode;
		}
		


		// 写属性.........................................
		protected void _set(final Result.Type resultType, final String Mesage){
			_set(resultType,null, Mesage);
		}

		/**
		 * Normalises the code by type. OK always stores "0" and Unknown stores "-1", ignoring
		 * hostRetCode. Fail stores the trimmed host code, but replaces an empty value, "-1" or any
		 * value HrStringUtil.isAllChar0 accepts with "9999", so a failure never looks like success
		 * or unknown. Example: Fail with " -1 " stores "9999"; Fail with "E01" stores "E01".
		 */
		protected void _set(final Result.Type resultType, final String hostRetCode , final String Mesage) {

			this.type = resultType;


			if(Type.OK.equals(resultType)) {
				this.retCode = "0";
			}else if(Type.Unknown.equals(resultType)) {
				this.retCode = "-1";
			}else {
				this.retCode = (hostRetCode == null ? "": hostRetCode.trim());

				if(this.retCode.length() == 0)
					this.retCode = "9999";
				else if(this.retCode.equals("-1"))  //未知错误,程序内部会重置为-1
					this.retCode = "9999";
				else if(HrStringUtil.isAllChar0(this.retCode))
					this.retCode = "9999";
			}
			
			// A blank or null message is stored as "空" so callers never get an empty message.
			if(Mesage == null || Mesage.trim().length() ==0)
				this.retMessage = "空";
			else
				this.retMessage = Mesage.trim();
		}

	   
		/**
		 * Dereferences type, so it needs _set to have run first. doSyncInvoke does this
		 * immediately after creating the Result.
		 */
		@Override
		public String toString(){

			final StringBuilder buf = new StringBuilder();

			buf.append("{").append("result=").append(this.type.toString()).append("},");
			buf.append("{").append("retCode=").append(this.retCode).append("},");
			buf.append("{").append("message=").append(this.retMessage).append("},");
			buf.append("{").append("sendToHostFlag=").append(this.sendToHostFlag).append("}");

			return buf.toString();
		}

	}


	/**
	 * Wraps a plain Log in a Log1 for this class and delegates to the main constructor.
	 */
	public ApiInvokerExecuter(
	        final IContext context,
			final Log p_logger, 
			final String xmlFileName) {
		this(context, new Log1(ApiInvokerExecuter.class, p_logger), xmlFileName );
	}

	public ApiInvokerExecuter(
	        final IContext context,
			final Log1 p_logger, 
			final String xmlFileName)
	{
		super();
		this.context = context;
		
		// A null logger is rejected here. A null context is accepted and only reported later by
		// doSyncInvoke as a Fail.
		if (p_logger == null)
			throw new NullPointerException("p_logger is null");
		this.logger = p_logger.copy(this.getClass());

		// Null becomes "", so doSyncInvoke's blank check reports a missing file name as a Fail
		// instead of throwing.
		this.xmlFileName = (xmlFileName == null ? "" : xmlFileName.trim());
	}


	/**
	 * 执行业务逻辑....
	 * */
	public Result doSyncInvoke() {
		final Result result = new Result();
		result._setSendToHostFlag(false);
		// Preset outcome, in case a later stage returns without setting its own.
		result._set(Result.Type.Fail, "组件非正常退出");

		try {
			if (this.context == null)
				throw new TranFailException("构造参数[context]无效");
			if (this.logger == null)
				throw new TranFailException("构造参数[logger]无效");
			if (this.xmlFileName == null || this.xmlFileName.trim().length() == 0)
				throw new TranFailException("构造参数[xmlFileName]无效");

			
		} catch (final Throwable e) {
			if (this.logger != null)
				this.logger.error("前处理异常", e);
			result._set(Result.Type.Fail, e.getMessage());
			return result;
		}

		//////这里开始获取授权信息
		AppAuthInfo myAuthInfo = null;
		try{
			ApiAuthConfig apiAuthConfig = ApiAuthReader.getGlobalAuthConfig(this.logger);
			
			//第一件事：sdk.config.folder.path
			String api_config_path = System.getProperty("sdk.config.folder.path");
			if(api_config_path == null || api_config_path.trim().length() == 0)
				throw new Exception("sdk.config.folder.path属性无效，请检查程序代码");
			this.logger.debug("sdk.config.folder.path=[" + api_config_path +"]");
			
			//应用名
			String appCode = (String)this.context.getValueAt("xml:Channel/AppCode");
			if(appCode == null || appCode.trim().length() == 0){
				throw new ContextEvaluateException("上下文中缺少[xml:Channel/AppCode]信息");
			}
			myAuthInfo = 
						apiAuthConfig.getAppAuthConfig(appCode);
			
			if(myAuthInfo == null){
				throw new Exception("应用[" + appCode + "]授权信息未配置");
			}
			
			this.logger.debug("trade-config-path=[" + myAuthInfo.getTradeConfigPath() +"]");

			// The application must be allowed to use this trade file before anything is read from
			// it.
			if(myAuthInfo.checkFileUsePrivileges(this.xmlFileName) == false){
				throw new Exception("应用[" + appCode + "]无权限使用交易文件["+ this.xmlFileName +"]");
			}
		}catch(final  Exception e){
			this.logger.error("api授权信息异常:", e);
			result._set(Result.Type.Fail, e.getMessage());
			return result;
		}


		TradeCfg cfg = null;
		try {
			// The trade file name is resolved relative to the application's configured trade
			// config directory.
			final File tradeFile = new File(myAuthInfo.getTradeConfigPath(), this.xmlFileName);
			
			cfg = TradeFileReader.getTradeConfig(tradeFile, this.logger);
		} catch (Throwable e) {
			this.logger.error("读取配置信息异常:", e);
			result._set(Result.Type.Fail, e.getMessage());
			return result;
		}

		RequestBodyInvoker invoker = null;
		Map<String, Object> resp = null;
		
		//组建待上送数据
		try {

			final TradeData_input tradeData_input = 
			        new TradeData_input(this.context, this.logger, cfg);
			final String req_json = tradeData_input.getInputData().build();

			invoker = Invokers.getRequestBodyInvoker();
			invoker.setUri(cfg.getURI());

			// The user app id is set on the invoker only when the auth info provides a non-empty
			// one.
			if(myAuthInfo.getApp_ID().length() > 0 )
				invoker.setUserAppId(myAuthInfo.getApp_ID());
			
			invoker.setRequestBodyParam(req_json);

			
			this.logger.info("api待上送数据:  " + req_json);
		} catch (final Throwable e) {
			this.logger.error("上送数据准备异常:", e);
			result._set(Result.Type.Fail, e.getMessage());
			return result;
		}

		try {
			
			// Set before invoking, so an exception thrown by syncInvoke still counts as possibly
			// sent and is reported as Unknown.
			result._setSendToHostFlag(true);
			resp = invoker.syncInvoke();
		
		} catch (final  Throwable e) {
			this.logger.error("api Invoke调用异常:", e);
			result._set(Result.Type.Unknown, e.getMessage());
			return result;
		}

		///////////////数据拆解///////////////
		try {
			// Parse errors here, such as a missing ret_code, become Unknown because the request
			// has already gone out.
			pri_splitData(resp, result, cfg);

		} catch (final  Throwable e) {
			this.logger.error("数据交互异常:", e);
			result._set(Result.Type.Unknown, e.getMessage());
			return result;
		}

		return result;
	}

	@SuppressWarnings("unchecked")
	private void pri_splitData(
	        final Map<String, Object> resp, 
	        final Result result, 
	        final TradeCfg cfg) throws Throwable 
	{
        final String respString = resp.toString();
        this.logger.info("api返回数据:" + respString);
        
        this.logger.info("判断交易结果状态.....");
		
		try {
		    //快速测试
			if (resp.containsKey("AAAA111223344")) {
				String _code = resp.get("AAAA111223344").toString();
				if(_code != null)
				    this.logger.debug("code["+ _code + "]");
			}	
			
		} catch (Throwable e) {
            // If the probe throws, the raw text decides the outcome: containing both "error_code"
            // and "error_msg" gives Fail, and anything else gives Unknown.
            this.logger.error("可能的格式错误，无法正常解析[" + e.getMessage() + "]");
            if(respString.indexOf("error_code") >= 0
                    && respString.indexOf("error_msg") >= 0){
                result._set(Result.Type.Fail, respString);
            }else{
                result._set(Result.Type.Unknown, respString);
            }
            return;
        }

		
		//应用异常
		if (resp.containsKey("error_code")) {
			final String _code = resp.get("error_code").toString().trim();
			
			String _msg = "";
			if(resp.containsKey("error_msg"))
			    _msg = resp.get("error_msg").toString().trim();
			
			result._set(Result.Type.Fail, _code, _msg);
			
            final Object area = resp.get("public");
            if(area != null && area instanceof Map){
                final Map<?,?> public_area = (Map<?,?>)area;
                
                if (public_area.containsKey("host_retcode") &&
                        public_area.get("host_retcode").toString().trim().equals("-1")) {
                    
                    result._set(Result.Type.Unknown, _msg);
                }
            }
            
			return;
		}
		
		Map<?,?> public_area = null;
		final Object area = resp.get("public"); 
		// A missing or non-Map public area cannot be classified, so the result is Unknown, not
		// Fail.
		if(area == null){
	        this.logger.error("无public数据区");
	        result._set(Result.Type.Unknown, "无public数据区,无法继续解析");
            return; 
		}
		
		if(area instanceof Map){

			public_area = (Map<?,?>)area;
		}else{
	        this.logger.error("public数据区，非Map类型");
	        result._set(Result.Type.Unknown, "public数据区非Map类型,无法继续解析");
	        return;
		}
		
		//处理结果
		String ret_msg = "";
		// ret_code is the first gate. Missing or empty throws, and any value that is not all zeros
		// ends as Fail with that code. Only an all-zero ret_code such as "0" or "000" goes on to
		// the host check.
		if (!public_area.containsKey("ret_code")) {
			throw new Exception("结果解析时找不到public.ret_code字段");
		}else{
			final String ret_code = public_area.get("ret_code").toString().trim();
			if(public_area.containsKey("ret_msg"))
				ret_msg = public_area.get("ret_msg").toString().trim();
			
			if (ret_code.length() == 0) {
				throw new Exception("结果解析时public.ret_code字段值无效");
			}
			else if (!HrStringUtil.isAllChar0(ret_code)) {
				result._set(Result.Type.Fail, ret_code, ret_msg);
				return;
			}
		}

		// 查主机状态，码表
		if (!public_area.containsKey("host_retcode")) {
			// host_retcode must be present and non-empty; otherwise the method throws and the
			// caller marks the result Unknown.
			throw new Exception("结果解析时找不到public.host_retcode字段");
		}
		
	    String host_retcode = public_area.get("host_retcode").toString().trim();
	    if (host_retcode.length() == 0) {
            throw new Exception("结果解析时public.host_retcode字段值无效");
        }
		
		

		String host_retmsg = "";
		if (public_area.containsKey("host_retmsg")) {
			host_retmsg = public_area.get("host_retmsg").toString().trim();
		}
		// When the host gives no message, the message from ret_msg is used instead.
		if (host_retmsg.length() == 0) {
		    host_retmsg = ret_msg;
		}

        

		// Final classification by host_retcode: all zeros gives OK, exactly "-1" gives Unknown,
		// and anything else gives Fail. Example: "0000" gives OK, "E01" gives Fail with retCode
		// "E01".
		if (HrStringUtil.isAllChar0(host_retcode)) {

			result._set(Result.Type.OK, host_retmsg);
		} else {

			if (host_retcode.equals("-1")) {

				result._set(Result.Type.Unknown, host_retmsg);
			} 
			else {

				result._set(Result.Type.Fail, host_retcode, host_retmsg);
			}
		}
		
		
		
		//////////////////////成功后拆包数据////////////
        if (result.isOk() == false)
            return;

        // Only a successful result copies business data into the context. If that copy throws,
        // doSyncInvoke changes the result to Unknown.
        this.logger.info("交易成功，拆解业务数据......");
        final TradeData_output tradeData_output = 
                new TradeData_output(this.context, this.logger, cfg);
        
        tradeData_output.setOutPutData(resp);
        
        this.logger.info("拆解业务数据......完成");
	}
}
