/*
 * Hosts the coin-store web page in a WebView with JavaScript enabled, and every link opens inside
 * the same view. canBack lets the host use the back key for in-page history first.
 */
package com.lannonor.kandian.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannonor.kandian.R;
import com.lannonor.kandian.base.BaseFragment;
import com.lannonor.kandian.web.RequestConstants;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 金币商城: 商城网页, 后退先在网页内后退
 */
public class MarketFragment extends BaseFragment {

    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_market, container, false);
        webView = view.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the url here and returning true keeps navigation inside this view
                // instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(RequestConstants.URL_MARKET);
        return view;
    }

    /**
     * @return true 时页面已无可后退, 可以离开
     */
    public boolean canBack() {
        // webView is null before onCreateView; in that case there is no history and the method
        // returns true.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return false;
        }
        return true;
    }
}
