/*
 * Holds one HTTP result, a status code and body text. getData and getBody return the same string,
 * and getJson parses it again on every call.
 */
package com.ng.custom.util.http;

import org.json.simple.JSONValue;

/** A response: the HTTP status and the body text (null when the request failed). */
public class HttpResponse2 {

	private int code;
	private String data;

	public HttpResponse2() {
	}

	HttpResponse2(int code, String data) {
		this.code = code;
		this.data = data;
	}

	/** The HTTP status; 0 when no answer came. */
	public int getCode() {
		return code;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getBody() {
		return data;
	}

	/** The body parsed as JSON (a JSONObject or JSONArray), or null. */
	public Object getJson() {
		try {
			// A null body and text that is not valid JSON both give null here.
			return data == null ? null : JSONValue.parseWithException(data);
		} catch (Exception e) {
			return null;
		}
	}
}
