/* Stand-in for the platform's message formatter plug-in: formats the context, reporting an error code and message. */
package com.icbc.cospn.runtime.spi;

import com.icbc.ctp.channel.ChannelContext;
import com.icbc.ctp.jdbc.JDBCTemplate;

import java.util.Properties;

public interface MessageFormatter {
	void setProperties(Properties properties);

	void format(ChannelContext context, JDBCTemplate template) throws Exception;

	String getErrCode();

	String getErrMsg();
}
