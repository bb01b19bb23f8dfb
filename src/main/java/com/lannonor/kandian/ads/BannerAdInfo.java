/*
 * Serializable entry for a banner position, holding plain content (title, image URL or imageRes,
 * link) alongside fields for an ad object from TTBannerAd, TTNativeExpressAd or ApiAdInfo, with
 * isAd and isActiveAd flags and a FrameLayout container.
 */
package com.lannonor.kandian.ads;

import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.TTBannerAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.io.Serializable;

/**
 * 解析出来的广告相关信息
 */
public class BannerAdInfo implements Serializable {

    public String title;
    public String image;
    public String url;

    public boolean isAd;
    public boolean isActiveAd;

    public TTBannerAd ttBannerAd;
    public ApiAdInfo apiAdInfo;
    public TTNativeExpressAd ttNativeExpressAd;
    public FrameLayout container;

    public int imageRes;
}
