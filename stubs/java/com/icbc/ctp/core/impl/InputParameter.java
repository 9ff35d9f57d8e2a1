/* Stand-in for the platform's step input: a name, a type and the src the value is read from. */
package com.icbc.ctp.core.impl;

public class InputParameter {
	private String name;
	private ParameterType type;
	private String src;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(ParameterType type) {
		this.type = type;
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}
}
