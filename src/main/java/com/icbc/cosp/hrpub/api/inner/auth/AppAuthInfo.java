/*
 * Holds one calling app's authorization entry, parsed from an app element. It stores the app's
 * code, an optional app_id and tradeConfigPath, and the set of trade file names it may use. When
 * an app's own value is empty, the value from the parent ApiAuthConfig is used instead.
 */
package com.icbc.cosp.hrpub.api.inner.auth;

import com.icbc.cosp.hrpub.util.file.xmlReader.IXmlNode;

import java.util.HashMap;

/**
 * 代表一个调用该api服务的app系统
 */
public final class AppAuthInfo {
	
	//所属的父层
	private final ApiAuthConfig parent;
	
	//code属性
	private final String appCode;	
	protected String getAppCode(){
		return this.appCode;
	}
	
	//本app系统的APPID
	private final String app_id;
	public String getApp_ID(){
		// Values are trimmed in the constructor, so an app_id made only of spaces also falls back
		// to the system-wide app_id.
		if (this.app_id.length()>0){
			return this.app_id;
		}else{
			return parent.getApp_id();
		}
	}
	
	//交易模板文件路径
	private final String tradeConfigPath;
	public String getTradeConfigPath(){
		if (this.tradeConfigPath.length()>0){
			return this.tradeConfigPath;
		}else{
			return parent.getTradeConfigPath();
		}
	}
		
	//该系统可以使用的xml文件内容  key=xmlFileName
	private final HashMap<String ,String >tradeFileMaps = new HashMap<>();	
	public boolean checkFileUsePrivileges(String xmlFileName){
		// Exact, case-sensitive lookup against the trimmed names stored by the constructor.
		if(this.tradeFileMaps.get(xmlFileName)!=null){
			return true;
		}else{
			return false;
		}
	}
	
	protected AppAuthInfo(ApiAuthConfig parent,IXmlNode x) throws Exception{
		this.parent = parent;
		this.appCode = x.getAttrValueNotNil("", "code").trim();
		this.app_id = x.getValueByDefaultEmpty("app_id").trim();
		this.tradeConfigPath = x.getValueByDefaultEmpty("tradeConfigPath").trim();
		IXmlNode x_file = x.getSonHandler("tradeFileList/file");
		while(x_file!=null){
			String valueString = x_file.getValue("");
			// Blank file entries are skipped, and repeated names collapse into a single key.
			if (valueString != null && valueString.trim().length()>0){
				valueString = valueString.trim();
				this.tradeFileMaps.put(valueString, valueString);
			}
			x_file = x_file.getSameTagBrotherNext();
		}
	
	}
	
}
