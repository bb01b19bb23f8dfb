/*
 * Shows a splash ad inside a caller's container, choosing a "splash" slot by weight and falling
 * back to other slots on failure. getView stores the activity, container and listener in fields,
 * then sends "gdt" slots to getGDT and "toutiao" slots to getTouTiao. Failures from either SDK
 * flow into loadFail, which retries only while the activity is still alive. Events from both SDKs
 * are translated into the same OnSplashListener calls, so callers need not know which platform
 * served the ad.
 */
package com.lannonor.kandian.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.lannonor.kandian.application.MyApplication;
import com.lannonor.kandian.utils.ActivityUtils;
import com.lannonor.kandian.utils.ConfigUtils;
import com.lannonor.kandian.utils.DLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SplashUtils {
    private String TAG = "SplashUtils";
    private Activity mActivity;

    private OnSplashListener onSplashListener;
    private ViewGroup container;
    /**
     * Failed slot ids for this instance; retry appends to it and nothing shown clears it.
     */
    private List<String> retryIds = new ArrayList<>();

    /**
     * Must run before getTouTiao or getGDT, since those read mActivity, container and
     * onSplashListener from the fields set here.
     */
    public void getView(Activity activity, ViewGroup parentViewGroup, OnSplashListener onSplashListener) {
        mActivity = activity;
        container = parentViewGroup;
        this.onSplashListener = onSplashListener;

        // 1、获取广告位
        AdSlotInfo adSlotInfo = null;
        List<AdSlotInfo> splashes = AdSlotUtils.getInstance(activity).getAdSlotUtils("splash");
        if (splashes != null && splashes.size() > 0) {
            Random rand = new Random();
            // Same weight rule as the rewarded video: with weights 50 then 100, random 70 picks
            // the second slot.
            int random = rand.nextInt(100); // 产生0到99的随机数
            DLog.d(TAG, "random: " + random);
            for (AdSlotInfo slot : splashes) {
                if (random < slot.slot_weight) {
                    adSlotInfo = slot;
                    break;
                }
            }
        }

        // 未找到有效广告位
        if (adSlotInfo == null) {
            DLog.d(TAG, "loadFail: 未找到广告位");
            if (onSplashListener != null) {
                onSplashListener.onAdFailed();
            }
            return;
        }

        DLog.d(TAG, "|platform=" + adSlotInfo.slot_platform + "|id=" + adSlotInfo.slot_id);
        if ("gdt".equals(adSlotInfo.slot_platform)) {
            getGDT(adSlotInfo.slot_id);
        } else if ("toutiao".equals(adSlotInfo.slot_platform)) {
            getTouTiao(adSlotInfo.slot_id);
        } else {
            loadFail(adSlotInfo.slot_id, adSlotInfo.slot_platform, "未支持的广告位");
        }
    }

    /**
     * Takes id before platform, unlike RewardVideoUtils.loadFail. Once the activity is finished
     * the chain stops silently: neither retry nor onAdFailed runs, so the listener gets no
     * callback.
     */
    private void loadFail(String id, String platform, String msg) {
        DLog.d(TAG, "loadFail: |platform=" + platform + "|id=" + id + "|error=" + msg);
        if (!ActivityUtils.isFinished(mActivity)) {
            // 2.重试
            retry(id);
        } else {
            DLog.v(TAG, "activity distroy");
        }
    }

    /**
     * 重新获取广告位重试
     *
     * @param id 加载失败的广告位id
     */
    private void retry(String id) {
        // 2.重试
        retryIds.add(id);
        DLog.v(TAG, "retryIds_:" + retryIds.toString());
        List<AdSlotInfo> retryAdSlotInfos = AdSlotUtils.getInstance(mActivity).getRetryAdSlotUtils("splash", retryIds);
        if (retryAdSlotInfos != null && retryAdSlotInfos.size() > 0) {
            // Uniform pick among fallbacks; an unsupported platform loops back through loadFail,
            // adding its id to retryIds.
            AdSlotInfo adSlotInfo = retryAdSlotInfos.get(new Random().nextInt(retryAdSlotInfos.size()));
            if (adSlotInfo != null) {
                if ("gdt".equals(adSlotInfo.slot_platform)) {
                    getGDT(adSlotInfo.slot_id);
                } else if ("toutiao".equals(adSlotInfo.slot_platform)) {
                    getTouTiao(adSlotInfo.slot_id);
                } else {
                    loadFail(adSlotInfo.slot_id, adSlotInfo.slot_platform, "未支持的广告位");
                }
                return;
            }
        }

        // 3.没有可用广告位
        DLog.v(TAG, "onAdFailed");
        // Reached only when no fallback slot remains.
        onSplashListener.onAdFailed();
    }

    public void getTouTiao(String ttId) {
        TTAdManager ttAdManager = MyApplication.getInstance().getTtAdManager();
        if (ttAdManager == null) {
            DLog.d(TAG, "load Splash onError:" + "广告插件加载失败");
            loadFail(ttId, "toutiao", "广告插件加载失败");
            return;
        }
        // 10000 is the load timeout in milliseconds; onTimeout and onError both go to loadFail and
        // so to retry.
        ttAdManager.createAdNative(mActivity).loadSplashAd(new AdSlot.Builder()
                        .setCodeId(ttId)
                        .setImageAcceptedSize(1080, 1920)
                        .build(),
                new TTAdNative.SplashAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        loadFail(ttId, "toutiao", message);
                    }

                    @Override
                    public void onTimeout() {
                        loadFail(ttId, "toutiao", "超时");
                    }

                    @Override
                    public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                        ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                            @Override
                            public void onAdClicked(View view, int type) {
                                onSplashListener.onAdClick();
                            }

                            @Override
                            public void onAdShow(View view, int type) {
                                onSplashListener.onAdPresent();
                            }

                            @Override
                            public void onAdSkip() {
                                onSplashListener.onAdDismissed();
                            }

                            @Override
                            public void onAdTimeOver() {
                                onSplashListener.onAdDismissed();
                            }
                        });
                        // The SDK only returns a view; the ad is displayed by adding it to the
                        // caller's container.
                        container.addView(ttSplashAd.getSplashView());
                    }
                }, 10000);
    }

    public void getGDT(String gdtId) {
        // 广点通
        String gdt_appid = ConfigUtils.getString(mActivity, "gdt_appid", "YOUR_GDT_APP_ID");
        // fetchAndShowIn loads and displays into the container in one step, so there is no
        // separate load callback; onNoAD feeds loadFail instead.
        new SplashAD(mActivity, gdt_appid, gdtId, new SplashADListener() {
            @Override
            public void onADDismissed() {
                onSplashListener.onAdDismissed();
            }

            @Override
            public void onNoAD(AdError adError) {
                loadFail(gdtId, "gdt", adError.getErrorMsg());
            }

            @Override
            public void onADPresent() {
                onSplashListener.onAdPresent();
            }

            @Override
            public void onADClicked() {
                onSplashListener.onAdClick();
            }

            @Override
            public void onADTick(long millisUntilFinished) {
                onSplashListener.onADTick(millisUntilFinished);
            }

            @Override
            public void onADExposure() {
                onSplashListener.onADExposure();
            }
        }, 0).fetchAndShowIn(container);
    }

    /**
     * onADTick and onADExposure are raised only from the gdt path in this class.
     */
    public interface OnSplashListener {
        void onAdFailed();

        void onADTick(long millisUntilFinished);

        void onAdPresent();

        void onAdDismissed();

        void onAdClick();

        void onCancel();

        void onADExposure();
    }
}
