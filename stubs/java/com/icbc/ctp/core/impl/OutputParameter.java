/* Stand-in for the platform's step output: a name, a type and the context target it is written to. */
package com.icbc.ctp.core.impl;

public class OutputParameter {
	private String name;
	private ParameterType type;
	private String target;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(ParameterType type) {
		this.type = type;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}
}
