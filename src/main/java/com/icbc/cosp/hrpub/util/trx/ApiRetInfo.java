/*
 * Condenses a platform return code and a host return code, each with a message, into one immutable
 * outcome made of an EnumResult, a code and a message. The four-argument constructor decides
 * everything, and the three-argument one passes the same message in as the host message. The
 * platform code is checked first. The host code and host message are read only when
 * HrStringUtil.isAllChar0 accepts the platform code.
 */
package com.icbc.cosp.hrpub.util.trx;

import com.icbc.cosp.hrpub.util.HrStringUtil;
import com.icbc.cospn.util.StringUtil;

/**
 * 结果码和返回信息
 */
public final class ApiRetInfo
{
	private final EnumResult result;	   
	private final String retCode;	//返回码
	private final String retMessage;//返回消息 

	public String getRetCode() {
		return retCode;
	}

	public String getRetMessage() {
		return retMessage;
	}

	public EnumResult getResult() {
		return result;
	}

	/**
	 * 根据返回信息处理平台及主机返回码信息
	 * @param pRetCode 返回码
	 * @param pHostRetCode 主机返回码
	 * @param pRetMsg 返回信息
	 */
	public ApiRetInfo(String pRetCode,String pHostRetCode,String pRetMsg)
	{		
		// Because pRetMsg is reused as the host message, a host failure reports the platform
		// message text.
		this(pRetCode,pHostRetCode,pRetMsg,pRetMsg);		
	}
	
	
	/**
	 * 组装调用返回信息
	 * @param pRetCode 返回码
	 * @param pHostRetCode 主机返回码
	 * @param pRetMsg 返回信息
	 * @param pHostRetMsg 主机返回信息
	 */
	public ApiRetInfo(String pRetCode,String pHostRetCode,String pRetMsg,String pHostRetMsg)
	{		
		// Null inputs become empty strings and all inputs are trimmed, so null, blank and
		// whitespace-only inputs all take the same branches.
		String retCode1=pRetCode==null?"":pRetCode.trim();
		String retMsg1=pRetMsg==null?"":pRetMsg.trim();	
		String hostRetCode1=pHostRetCode==null?"":pHostRetCode.trim();
		String hostRetMsg1=pHostRetMsg==null?"":pHostRetMsg.trim();

		// An empty platform code is reported as UnKnown with the code "-1" made up here, not a
		// code sent by the host.
		if (retCode1.length()==0){
			this.result=EnumResult.UnKnown;
			this.retCode="-1";
			this.retMessage="主机交易结果码RetCode为空";
			return;
		}
		
		// For example, a platform code "E100" gives Fail with code "E100" and its message, and the
		// host code is never looked at.
		if(!HrStringUtil.isAllChar0(retCode1)){
			this.result=EnumResult.Fail;
			this.retCode=retCode1;
			this.retMessage=StringUtil.replaceEmpty(retMsg1, "空");
			return;
		}
	 
		if (hostRetCode1.length()==0){
			this.result=EnumResult.UnKnown;
			this.retCode="-1";
			this.retMessage="主机交易结果码RetCode=0,HostRetCode为空";
		}else if (hostRetCode1.equals("-1")){
			this.result=EnumResult.UnKnown;
			this.retCode="-1";
			this.retMessage=StringUtil.replaceEmpty(hostRetMsg1, "空");
		}
		else if (HrStringUtil.isAllChar0(hostRetCode1)){
			this.result=EnumResult.Ok;
			this.retCode="0";
			this.retMessage="主机交易成功"; 
		}else{
			this.result=EnumResult.Fail;
			this.retCode=hostRetCode1;
			this.retMessage=StringUtil.replaceEmpty(hostRetMsg1, "空");
		}
		return;
	}
	 
	@Override
	public String toString()
	{		 
		StringBuilder buf=new StringBuilder();
		// Every constructor branch assigns result, so calling toString on it here does not meet a
		// null.
		buf.append("{result=").append(this.result.toString()).append("},");		 
		buf.append("{retCode=").append(this.retCode).append("},");
		buf.append("{message=").append(this.retMessage).append("}");
		return buf.toString();
	}	
}
