// Stand-in for the Tencent X5 (TBS) web view: a framework android.webkit.WebViewClient whose framework
// callbacks call the X5 ones with the X5 WebView it was set on, turning the framework's request,
// response and certificate-error types into the X5 ones and back.
package com.tencent.smtt.sdk;

import android.net.Uri;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

/**
 * Only five framework callbacks reach X5-style methods here; other X5 callbacks such as
 * onPageStarted have no X5 form in this stub.
 */
public class WebViewClient extends android.webkit.WebViewClient {
    WebView mWebView;

    @Override
    public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
        return shouldOverrideUrlLoading(mWebView, url);
    }

    @Override
    public void onPageFinished(android.webkit.WebView view, String url) {
        onPageFinished(mWebView, url);
    }

    @Override
    public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
        onReceivedError(mWebView, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedSslError(android.webkit.WebView view, final android.webkit.SslErrorHandler handler,
                                   android.net.http.SslError error) {
        // The handler passed on offers only cancel, and the SslError is empty, unlike X5, whose
        // handler can also proceed and whose error carries the URL and certificate.
        onReceivedSslError(mWebView, new SslErrorHandler() {
            @Override
            public void cancel() {
                handler.cancel();
            }
        }, new SslError() {
        });
    }

    @Override
    public android.webkit.WebResourceResponse shouldInterceptRequest(android.webkit.WebView view,
                                                                     final android.webkit.WebResourceRequest request) {
        // The request passed on gives only its URL, unlike X5's, which also gives the method,
        // headers and whether it is for the main frame.
        WebResourceResponse response = shouldInterceptRequest(mWebView, new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return request.getUrl();
            }
        });
        return response == null ? null
                : new android.webkit.WebResourceResponse(response.getMimeType(), response.getEncoding(), response.getData());
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void onPageFinished(WebView view, String url) {
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
    }

    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return null;
    }

    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return shouldInterceptRequest(view, request.getUrl().toString());
    }
}
