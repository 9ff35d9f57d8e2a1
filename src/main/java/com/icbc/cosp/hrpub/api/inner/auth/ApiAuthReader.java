/*
 * Returns a process-wide cached ApiAuthConfig. It finds the auth file through the api.auth.file
 * property read by ApiInvokerProperites. The file is parsed again only when its absolute path or
 * last-modified time differs from the cached instance. Each successful parse also publishes the
 * SDK folder as the sdk.config.folder.path system property.
 */
package com.icbc.cosp.hrpub.api.inner.auth;

import com.icbc.cosp.hrpub.util.trx.Component.Log1;

import java.io.File;
import java.util.Properties;

/**
 * 从系统配置文件WEB-INF/ApiInvoker.properties中读取api.auth.file属性的配置,
 * 并读取该配置的文件中的授权配置;
 * 如果文件最后一次修改时间没有变化，那么从内存中取数据
 */
public class ApiAuthReader {
	private static final String PRO_AUTH_FILE = "api.auth.file";	//授权配置文件路径的属性名			
	private static ApiAuthConfig apiAuthConfig = null;// 本地缓存数据，避免多次读取文件
	/**
	 * 	返回全局授权配置,该配置决定当前系统可调用的appCode,以及可调用的交易模板xml文件清单
	 * @param logger1 日志对象
	 */
	public static ApiAuthConfig getGlobalAuthConfig(Log1 logger1) throws Exception{		
		Log1 logger = logger1.copy(ApiAuthReader.class);
		//获取ApiInvoker.properties中读取api.auth.file属性的配置
		Properties properties = ApiInvokerProperites.getProperites(logger);
		String authFilePath = properties.getProperty(PRO_AUTH_FILE);
		if (authFilePath==null||authFilePath.trim().length()==0){
			throw new Exception(ApiInvokerProperites.filepath+"中未配置api.auth.file属性");
		}	
	
		File file = new File(authFilePath);
		if (!file.exists() || !file.isFile()){
			throw new Exception("文件["+authFilePath+"]不存在");
		}
		// Reparse when nothing is cached, when the property now names a different file, or when
		// the file's timestamp changed; otherwise the cached config is returned unchanged.
		if (ApiAuthReader.apiAuthConfig==null ||
				!file.getAbsolutePath().equals(ApiAuthReader.apiAuthConfig.getAbsolutePath()) ||
				file.lastModified()!=ApiAuthReader.apiAuthConfig.getFileLastModifyTime()){
			logger.debug("解析["+authFilePath+"]授权文件数据.....");
			ApiAuthReader.pri_readFromFile(file);
		}else{
			logger.debug("从缓存中获取["+authFilePath+"]授权信息,修改时间["+ApiAuthReader.apiAuthConfig.getFileLastModifyTime()+"]");
		}
		return apiAuthConfig;
	}
	
	
	/**
	 * Repeats the staleness check under the class lock, so callers that all found the cache stale
	 * at once parse the file only once.
	 */
	private static synchronized void pri_readFromFile(File file) throws Exception{
		if (apiAuthConfig!=null &&
			file.getAbsolutePath().equals(ApiAuthReader.apiAuthConfig.getAbsolutePath()) &&
			file.lastModified()==ApiAuthReader.apiAuthConfig.getFileLastModifyTime()){
			return;
		}
		ApiAuthConfig p = new ApiAuthConfig(file);
		//设置sdk配置路径
		System.setProperty( "sdk.config.folder.path", p.getApiConfigPath());
		apiAuthConfig = p;	
	}
}
