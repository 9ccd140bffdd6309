/*
 * Fixes the method to DELETE; everything else comes from HttpRequest.
 */
package com.ng.custom.util.http;

import android.content.Context;

/** A DELETE: the params go into the URL's query. */
public class HttpDeleteRequest extends HttpRequest {

	public HttpDeleteRequest(Context context) {
		super(context, "DELETE");
	}
}
