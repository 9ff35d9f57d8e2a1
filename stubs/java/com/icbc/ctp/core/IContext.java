/* Stand-in for the platform's context: values addressed by "xml:A/B/C" paths, and a side map for other keys. */
package com.icbc.ctp.core;

import com.icbc.ctp.core.exception.ContextEvaluateException;

public interface IContext {
	Object getValueAt(String expression) throws ContextEvaluateException;

	void setValueAt(String expression, Object value) throws ContextEvaluateException;

	Object get(String key);

	void put(String key, Object value);
}
