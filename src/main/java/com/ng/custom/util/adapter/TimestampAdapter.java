/*
 * Output is always a JSON number. A value read from date text therefore comes back out as
 * milliseconds, with its sub-second part zero.
 */
package com.ng.custom.util.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/** Gson adapter for timestamps: written as milliseconds, read from milliseconds or "yyyy-MM-dd HH:mm:ss". */
public class TimestampAdapter implements JsonSerializer<Timestamp>, JsonDeserializer<Timestamp> {

	@Override
	public JsonElement serialize(Timestamp src, Type typeOfSrc, JsonSerializationContext context) {
		return new JsonPrimitive(src.getTime());
	}

	@Override
	public Timestamp deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
		// Objects and arrays make getAsJsonPrimitive throw IllegalStateException rather than
		// JsonParseException.
		JsonPrimitive value = json.getAsJsonPrimitive();
		if (value.isNumber()) {
			return new Timestamp(value.getAsLong());
		}
		try {
			// The text is read in the default time zone, so the same text gives different
			// milliseconds in different zones. A new formatter per call avoids sharing
			// SimpleDateFormat between threads.
			return new Timestamp(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(value.getAsString()).getTime());
		} catch (ParseException e) {
			// Unparsable text surfaces as JsonParseException, Gson's failure type for bad input.
			throw new JsonParseException(e);
		}
	}
}
