/*
 * Shows a web page inside an in-app WebView screen. Callers start it through startWithUrl or
 * startWithUrlAndTitle, which put the url and an optional title into intent extras. onCreate reads
 * the url, and initViews wires the back button, sets the title and starts loading the page.
 * initWebSettings then applies the settings, keeps navigation inside the view and drives the
 * progress bar from load progress.
 */
package com.lordavia.commonui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class LordaviaWebViewActivity extends CommonBaseActivity {
    public static final  String EXTRA_URL_KEY   = "EXTRA_URL";//Intent extra key: url
    public static final  String EXTRA_TITLE_KEY = "EXTRA_TITLE";//Intent extra key: title
    private WebView      webView;
    private ProgressBar progressBar;
    private String url;

    /**
     * Passes a null title, so the layout's own title text stays.
     */
    public static void startWithUrl(Context context, String url) {
        startWithUrlAndTitle(context, url, null);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context, such as the application context, start
     * this screen.
     */
    public static void startWithUrlAndTitle(Context context, String url, String title) {
        context.startActivity(new Intent(context, LordaviaWebViewActivity.class)
                .putExtra(EXTRA_URL_KEY, url)
                .putExtra(EXTRA_TITLE_KEY, title)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.activityCommonWebView);
        new WebChromeClient();
        // A missing extra gives null here, and that null is passed on to loadUrl in initViews.
        url = getIntent().getStringExtra(EXTRA_URL_KEY);

        initViews();
        initWebSettings();
    }

    /**
     * Turns on JavaScript and DOM storage and always loads from the network, skipping the cache.
     * It fits the page to the screen width through wide viewport plus overview mode, with zoom
     * off.
     */
    private void initWebSettings() {
        WebSettings webSettings = webView.getSettings();
        //支持js
        webSettings.setJavaScriptEnabled(true);
        //缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        //设置编码
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setLoadsImagesAutomatically(true);
        // Replaces the whole default user agent, so servers see only this fixed string.
        webSettings.setUserAgentString("electronic-music-pads-webview");

        // Each link the page navigates to is loaded in this same WebView, so browsing stays inside
        // this screen.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;//返回true表示不调用默认浏览器加载
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    progressBar.setVisibility(View.INVISIBLE);
                } else {
                    if (View.INVISIBLE == progressBar.getVisibility()) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    private void initViews() {
        progressBar = findViewById(AppResources.IdRes.progressBar);

        findViewById(AppResources.IdRes.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A null or empty title leaves the layout's default title text unchanged.
        String title = getIntent().getStringExtra(EXTRA_TITLE_KEY);
        if (!TextUtils.isEmpty(title)) {
            setTitleText(title);
        }

        webView = findViewById(AppResources.IdRes.webView);
        // The load starts here, and initWebSettings applies the settings and clients right after,
        // still inside onCreate.
        webView.loadUrl(url);
    }


}
