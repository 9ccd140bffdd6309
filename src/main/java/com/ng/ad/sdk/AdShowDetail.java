/*
 * Shows an ad detail screen for another Activity: setProxy hands over the host activity and its
 * intent, and onCreate, which must run after it, makes sure the shared TtggConfig is initialised
 * from AppDataStore. It then reads the trigger type from the intent to pick a path. Types 1 and 2
 * build a white layout on the host with a JavaScript-enabled WebView and a centred spinner, then
 * load the intent's data URL. Type 3 passes that URL to AdUrlHandler and closes the host, and any
 * other type just closes it. The back key, saved state and restored state all work on the one
 * WebView field.
 */
package com.ng.ad.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ng.ad.proxy.ActivityProxy;
import com.ng.ad.utils.AdUrlHandler;
import com.ng.ad.utils.AppDataStore;
import com.ng.ad.utils.TtggConfig;
import com.ng.ad.utils.TtggIntents;

/**
 * AdShowDetail is used to show a web detail page.
 */
public class AdShowDetail extends Activity implements ActivityProxy {
    static final String TAG = "Ttgg";

    private static final int IDC_PROGRESS = 5000;

    public static final int TASK_SHOWOFFERS = 0;

    public static final int TASK_SHOWOTHERS = 1;
    private WebViewHolder androidCallBack;
    private String extraUrl;
    /**
     * Launch intent handed over by setProxy; onCreate reads the trigger type from it, and the
     * chosen path reads the page URL from it.
     */
    private Intent intent;

    ProgressBar iProgressBar = null;

    /**
     * Host Activity that every path in onCreate builds on or finishes; it stays null until
     * setProxy runs, so setProxy must come first.
     */
    private Activity proxyActivity;

    /**
     * Trigger type read in onCreate: 1 shows a web page, 2 the app list page, 3 hands the URL off,
     * and anything else closes the host.
     */
    private int triggerType;
    /**
     * Created only by gotoWebView or gotoShowAppListView; it stays null on the other two paths.
     */
    private WebView webView;

    private WebViewClient webViewClient;

    private WebChromeClient webChromeClient;

    /**
     * Both clients are built once here and given to whichever WebView onCreate creates, so they
     * exist before any page loads.
     */
    public AdShowDetail() {
        webViewClient = new AdWebViewClient(this);
        webChromeClient = new DetailChromeClient(this);
    }


    /**
     * Shows no view: it passes the intent's data URL to AdUrlHandler, built on the host with a
     * null second argument, then closes the host whether or not a URL was present.
     */
    private void gotoNotificationView(Intent newIntent) {
        extraUrl = newIntent.getDataString();
        if (extraUrl != null) {
            AdUrlHandler adUrlHandler = new AdUrlHandler(this.proxyActivity, null);
            adUrlHandler.handleUrl(extraUrl);
        }
        this.proxyActivity.finish();
    }

    /**
     * Builds the same screen as gotoWebView, except that the default text encoding keeps the
     * WebView default instead of gb2312.
     */
    private void gotoShowAppListView(Intent newIntent) {
        RelativeLayout relativeLayout = new RelativeLayout(this.proxyActivity);
        relativeLayout.setBackgroundColor(0xffffffff);

        webView = new WebView(this.proxyActivity);
        LinearLayout.LayoutParams LayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);

        webView.setLayoutParams(LayoutParams);

        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);

        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportMultipleWindows(true);// for support open in new
        // window

        webView.setWebChromeClient(this.webChromeClient);

        webView.setWebViewClient(this.webViewClient);

        relativeLayout.addView(webView);

        iProgressBar = new ProgressBar(this.proxyActivity, null, android.R.attr.progressBarStyleLarge);
        iProgressBar.setId(IDC_PROGRESS); // use to identify this view
        iProgressBar.setMax(100);
        iProgressBar.setProgress(0);
        iProgressBar.setSecondaryProgress(0);

        // The black MULTIPLY filter tints the spinner's animated drawable.
        iProgressBar.getIndeterminateDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        // Added after the WebView, so the centred spinner is drawn on top of the page.
        relativeLayout.addView(iProgressBar, params); // add progress bar

        if (this.proxyActivity != null && this.proxyActivity instanceof Activity) {
            ((Activity) this.proxyActivity).setContentView(relativeLayout);

        }

        // The page URL is the intent's data string; loadUrl comes last so the view, clients and
        // bridge are all in place before the page starts.
        extraUrl = newIntent.getDataString();
        // webviewholder
        androidCallBack = new WebViewHolder(webView);
        // Below API 17 a page may call every public method of a bridge object, getClass() too, and
        // through it any Java class; the holder offers the page no method, so it is added from 17 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJavascriptInterface(androidCallBack, "androidCallBack");
        }
        webView.loadUrl(extraUrl);

    }

    /**
     * Trigger type 1 screen: a full-size WebView with JavaScript and multiple windows on, the
     * shared clients, and a centred spinner, set as the host's content before the URL loads.
     */
    private void gotoWebView(Intent newIntent) {
        RelativeLayout relativeLayout = new RelativeLayout(this.proxyActivity);
        relativeLayout.setBackgroundColor(0xffffffff);
        // add web view
        webView = new WebView(this.proxyActivity);
        LinearLayout.LayoutParams LayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);

        webView.setLayoutParams(LayoutParams);
        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportMultipleWindows(true);
        // Applies to pages that do not declare their own charset; it is the one setting that
        // differs from gotoShowAppListView.
        webSettings.setDefaultTextEncodingName("gb2312");
        webView.setWebChromeClient(this.webChromeClient);

        webView.setWebViewClient(this.webViewClient);
        relativeLayout.addView(webView);

        iProgressBar = new ProgressBar(this.proxyActivity, null, android.R.attr.progressBarStyleLarge);
        iProgressBar.setId(IDC_PROGRESS); // use to identify this view
        iProgressBar.setMax(100);
        iProgressBar.setProgress(0);
        iProgressBar.setSecondaryProgress(0);

        iProgressBar.getIndeterminateDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        relativeLayout.addView(iProgressBar, params); // add progress bar

        if (this.proxyActivity != null && this.proxyActivity instanceof Activity) {
            ((Activity) this.proxyActivity).setContentView(relativeLayout);
        }

        extraUrl = newIntent.getDataString();
        // 留接口 webviewholder
        androidCallBack = new WebViewHolder(webView);
        // Below API 17 a page may call every public method of a bridge object, getClass() too, and
        // through it any Java class; the holder offers the page no method, so it is added from 17 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJavascriptInterface(androidCallBack, "androidCallBack");
        }
        webView.loadUrl(extraUrl);

    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int,
     * android.content.Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent newIntent) {

    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The config is shared, and it is filled from the stored product id, secret and test-mode
        // flag only while it has no app context, so a later screen does not initialise it again.
        TtggConfig config = TtggConfig.getInstance();
        if (config.getAppContext() == null) {

            String productId = AppDataStore.getAppProdId(this.proxyActivity);
            String passwd = AppDataStore.getAppSecret(this.proxyActivity);
            Boolean testmode = AppDataStore.isAppTestMode(this.proxyActivity);
            config.init(this.proxyActivity, productId, passwd, testmode);
        }

        // TtggIntents takes the type from the intent that setProxy stored.
        this.triggerType = TtggIntents.getTriggerType(intent);

        // trigger type selects which page is shown
        switch (triggerType) {
            // For example, type 2 runs gotoShowAppListView, which loads the data URL with the
            // default encoding, while type 0 or 4 falls to default and closes the host without
            // showing anything.
            case 1:
                this.gotoWebView(this.intent);
                break;
            case 2:
                this.gotoShowAppListView(this.intent);
                break;
            case 3:
                this.gotoNotificationView(intent);
                break;
            default:
                this.proxyActivity.finish();
                break;
        }

    }

    @Override
    public void onDestroy() {

    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bConsumed = false;
        // Back steps through the WebView's history; when there is nothing to go back to, false
        // leaves the key to the host.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            bConsumed = true;
        }

        return bConsumed;
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onRestoreInstanceState(Bundle state) {
        // Loads the URL saved by onSaveInstanceState into the WebView built in onCreate, so the
        // last page visited returns instead of the intent's first URL.
        String url = state.getString("url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        // Only the current URL is kept, under key "url"; back history is not saved.
        if (webView.getUrl() != null) {
            state.putString("url", webView.getUrl());
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
    }

    @Override
    public void setProxy(Activity activityProxy, Intent intent) {
        // Must be called before onCreate, which reads both values.
        this.proxyActivity = activityProxy;
        this.intent = intent;
    }
}
