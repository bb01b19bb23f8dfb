/*
 * Carries a loaded full-screen video ad from FullVideoUtils.loadAd to FullVideoUtils.show, which
 * reads only ttFullScreenVideoAd.
 */
package com.lannonor.kandian.ads;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

public class FullVideoInfo {
    public TTFullScreenVideoAd ttFullScreenVideoAd;
    public TTNativeExpressAd ttNativeExpressAd;
}
