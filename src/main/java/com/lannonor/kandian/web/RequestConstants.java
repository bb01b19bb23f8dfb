package com.lannonor.kandian.web;

public class RequestConstants {

    /**
     * The one setting for outside URLs: the system property kandian.server (scheme://host:port), when set,
     * replaces the scheme, host and port of every outside URL the app fetches.
     */
    public static String url(String url) {
        // The property is read on every call. A server value ending in "/" would leave a double
        // slash before the path.
        String server = System.getProperty("kandian.server");
        return server == null ? url : url.replaceFirst("^https?://[^/]+", server);
    }

    /**
     * This is resolved once, when the class loads, so kandian.server must be set before first use.
     * Later changes to the property reach none of the constants below.
     */
    private static final String URL_HOST = url("https://api.newsapp.example:808/one-wave-news");

    public static final String URL_SEND_SMS = URL_HOST + "/send-sms"; //短信验证码
    public static final String URL_LOGIN = URL_HOST + "/login"; //登录
    public static final String URL_GET_TOP_LIST = URL_HOST + "/get-top-list"; //获取排行版榜
    public static final String URL_GET_RELATE_ARTICLE_LIST = URL_HOST + "/get-related-article-list"; //获取相关新闻
    public static final String URL_GET_ARTICLE_LIST = URL_HOST + "/get-article-list"; //获取文章列表
    public static final String URL_GET_LOTTERY_COUNT = URL_HOST + "/lottery-count"; //可抽奖次数
    public static final String URL_GET_BANNER_LIST = URL_HOST + "/get-banner-list"; //获取banner
    public static final String URL_GET_ARTICLE_CHANNEL = URL_HOST + "/get-article-channel"; //获取文章频道
    public static final String URL_ADD_LOTTERY_COUNT = URL_HOST + "/lottery-count-add"; //增加抽奖次数
    public static final String URL_COIN_RECORD = URL_HOST + "/coin-record"; //金币记录
    public static final String URL_GET_USERINFO = URL_HOST + "/get-user-info"; //用户信息
    public static final String URL_UPDATE_USERINFO = URL_HOST + "/update-user-info"; //更新用户信息
    public static final String URL_SIGN_TASK_LIST = URL_HOST + "/sign-task-list"; //签到与赚钱信息
    public static final String URL_TASK_LIST = URL_HOST + "/task-list"; //赚钱任务
    public static final String URL_SIGN_IN = URL_HOST + "/sign-in"; //签到
    public static final String URL_APP_UPDATE = URL_HOST + "/app-update"; //app升级
    public static final String URL_SUBMIT_TASK = URL_HOST + "/submit-task"; //提交任务
    public static final String URL_BIND_WECHAT = URL_HOST + "/wechat-bind"; //绑定微信
    public static final String URL_MONEY_RECORD = URL_HOST + "/money-record"; //账户变动明细
    public static final String URL_WITHDRAWALS_RECORD = URL_HOST + "/withdrawals-record"; //提现记录
    public static final String URL_WITHDRAWALS = URL_HOST + "/withdrawals"; //提交提现
    public static final String URL_MARKET = URL_HOST + "/market"; //金币商城
    public static final String URL_RECEIVE_TASK = URL_HOST + "/receive-task"; //领取任务
    public static final String URL_COMMIT_TASK = URL_HOST + "/commit-task"; //提交或放弃任务


}
