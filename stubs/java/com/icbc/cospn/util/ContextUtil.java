/* Stand-in for the platform's ContextUtil: context reads and writes by path, and plug-in configurations. */
package com.icbc.cospn.util;

import com.icbc.cospn.runtime.entity.Cosp;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.exception.ContextEvaluateException;

import java.util.Properties;

public final class ContextUtil {
	private ContextUtil() {
	}

	public static Object getValueAt(IContext context, String path) throws ContextEvaluateException {
		return context.getValueAt(path);
	}

	public static void setValueAt(IContext context, String path, Object value) throws ContextEvaluateException {
		context.setValueAt(path, value);
	}

	/** The class of a plug-in configuration "class?name=value&name=value". */
	public static String getParamClass(String config) {
		int query = config.indexOf('?');
		return query < 0 ? config.trim() : config.substring(0, query).trim();
	}

	/** The name=value pairs of a plug-in configuration, with the trade's appCode and trxCode. */
	public static Properties getParamProps(String config, Cosp cosp) {
		Properties properties = new Properties();
		int query = config.indexOf('?');
		if (query >= 0)
			for (String pair : config.substring(query + 1).split("&"))
				if (pair.indexOf('=') > 0)
					properties.setProperty(pair.substring(0, pair.indexOf('=')).trim(),
							pair.substring(pair.indexOf('=') + 1).trim());
		if (cosp != null) {
			properties.setProperty("appCode", cosp.getAppCode());
			properties.setProperty("trxCode", cosp.getTrxCode());
		}
		return properties;
	}
}
