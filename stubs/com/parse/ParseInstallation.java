package com.parse;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Parse's installation record, a push service that can't be had here: the current
 * installation holds an installation id made once and kept for the process.
 */
public class ParseInstallation {
	private static ParseInstallation current;
	private final Map<String, Object> values = new HashMap<String, Object>();

	public static synchronized ParseInstallation getCurrentInstallation() {
		if (current == null) {
			current = new ParseInstallation();
			current.values.put("installationId", UUID.randomUUID().toString());
		}
		return current;
	}

	public Object get(String key) {
		return values.get(key);
	}
}
