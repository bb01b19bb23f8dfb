/*
 * Serializable holder with public fields for a reward video ad, a coin task and a reward video,
 * filled in by callers.
 */
package com.lannonor.kandian.ads;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.tencent.ep.shanhuad.adpublic.adbuilder.RewardVideo;
import com.tmsdk.module.coin.CoinTask;

import java.io.Serializable;

/**
 * 激励广告实体类
 */

public class RewardVideoInfo implements Serializable {

    public TTRewardVideoAd ttRewardVideoAd;
    public CoinTask coinTask;
    public RewardVideo rewardVideo;

    public RewardVideoInfo() {

    }

}
