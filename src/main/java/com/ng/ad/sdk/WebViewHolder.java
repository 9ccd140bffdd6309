/*
 * Holds a WebView together with the context it was created in, which is read once at construction.
 */
package com.ng.ad.sdk;

import android.content.Context;
import android.webkit.WebView;

public  class WebViewHolder {
	private WebView webView;
	private Context context;
	public WebViewHolder(WebView arg){
		webView = arg;
		context = arg.getContext();
	}
}
