/* Stand-in for the platform's trade definition: the message formatter configured for an app's trade. */
package com.icbc.cospn.runtime.def;

public class TradeDefinition {
	private final String messageFormatter;

	public TradeDefinition(String messageFormatter) {
		this.messageFormatter = messageFormatter;
	}

	public String getMessageFormatter() {
		return messageFormatter;
	}
}
