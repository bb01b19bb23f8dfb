package com.lannonor.kandian.activity;

/**
 * H5 任务页面: extras url, title, 在网页中完成任务
 */
public class H5TaskActivity extends WebViewActivity {
}
