/* Stand-in for the platform's ContextUtil: context reads and writes by path. */
package com.icbc.cospn.util;

import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.exception.ContextEvaluateException;

public final class ContextUtil {
	private ContextUtil() {
	}

	public static Object getValueAt(IContext context, String path) throws ContextEvaluateException {
		return context.getValueAt(path);
	}

	public static void setValueAt(IContext context, String path, Object value) throws ContextEvaluateException {
		context.setValueAt(path, value);
	}
}
