/*
 * Stand-in for the platform's flow step. The flow engine fills the input and output maps and
 * calls doExecute. An input src in single quotes is a string literal, a bare number or
 * true/false is that literal, and any other src is a context path.
 */
package com.icbc.ctp.core.impl;

import com.icbc.cte.base.TranFailException;
import com.icbc.ctp.core.IContext;
import com.icbc.ctp.core.exception.ContextEvaluateException;
import com.icbc.ctp.core.model.OpStepDefinition;

import java.util.HashMap;
import java.util.Map;

public abstract class OperationStep extends AbstractComponent {
	private Map<String, InputParameter> inputMap = new HashMap<String, InputParameter>();
	private Map<String, OutputParameter> outputMap = new HashMap<String, OutputParameter>();
	private final OpStepDefinition definition = new OpStepDefinition();

	protected abstract int execute(IContext context) throws TranFailException;

	public int doExecute(IContext context) throws TranFailException {
		return execute(context);
	}

	public OpStepDefinition getDefinition() {
		return definition;
	}

	public void setInputMap(Map<String, InputParameter> inputMap) {
		this.inputMap = inputMap;
	}

	public void setOutputMap(Map<String, OutputParameter> outputMap) {
		this.outputMap = outputMap;
	}

	public Object getInputValue(IContext context, String name) throws ContextEvaluateException {
		InputParameter parameter = inputMap.get(name);
		if (parameter == null || parameter.getSrc() == null)
			return null;
		String src = parameter.getSrc().trim();
		if (src.length() >= 2 && src.startsWith("'") && src.endsWith("'"))
			return src.substring(1, src.length() - 1);
		if (src.equals("true") || src.equals("false") || src.matches("-?\\d+(\\.\\d+)?"))
			return src;
		return context.getValueAt(src);
	}

	/** Reports a failure through the step's errCode and errMsg outputs. */
	protected void errorProcess(TranFailException e, IContext context) throws TranFailException {
		setOutputValue(context, "errCode", e.getErrorCode() == null ? "-1" : e.getErrorCode());
		setOutputValue(context, "errMsg", e.getMessage());
	}

	public void setOutputValue(IContext context, String name, Object value) throws ContextEvaluateException {
		OutputParameter parameter = outputMap.get(name);
		if (parameter != null && parameter.getTarget() != null)
			context.setValueAt(parameter.getTarget(), value);
	}
}
