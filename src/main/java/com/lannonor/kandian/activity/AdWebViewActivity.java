package com.lannonor.kandian.activity;

/**
 * 应用内网页（广告、文章外链）：extras url, title
 */
public class AdWebViewActivity extends WebViewActivity {
}
