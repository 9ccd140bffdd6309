/*
 * Coerces loosely typed values from json-simple. parseObject and toArray accept raw JSON text,
 * which goes through parseText, as well as parsed trees and plain collections. The getters accept
 * numbers, numeric text and boolean words, and otherwise return the default.
 */
package com.ng.custom.util;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import java.util.List;
import java.util.Map;

/** Reads values out of json-simple trees. Nothing here throws: a missing or wrong value gives the default. */
public class JsonUtils {

	/** A JSON object from JSON text, a JSONObject or a Map; null for anything else. */
	@SuppressWarnings("unchecked")
	public static JSONObject parseObject(Object value) {
		// Text that parses to something other than an object, such as "[1]", ends up as null.
		Object json = value instanceof String ? parseText((String) value) : value;
		if (json instanceof JSONObject) {
			return (JSONObject) json;
		}
		if (json instanceof Map) {
			// A plain Map is copied into the new JSONObject, so later changes to either are not
			// seen by the other.
			return new JSONObject((Map) json);
		}
		return null;
	}

	/** A JSON array from JSON text, a JSONArray or a List; null for anything else. */
	@SuppressWarnings("unchecked")
	public static JSONArray toArray(Object value) {
		Object json = value instanceof String ? parseText((String) value) : value;
		if (json instanceof JSONArray) {
			return (JSONArray) json;
		}
		if (json instanceof List) {
			JSONArray array = new JSONArray();
			// The list's elements are copied into a fresh JSONArray.
			array.addAll((List) json);
			return array;
		}
		return null;
	}

	private static Object parseText(String text) {
		// Blank text never reaches the parser; both blank and unparsable text give null.
		if (text == null || text.trim().isEmpty()) {
			return null;
		}
		try {
			return JSONValue.parseWithException(text);
		} catch (Exception e) {
			return null;
		}
	}

	public static String getString(Object value) {
		return getString(value, null);
	}

	/** The value as text; a nested object or array comes back as its JSON text. */
	public static String getString(Object value, String defaultValue) {
		return value == null ? defaultValue : value.toString();
	}

	/** A Boolean, or the text "true"/"false". */
	public static boolean getBoolean(Object value, boolean defaultValue) {
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value instanceof String) {
			String text = ((String) value).trim();
			// Only true and false, in any case and with surrounding spaces, are recognized; "1" or
			// "yes" give the default.
			if ("true".equalsIgnoreCase(text) || "false".equalsIgnoreCase(text)) {
				return Boolean.parseBoolean(text);
			}
		}
		return defaultValue;
	}

	public static int getInt(Object value) {
		return getInt(value, 0);
	}

	/** A number (json-simple gives Long and Double), or numeric text. */
	public static int getInt(Object value, int defaultValue) {
		if (value instanceof Number) {
			// A Double 3.9 gives 3; a Long outside int range keeps only its low 32 bits.
			return ((Number) value).intValue();
		}
		if (value instanceof String) {
			try {
				// Parsing as a double accepts "2.5" (giving 2) and "1e3" (giving 1000). The cast
				// clamps out-of-range values to the int limits.
				return (int) Double.parseDouble(((String) value).trim());
			} catch (NumberFormatException e) {
				return defaultValue;
			}
		}
		return defaultValue;
	}

	/**
	 * Same coercion as getInt, but with a fixed default of 0 and no truncation.
	 */
	public static float toFloat(Object value) {
		if (value instanceof Number) {
			return ((Number) value).floatValue();
		}
		if (value instanceof String) {
			try {
				return Float.parseFloat(((String) value).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		return 0;
	}
}
