/*
 * Stand-in for the API SDK's request builder: each added key and value goes into the request
 * JSON, a dotted key "module.field" nesting the field under its module, and a list of maps
 * staying a JSON array.
 */
package com.icbc.apip.invoker;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.LinkedHashMap;
import java.util.Map;

public final class JsonBuilder {
	private final Map<String, Object> root = new LinkedHashMap<String, Object>();

	private JsonBuilder() {
	}

	public static JsonBuilder create() {
		return new JsonBuilder();
	}

	@SuppressWarnings("unchecked")
	public JsonBuilder add(String key, Object value) {
		String[] names = key.split("\\.");
		Map<String, Object> node = root;
		for (int i = 0; i < names.length - 1; i++)
			node = (Map<String, Object>) node.computeIfAbsent(names[i], k -> new LinkedHashMap<String, Object>());
		node.put(names[names.length - 1], value);
		return this;
	}

	public String build() throws JsonProcessingException {
		return new ObjectMapper().writeValueAsString(root);
	}
}
