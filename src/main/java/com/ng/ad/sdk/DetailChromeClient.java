/*
 * Handles page callbacks for AdShowDetail's WebView. It keeps the activity so it can reach that
 * activity's progress bar, and both page builders install the same instance.
 */
package com.ng.ad.sdk;

import android.os.Message;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * Chrome client of the detail page: blocks new windows and alerts, hides the progress bar when loaded.
 */
class DetailChromeClient extends WebChromeClient {
    final AdShowDetail detailActivity;

    DetailChromeClient(AdShowDetail activity) {
        super();
        detailActivity = activity;
    }

    /*
     * (non-Javadoc)
     * @see android.webkit.WebChromeClient#onCreateWindow(WebView, boolean, boolean, Message)
     */
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // Reports the new-window request as handled without creating a window or sending
        // resultMsg.
        return true;
    }

    /*
     * (non-Javadoc)
     * @see android.webkit.WebChromeClient#onJsAlert(WebView, String, String, JsResult)
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // Confirms the alert at once without showing a dialog, so the page script continues as if
        // OK was pressed.
        result.confirm();
        return true;
    }

    /*
     * (non-Javadoc)
     * @see android.webkit.WebChromeClient#onProgressChanged(WebView, int)
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {

        // Hides the spinner rather than removing it; nothing here makes it visible again for later
        // loads in the same view.
        if ((newProgress >= 100) && (detailActivity.iProgressBar != null)) {
            detailActivity.iProgressBar.setVisibility(ProgressBar.INVISIBLE);
        }
    }

}
