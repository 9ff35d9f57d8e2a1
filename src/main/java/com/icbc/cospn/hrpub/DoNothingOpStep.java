/*
 * Reports success without doing any work, passing code "0000" and a fixed message to
 * XmlHrTool.Xml_SetMsg and returning its result.
 */
package com.icbc.cospn.hrpub;

import com.icbc.cte.base.TranFailException;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.impl.OperationStep;

/**
 * 啥都不干，正常返回
 */
public class DoNothingOpStep extends OperationStep {

	@Override
	protected int execute(IContext context) throws TranFailException {
		return XmlHrTool.Xml_SetMsg(context, "0000", "\u4ea4\u6613\u6210\u529f", 0);
	}
	
}
