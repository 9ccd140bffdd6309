/*
 * Routes page links for AdShowDetail. http and https links stay in the WebView, and every other
 * scheme goes to AdUrlHandler. The activity's progress bar is shown while a page loads.
 */
package com.ng.ad.sdk;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ng.ad.utils.AdUrlHandler;

/**
 * 详情页的WebViewClient：http(s)链接在页内打开，其它链接（mcpa://等）交给AdUrlHandler；加载时显示进度圈。
 */
class AdWebViewClient extends WebViewClient {
	final AdShowDetail detailActivity;

	AdWebViewClient(AdShowDetail activity) {
		detailActivity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("http://") || url.startsWith("https://")) {
			// Returning false lets the WebView load the URL itself.
			return false;
		}
		new AdUrlHandler(view.getContext(), null).handleUrl(url);
		// Returning true tells the WebView the URL is handled, so it loads nothing.
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// Skipped when the activity has no progress bar.
		if (detailActivity.iProgressBar != null) {
			detailActivity.iProgressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		if (detailActivity.iProgressBar != null) {
			// INVISIBLE keeps the bar's space in the layout, unlike GONE.
			detailActivity.iProgressBar.setVisibility(View.INVISIBLE);
		}
	}
}
