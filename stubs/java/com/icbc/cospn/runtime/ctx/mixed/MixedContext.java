/* Stand-in for the platform's mixed context: a context that can remove a node. */
package com.icbc.cospn.runtime.ctx.mixed;

import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.exception.ContextEvaluateException;

public interface MixedContext extends IContext {
	void rmValueAt(String expression) throws ContextEvaluateException;
}
