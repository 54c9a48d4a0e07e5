/*
 * In-app browser opened with a URL and an optional title passed as intent extras. onCreate reads
 * the extras and binds the views, then configureWebView sets up JavaScript, storage, caching, the
 * page client with its JavaScript bridge, and the progress bar before loading the URL; an empty
 * URL finishes the screen at once. Links to a host other than the starting URL's host are handed
 * to an external viewer, while same-host links load here. The url field follows the current page
 * as loads start and finish, and subclasses can override the protected setup and hook methods.
 */
package com.jalsario.ai.activity.setting;

import app.feature.WebViewJsFunction;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.SelneTix.tools.HashUtil;
import com.SelneTix.tools.Logger;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.jalsario.ai.R;

import app.base.BaseActivity;

@Route(path = "/feature/photo/webview")
public class WebViewActivity extends BaseActivity {

    protected WebView webView;
    protected String url;
    protected String title;
    private ProgressBar progressBar;

    protected boolean handleUrlOverride(String url) {
        Logger.logInfo("WebViewActivity", "overrideUrlLoading url = " + url);
        // Only the opened page's own site stays in here, with the bridge; other links go to a browser.
        Uri link = Uri.parse(url);
        // Compares against the intent's original URL, not the url field, which changes with every
        // page. TextUtils.equals also treats two null hosts as equal.
        if (TextUtils.equals(link.getHost(), Uri.parse(getIntent().getStringExtra("extra_web_url")).getHost())) {
            return false;
        }
        // If no app can open the link, the exception is swallowed and true is still returned, so
        // the link is neither opened nor loaded.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, link));
        } catch (ActivityNotFoundException ignored) {
        }
        return true;
    }

    protected void setupWebViewClient() {
        WebViewClient ws = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Keeps url pointing at the page that actually loaded, including after redirects.
                WebViewActivity.this.url = url;
                WebViewActivity.this.onPageLoadFinish(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                WebViewActivity.this.url = url;
                WebViewActivity.this.onPageLoadStart(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                boolean hasHandle = handleUrlOverride(url);

                if (!hasHandle) {
                    return super.shouldOverrideUrlLoading(view, request);
                }

                return true;
            }
        };
        webView.setWebViewClient(ws);
        // The bridge is added after the client is set, and page scripts see it under the name
        // "android".
        addJavascriptBridge();
    }

    /**
     * Clears the cache, including disk files, and destroys the WebView before the activity
     * finishes, so webView must not be used afterwards. It is bound in bindViews before
     * configureWebView can call finish.
     */
    @Override
    public void finish() {
        webView.clearCache(true);
        webView.destroy();
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's history and only leaves the screen when no earlier page
        // remains.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    public void onClose(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clearDisplayCutoutFlag();

        setContentView(R.layout.activity_web_view);
        url = getIntent().getStringExtra("extra_web_url");
        title = getIntent().getStringExtra("extra_web_title");
        // The order matters: bindViews needs title and must set webView before configureWebView
        // uses it or calls finish.
        bindViews();
        configureWebView();
    }

    protected void addJavascriptBridge() {
        WebViewJsFunction webviewBridge = new WebViewJsFunction(this, webView);
        webView.addJavascriptInterface(webviewBridge, "android");
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void configureWebView() {
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        WebSettings webSettings = webView.getSettings();

        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAllowFileAccess(true);
        // Prefer cached content when offline
        if (HashUtil.isNetworkAvailable(this)) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        // HTTP resources on an HTTPS page are blocked instead of being loaded.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setBlockNetworkImage(false);

        // Consumes every long press, so the WebView shows no selection or context menu.
        webView.setOnLongClickListener(v -> true);

        // Media on the page may start playing without a user tap.
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        setupWebViewClient();
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // This fires for every page load, so with no title extra the header follows the
                // title of each newly loaded page.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);

                    if (TextUtils.isEmpty(title)) {
                        String pageTitle = view.getTitle();
                        TextView tvTitle = findViewById(R.id.tv_title);
                        tvTitle.setText(pageTitle);
                    }
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        webView.loadUrl(url);
    }

    protected void bindViews() {
        webView = findViewById(R.id.web_view);
        progressBar = findViewById(R.id.progressBar);

        // A title passed in the extra is set once here; the page title is only used when none was
        // passed.
        if (!TextUtils.isEmpty(title)) {
            TextView tvTitle = findViewById(R.id.tv_title);
            tvTitle.setText(title);
        }
    }

    /**
     * Both hooks only log; subclasses override them to react to page loads.
     */
    protected void onPageLoadFinish(String url) {
        Logger.logInfo("WebViewActivity", "onPageLoadFinish url = " + url);
    }

    protected void onPageLoadStart(String url) {
        Logger.logInfo("WebViewActivity", "onPageLoadStart url = " + url);
    }
}
