/*
 * Sends one HTTP POST per call with Apache HttpClient, using the URL, request charset, optional
 * response charset, content type, timeout and extra headers set beforehand. The map overload sends
 * its parameters as a URL-encoded form, and the string overload sends the text as the body. Both
 * pass the entity to pri_doPost, which builds the request, runs it on a new client and closes the
 * response and the client. The EnumResult is Ok with the body stored in responseString, Fail for
 * setup errors, non-200 status or a refused connection, and UnKnown for other exchange errors.
 * errMessage and responseString are not reset between calls.
 */
package com.icbc.cosp.hrpub.util.tcp.http;

import com.icbc.cosp.hrpub.util.trx.Component.Log1;
import com.icbc.cosp.hrpub.util.trx.EnumResult;
import com.icbc.cte.logging.Log;

import java.net.ConnectException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public final class VHttpClientPost {
	private final Log1 logger;
	
	private String httpUrl="";
	/**
	 * Required by both doPost overloads; also decodes the response when resp_charset is null.
	 */
	private Charset charset=null;
	private Charset resp_charset=null;
	private String context_type="";
	private int timeoutMills=30*1000;
	
	/**
	 * A repeated key replaces the earlier value; the entries are sent after Content-Type.
	 */
	private Map<String,String> headerMaps=new HashMap<String,String>();
	
	
	public void setHttpUrl(String httpUrl) {
		this.httpUrl = httpUrl;
	}
	
	public void setCharset(Charset charset) {
		this.charset = charset;
	}
	
	public void setResp_charset(Charset resp_charset) {
		this.resp_charset = resp_charset;
	}

	public void setContext_type(String contextType) {
		this.context_type = contextType;
	}
	
	public void setTimeoutMills(int timeoutMills) {
		this.timeoutMills = timeoutMills;
	}
	/**
	 * 增加通讯头信息
	 * @param key
	 * @param value
	 */
	public void addRequestHeader(String key,String value) {
		// Blank keys are ignored and a null value is stored as "".
		if(key==null||key.trim().length()<=0) {
			return;
		}
		
		headerMaps.put(key, value==null?"":value);
	}
	
	private  String  errMessage="";
	private String responseString="";
	public String getErrMessage(){
		return errMessage;
	}
	
	public String getResponseString(){
		return responseString;
	}
	
	
	public VHttpClientPost(Log logger) {
		this.logger=new Log1(this.getClass(), logger);
	}
	
	/**
	 * 正常fail,unkown
	 * @return
	 */
	public  EnumResult doPost(Map<String,String> parmMap) {
		//缺省参数
		if(this.context_type==null||this.context_type.trim().length()==0)
		{
			// The default is written back into the field, so later doPost(String) calls on this
			// instance also send it.
			this.context_type="application/x-www-form-urlencoded";
		}
		
		//检查
		if(this.charset==null) {
			errMessage="Http通讯编码未指定";
			return EnumResult.Fail;
		}
		
		//拼装提交参数
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		
		if(parmMap!=null) {
			for(Iterator<String> it=parmMap.keySet().iterator();it.hasNext();) {
				String name=it.next();
				String value=parmMap.get(name);
				// Pairs follow the iteration order of the supplied map.
				formparams.add(new BasicNameValuePair(name,value));
				logger.debug("拼装参数["+name+"]["+value+"]");
			}
		}
		HttpEntity httpEntity = new UrlEncodedFormEntity(formparams, this.charset);
		
		return pri_doPost(httpEntity);
	}
	
	/**
	 * 正常fail,unkown
	 * @param sendString
	 * @return
	 */
	public  EnumResult doPost(String sendString) {
		//检查
		if(this.charset==null) {
			errMessage="Http通讯编码未指定";
			return EnumResult.Fail;
		}
		
		// A null body is sent as an empty string; the log line still prints "null".
		HttpEntity httpEntity = new StringEntity(sendString==null?"":sendString, this.charset);
		
		logger.info("待发送报文:"+sendString);
		
		return pri_doPost(httpEntity);
	}
	
	
	private EnumResult pri_doPost(HttpEntity httpEntity) {		
		if(this.httpUrl==null||this.httpUrl.trim().length()==0) {
			errMessage="Http目标URL未指定";
			return EnumResult.Fail;
		}
		
		logger.info("Http交易目标URL["+this.httpUrl+"]");
		
		HttpPost httpPost;
		{
			// Errors here happen before anything is sent, so they return Fail rather than UnKnown.
			try {
				httpPost = new HttpPost(this.httpUrl);
				if(this.context_type!=null&&this.context_type.trim().length()>0) {
					httpPost.setHeader("Content-Type", this.context_type);
					logger.debug("设置Content-Type=["+context_type+"]");
				}
				
				for(Iterator<String> it=this.headerMaps.keySet().iterator();it.hasNext();) {
					String paramname= it.next();
					String paramvalue =this.headerMaps.get(paramname);
					httpPost.addHeader(paramname,paramvalue);
					
					logger.debug("设置"+paramname+"=["+paramvalue+"]");
				}
				
				//超时
				RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(this.timeoutMills)
						.setConnectTimeout(this.timeoutMills).build();
				httpPost.setConfig(requestConfig);
				logger.debug("设置超时时间=["+(this.timeoutMills/1000)+"]秒");
				httpPost.setEntity(httpEntity);
				
			} catch (Throwable e) {
				logger.error("Http通讯前数据处理异常:",e);
				errMessage=e.getMessage();
				return EnumResult.Fail;
			} 
		}

		CloseableHttpClient httpclient=null;
		CloseableHttpResponse httpResponse=null;
		try {
			httpclient = HttpClients.createDefault();
			httpResponse = httpclient.execute(httpPost);
			logger.info("响应行代码:"+httpResponse.getStatusLine());
			// Any status other than 200, including other 2xx codes, returns Fail without reading
			// the body.
			if( httpResponse.getStatusLine().getStatusCode()!=200){
				errMessage="http返回码["+httpResponse.getStatusLine().getStatusCode()+"]";
				return EnumResult.Fail;
			}
			
			HttpEntity responseEntity = httpResponse.getEntity();
			// Falls back to the request charset when no response charset is set.
			Charset responseCharset=this.resp_charset!=null?this.resp_charset:this.charset;
			responseString=EntityUtils.toString(responseEntity,responseCharset);
			EntityUtils.consume(responseEntity);
			
			httpResponse.close();
			
			logger.info("http响应结果:"+responseString);
			
			return EnumResult.Ok;
		} catch (Throwable e) {
			logger.error("数据交互异常:",e);
			// A ConnectException means no connection was made, so it is Fail; other failures such
			// as a read timeout may come after the request was sent, so they are UnKnown.
			if (e instanceof ConnectException) {
				errMessage = "无法连接["+this.httpUrl+"]";
				return EnumResult.Fail;
			} else {
				errMessage = e.getMessage();
				return EnumResult.UnKnown;
			}
		}finally {
			close(httpclient,httpResponse);
		}
	}
	
	/**
	 * Each close is tried on its own and errors are ignored, so a failing response close does not
	 * skip the client close.
	 */
	private void close(CloseableHttpClient httpclient,CloseableHttpResponse httpResponse) {
		try{
			if(httpResponse!=null)
				httpResponse.close();
		}catch(Throwable e) {}
		try{
			if(httpclient!=null)
				httpclient.close();
		}catch(Throwable e) {}
	}
}
