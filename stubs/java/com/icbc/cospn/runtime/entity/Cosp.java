/* Stand-in for the platform's trade entity, which the flow engine puts in the context under "_cosp". */
package com.icbc.cospn.runtime.entity;

public class Cosp {
	private String appCode;
	private final String trxCode;

	public Cosp(String appCode, String trxCode) {
		this.appCode = appCode;
		this.trxCode = trxCode;
	}

	public String getAppCode() {
		return appCode;
	}

	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}

	public String getTrxCode() {
		return trxCode;
	}
}
