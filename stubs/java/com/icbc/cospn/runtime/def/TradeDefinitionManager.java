/* Stand-in for the platform's trade definitions: trade.<appCode>.<trxCode>.formatter in the settings. */
package com.icbc.cospn.runtime.def;

import standin.Settings;

public final class TradeDefinitionManager {
	private static final TradeDefinitionManager INSTANCE = new TradeDefinitionManager();

	private TradeDefinitionManager() {
	}

	public static TradeDefinitionManager getInstance() {
		return INSTANCE;
	}

	/** The definition of the app's trade, or null when none is configured. */
	public TradeDefinition getTradeDefinition(String appCode, String trxCode) {
		String formatter = Settings.get("trade." + appCode + "." + trxCode + ".formatter");
		return formatter == null ? null : new TradeDefinition(formatter);
	}
}
