/* Stand-in for the platform's component base: the properties a flow gives a step or a wrapper, and its parent. */
package com.icbc.ctp.core.impl;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractComponent {
	private final Map<String, String> properties = new HashMap<String, String>();
	private Object parent;

	public String getProperty(String name) {
		return properties.get(name);
	}

	public void setProperty(String name, String value) {
		properties.put(name, value);
	}

	public Object getParent() {
		return parent;
	}

	public void setParent(Object parent) {
		this.parent = parent;
	}
}
