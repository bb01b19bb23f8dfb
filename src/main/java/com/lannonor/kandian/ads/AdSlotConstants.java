/*
 * String keys that tie the ad configuration JSON to code. The platform values are compared with a
 * slot's slot_platform (AdSlotUtils uses platform_xiaomi to flag entries), and the page values are
 * what callers pass as adType, so each must match a key under places in the JSON exactly.
 */
package com.lannonor.kandian.ads;

public class AdSlotConstants {
    // 广告展示查看支持的平台
    public static final String platform_toutiao = "toutiao";
    public static final String platform_toutiao_express = "toutiao_express";
    public static final String platform_xiaomi = "xiaomi";
    public static final String platform_gdt = "gdt";

    // 广告位
    public static final String page_splash = "splash"; // 闪屏广告
    public static final String page_banner = "banner"; // Banner广告
    public static final String page_chaping = "chaping"; // 插屏广告
    public static final String page_full_video = "full_video"; // 全屏广告
    public static final String page_reward_video = "reward_video"; // 激励视频广告
    public static final String page_sign = "sign"; // 签到信息流商业广告
    public static final String page_article_list = "article_list"; // 文章列表信息流广告
    public static final String page_article_list_multi_image = "article_list_multi_image"; // 文章列表多图信息流广告
    public static final String page_article_detail = "article_detail"; // 文章详情页信息流广告
    public static final String page_article_recommend = "article_recommend"; // 文章推荐广告
}
