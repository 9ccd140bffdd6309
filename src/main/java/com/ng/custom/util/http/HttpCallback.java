/*
 * If null is passed to HttpRequest.send, the call is skipped entirely.
 */
package com.ng.custom.util.http;

/** Receives the response of a request, once, on the main thread. */
public interface HttpCallback {

	void onResponse(HttpResponse2 response);
}
