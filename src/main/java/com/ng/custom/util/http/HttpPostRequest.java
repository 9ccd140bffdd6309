/*
 * Fixes the method to POST, the only method for which HttpRequest writes a request body.
 */
package com.ng.custom.util.http;

import android.content.Context;

/** A POST: the params go into a form-urlencoded body. */
public class HttpPostRequest extends HttpRequest {

	public HttpPostRequest(Context context) {
		super(context, "POST");
	}
}
