/* Stand-in for the platform's parameter types; the code only uses STRING. */
package com.icbc.ctp.core.impl;

public enum ParameterType {
	STRING
}
