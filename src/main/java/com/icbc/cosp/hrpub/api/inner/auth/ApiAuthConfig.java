/*
 * Parses an authorization XML file into an immutable snapshot. The constructor records the file's
 * absolute path and last-modified time, then reads app_id, apiConfigPath and tradeConfigPath from
 * the config node. It checks that apiConfigPath is an existing folder holding
 * sdk-config.properties, then builds an AppAuthInfo for each app element, keyed by its code. Each
 * AppAuthInfo keeps a reference back to this object, so blank per-app values fall back to these
 * config-level ones. The stored path and time let a caller decide whether a cached instance still
 * matches the file on disk.
 */
package com.icbc.cosp.hrpub.api.inner.auth;

import com.icbc.cosp.hrpub.util.file.xmlReader.IXmlNode;
import com.icbc.cosp.hrpub.util.file.xmlReader.VXmlReader;

import java.io.File;
import java.nio.charset.Charset;
import java.util.HashMap;

/**
 * 授权配置文件内容
 */
public final class ApiAuthConfig {
	
	//授权配置文件信息
	private final long fileLastModifyTime;
	protected long getFileLastModifyTime(){
		return this.fileLastModifyTime;
	}
	private final String absolutePath;
	protected String getAbsolutePath(){
		return this.absolutePath;
	}
	
	
	//本系统自己APPID(如果每个app的APPID均为本APPID，那么在app节点下可以不配置)
	private final String app_id;
	protected String getApp_id(){
		return this.app_id;
	}
	
	//sdk配置文件路径   <apiConfigPath>
	private String apiConfigPath = "";
	protected String getApiConfigPath(){
		return this.apiConfigPath;
	}
	//交易模板文件路径
	private String tradeConfigPath = "";
	protected String getTradeConfigPath(){
		return this.tradeConfigPath;
	}
	
	//各个具体APP的配置信息
	private final HashMap<String,AppAuthInfo> appMaps = new HashMap<>();
	//----------------------------------------------------------------------------------
	public AppAuthInfo getAppAuthConfig(String appCode) throws Exception{
		// Returns null for an unknown appCode, so callers must check before use.
		if (this.appMaps.get(appCode)==null){
			return null;
		}else{
			return this.appMaps.get(appCode);
		}		
	}

	public ApiAuthConfig(File f) throws Exception{
		try{
			this.fileLastModifyTime = f.lastModified();
			this.absolutePath = f.getAbsolutePath();			
			IXmlNode x_root = VXmlReader.parse(f,Charset.forName("UTF-8"),false);
			IXmlNode x_config = null;
			x_config = x_root.getSonHandler("config");
			if (x_config == null) throw new Exception("未找到config根结点");
			// May be empty; AppAuthInfo.getApp_ID falls back to this value when an app has no
			// app_id of its own.
			this.app_id = x_config.getValueByDefaultEmpty("app_id").trim();
			
			this.apiConfigPath = x_config.getValue("apiConfigPath");
			if (this.apiConfigPath == null || this.apiConfigPath.trim().length()==0){
				throw new Exception("未配置apiConfigPath值");
			}
			this.apiConfigPath = this.apiConfigPath.trim();
			File file = new File(apiConfigPath);
			if (!file.exists() || !file.isDirectory()){
				throw new Exception(this.apiConfigPath+"文件夹不存在");
			}
			// Only the existence of sdk-config.properties is checked here, not its content.
			file = new File(this.apiConfigPath, "sdk-config.properties");
			if (!file.exists() || !file.isFile()){
				throw new Exception(file.getAbsolutePath()+"不存在");
			}
			
			this.tradeConfigPath = x_config.getValue("tradeConfigPath");
			if (this.tradeConfigPath == null || this.tradeConfigPath.trim().length()==0){
				throw new Exception("未配置tradeConfigPath值");
			}
			// Unlike apiConfigPath, this path is only required to be non-blank; whether it exists
			// is not checked.
			this.tradeConfigPath = this.tradeConfigPath.trim();
			
			IXmlNode x_app = x_config.getSonHandler("app");
			while(x_app!=null){
				AppAuthInfo appAuth = new AppAuthInfo(this,x_app);
				// If two app elements share a code, the later one replaces the earlier one in the
				// map.
				this.appMaps.put(appAuth.getAppCode(), appAuth);					
				x_app = x_app.getSameTagBrotherNext();	
			}			
		}catch(Exception e){
			// Every failure, including one thrown by AppAuthInfo, is rethrown with the file name
			// prefixed; only the message is kept, not the original exception as a cause.
			throw new Exception("解析["+f.getName()+"]失败,"+e.getMessage());
		}
	}
}
