// Stand-in for the Tencent X5 (TBS) web view: a framework android.webkit.WebChromeClient whose framework
// callbacks call the X5 ones with the X5 WebView it was set on.
package com.tencent.smtt.sdk;

public class WebChromeClient extends android.webkit.WebChromeClient {
    WebView mWebView;

    @Override
    public void onProgressChanged(android.webkit.WebView view, int newProgress) {
        onProgressChanged(mWebView, newProgress);
    }

    public void onProgressChanged(WebView view, int newProgress) {
    }
}
