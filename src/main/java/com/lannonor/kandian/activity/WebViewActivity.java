/*
 * Opens a page in an embedded web view, using the title and url passed as extras, and keeps every
 * link inside that view. Back steps through the page history first and closes the screen only when
 * no history is left.
 */
package com.lannonor.kandian.activity;

import android.os.Bundle;

import com.lannonor.kandian.R;
import com.lannonor.kandian.base.BaseFragmentActivity;
import com.lannonor.kandian.utils.BannerUtils;
import com.lannonor.kandian.web.RequestConstants;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 网页 (用户协议、隐私政策等): extras url, title
 */
public class WebViewActivity extends BaseFragmentActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        BannerUtils.setTitle(mActivity, getIntent().getStringExtra("title"));
        // The url extra is passed through RequestConstants.url before loading; webView must
        // already be set up by initViewAndEvent.
        webView.loadUrl(RequestConstants.url(getIntent().getStringExtra("url")));
    }

    @Override
    public void initViewAndEvent() {
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each link loads in this same view, and returning true marks the link as handled
                // here.
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
