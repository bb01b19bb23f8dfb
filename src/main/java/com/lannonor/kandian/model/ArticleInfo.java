/*
 * Carries one feed entry, an article or an ad. Most text fields default to empty strings;
 * channel_id starts null.
 */
package com.lannonor.kandian.model;

import com.lannonor.kandian.ads.BaoBeiAdInfo;
import com.lannonor.kandian.ads.NativeAdInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ArticleInfo implements Serializable {
    public int id;
    public String content = "";
    public String title = "";
    public String description = "";
    public List<String> images = new ArrayList<>();
    public String publish_time = "";
    public String timeStr = "";
    public String source = "";
    public String url = "";
    public String channel_id;
    public boolean read = false;
    public long time = 0;

    /**
     * The TopType_ codes run from 1 to 3.
     */
    public int topType;
    public boolean isAd;
    public boolean top;
    public boolean isCustomAd;
    public NativeAdInfo nativeAdInfo;
    public BaoBeiAdInfo baoBeiAdInfo;
    public boolean isBig;

    public static final int TopType_article = 1;
    public static final int TopType_ad_h5 = 2;
    public static final int TopType_ad_app = 3;
    /**
     * TopType_max shares the value 3 with TopType_ad_app, so it works as an inclusive upper bound
     * for the codes.
     */
    public static final int TopType_max = 3;

    // 类型 0-文章 3-广告
    public int type = 0;
}
