/*
 * Plain stand-in for the analytics event builder: it gathers an event's fields into a map.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
	private final Map<String, String> fields = new HashMap<String, String>();

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		MapBuilder b = new MapBuilder();
		b.fields.put("category", category);
		b.fields.put("action", action);
		b.fields.put("label", label);
		if (value != null) b.fields.put("value", value.toString());
		return b;
	}

	public Map<String, String> build() {
		return fields;
	}
}
