/* Stand-in for the platform's message wrapper: turns the context into the reply message. */
package com.icbc.cospn.runtime.spi;

import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.impl.AbstractComponent;
import com.icbc.ctp.jdbc.JDBCTemplate;

public abstract class MessageWrapper extends AbstractComponent {
	public abstract String wrap(IContext context, JDBCTemplate template) throws Exception;

	public abstract String wrap(IContext context, String resultCode, String resultDesc, JDBCTemplate template)
			throws Exception;
}
