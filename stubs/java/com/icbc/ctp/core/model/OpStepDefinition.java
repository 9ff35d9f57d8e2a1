/* Stand-in for the platform's step definition: the step id from the flow. */
package com.icbc.ctp.core.model;

public class OpStepDefinition {
	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
