// Stand-in for the Tencent X5 (TBS) web view: a FrameLayout holding a framework android.webkit.WebView
// (its only child) that loads the pages. The X5 clients are framework clients: setWebViewClient and
// setWebChromeClient set them on the framework web view, which calls them as a page loads.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class WebView extends FrameLayout {
    private final android.webkit.WebView mWebView;
    private final WebSettings mSettings;

    public WebView(Context context) {
        this(context, null);
    }

    public WebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mWebView = new android.webkit.WebView(context);
        addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mSettings = new WebSettings(mWebView.getSettings());
    }

    public WebSettings getSettings() {
        return mSettings;
    }

    public void setWebViewClient(WebViewClient client) {
        if (client != null) {
            client.mWebView = this;
        }
        mWebView.setWebViewClient(client);
    }

    public void setWebChromeClient(WebChromeClient client) {
        if (client != null) {
            client.mWebView = this;
        }
        mWebView.setWebChromeClient(client);
    }

    public void setDownloadListener(DownloadListener listener) {
        mWebView.setDownloadListener(listener);
    }

    /**
     * Keys go to the framework web view, which holds the focus.
     */
    @Override
    public void setOnKeyListener(OnKeyListener listener) {
        mWebView.setOnKeyListener(listener);
    }

    public void addJavascriptInterface(Object object, String name) {
        mWebView.addJavascriptInterface(object, name);
    }

    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    public boolean canGoBack() {
        return mWebView.canGoBack();
    }

    public void goBack() {
        mWebView.goBack();
    }

    public void reload() {
        mWebView.reload();
    }

    public void stopLoading() {
        mWebView.stopLoading();
    }

    public void onPause() {
        mWebView.onPause();
    }

    public void clearCache(boolean includeDiskFiles) {
        mWebView.clearCache(includeDiskFiles);
    }

    public void clearHistory() {
        mWebView.clearHistory();
    }

    public void destroy() {
        mWebView.destroy();
    }
}
