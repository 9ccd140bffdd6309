/*
 * Fixes the method to GET; URL building, caching and the callback come from HttpRequest.
 */
package com.ng.custom.util.http;

import android.content.Context;

/** A GET: the params go into the URL's query. */
public class HttpGetRequest extends HttpRequest {

	public HttpGetRequest(Context context) {
		super(context, "GET");
	}
}
