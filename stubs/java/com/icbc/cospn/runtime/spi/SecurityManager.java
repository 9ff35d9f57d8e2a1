/* Stand-in for the platform's message encryption plug-in, which a deployment names by class in the securityManager input. */
package com.icbc.cospn.runtime.spi;

import com.icbc.ctp.core.IContext;
import com.icbc.ctp.jdbc.JDBCTemplate;

import java.util.Properties;

public interface SecurityManager {
	void setProperties(Properties properties);

	String encode(String message, IContext context, String charset, JDBCTemplate template) throws Exception;

	String decode(String message, IContext context, String charset, JDBCTemplate template) throws Exception;

	String getErrCode();

	String getErrMsg();
}
