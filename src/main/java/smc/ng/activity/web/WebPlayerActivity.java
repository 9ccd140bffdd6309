/*
 * Shows a web page in a WebView under a top bar with back, refresh and close controls, laid out
 * from the screen width the same way as BrowserActivity. onCreate sizes the bar and enables
 * JavaScript and zoom. It installs clients that update the title view and progress bar, then loads
 * the "web_url" intent extra. Unlike BrowserActivity, it registers no script bridge and keeps the
 * default user agent. It also reloads the page every time the activity pauses.
 */
package smc.ng.activity.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import smc.ng.data.ApiHelper;
import smc.ng.fristvideo.a.R;

@SuppressLint("SetJavaScriptEnabled")
public class WebPlayerActivity extends Activity {
    private TextView    titleView;
    private ProgressBar progressBar;
    private WebView webView;
    /**
     * Dispatches the bar buttons by id: back walks page history and finishes only when none is
     * left, close always finishes, and refresh reloads the current page.
     */
    private OnClickListener clickListener = new OnClickListener(){

        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.btn_back:
                    if (webView.canGoBack())
                        webView.goBack();
                    else
                        finish();
                    break;
                case R.id.btn_close:
                    finish();
                    break;
                case R.id.btn_refresh:
                    webView.reload();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_player);

        // For w = 1080: bw = 150 for bar height and back width, padding = 60, refresh width = 1080
        // / 22 + 60 = 49 + 60 = 109, and title width = 475.
        int w                = ApiHelper.getScreenWidth(this);
        int bw               = (int)((double)w / (double)7.2);
        int padding          = (int)((double)bw / (double)2.5);
        View top             = findViewById(R.id.top);
        top.getLayoutParams().height = bw;
        View backView        = top.findViewById(R.id.btn_back);
        backView.setOnClickListener(clickListener);
        backView.setPadding(padding, 0, padding, 0);
        backView.getLayoutParams().width = bw;
        View refreshView     = top.findViewById(R.id.btn_refresh);
        refreshView.setOnClickListener(clickListener);
        refreshView.getLayoutParams().width = w / 22 + padding;
        refreshView.setPadding(0, 0, padding, 0);
        TextView close     = (TextView)top.findViewById(R.id.btn_close);
        close.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
        close.setText("关闭");
        close.setOnClickListener(clickListener);
        titleView                   = (TextView)top.findViewById(R.id.title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.titleTextSize);
        titleView.getLayoutParams().width = (int)((double)w * 0.44);

        progressBar = (ProgressBar)findViewById(R.id.progress_bar);

        webView = (WebView)findViewById(R.id.web_view);
        WebSettings webSetting = webView.getSettings();
        // Zoom support together with built-in controls lets the user zoom the page.
        webSetting.setJavaScriptEnabled(true);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        // Titles are read back from the WebView itself, so the bar shows its current title on each
        // title event and again when loading finishes.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title)
            {
                titleView.setText(view.getTitle());
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                // Hidden as INVISIBLE at 100 so the layout keeps its space, and shown again for
                // any lower value.
                if (newProgress == 100)
                    progressBar.setVisibility(View.INVISIBLE);
                else {
                    if (progressBar.getVisibility() != View.VISIBLE)
                        progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads each link in this WebView and returns true, so navigation stays inside the
                // activity.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                titleView.setText(view.getTitle());
            }
        });

        webView.loadUrl(getIntent().getStringExtra("web_url"));
    }

    @Override
    protected void onPause()
    {
        // The page restarts loading each time the activity leaves the foreground, before the base
        // pause runs. Its script state and anything it was playing therefore start over.
        webView.reload();
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back goes to the previous page when there is one and is consumed; otherwise the key
        // falls through to the default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode && webView.canGoBack())
        {
            webView.goBack();
            handled = true;
        } else
            handled = super.onKeyDown(keyCode, event);

        return handled;
    }
}
