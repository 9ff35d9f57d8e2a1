/*
 * Loads ${WEB_ROOT}/WEB-INF/ApiInvoker.properties, with the path resolved by FileUtil.toRealPath.
 * The Properties are cached together with the file's last-modified time and reloaded only when
 * that time changes.
 */
package com.icbc.cosp.hrpub.api.inner.auth;

import com.icbc.cosp.hrpub.util.trx.Component.Log1;
import com.icbc.cosp.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * 外联接口执行器系统配置类，从 ${WEB_ROOT}/WEB-INF/ApiInvoker.properties中读取配置项
 */
class ApiInvokerProperites {
	protected static final String filepath = "${WEB_ROOT}/WEB-INF/ApiInvoker.properties";
	/**
	 * -1 marks that nothing has been loaded yet.
	 */
	private static volatile long file_last_modity_time = -1;
	private static volatile Properties  prop = null;
	
	public static Properties getProperites(Log1 logger) throws Exception{
		
		String realFilePath = FileUtil.toRealPath(filepath);
		logger.debug(filepath +"-->" +realFilePath);
		File f = new File(realFilePath);
		if (!f.exists() || !f.isFile()){
			throw new Exception("文件["+filepath+"]不存在");
		}
		//文件一定未改变
		if (f.lastModified() == file_last_modity_time) {
			logger.debug("从缓存中获取["+filepath+"]数据,修改时间["+file_last_modity_time+"]");
			return prop;
		}		
		synchronized(ApiInvokerProperites.class) {
			//再次确认文件是否已改变
			if (file_last_modity_time == f.lastModified()) return prop;
			//重新读取，读完才替换缓存
			Properties loaded = new Properties();
			FileInputStream fis = null;
			try{
				fis = new FileInputStream(f);
				loaded.load(fis);
				
			}catch(Exception e){
				throw new Exception("读取["+filepath+"]失败," +e.getMessage());
			}finally{
				//关闭
				try{
					if (fis!=null) fis.close();	
				}catch(IOException e){}
			}
			// The cache is replaced only after a complete load; a failed load leaves prop and the
			// time unchanged, so the next call retries.
			prop = loaded;
			//一定要把时间写回
			file_last_modity_time = f.lastModified();
			
			return prop;
		}
	}
}
