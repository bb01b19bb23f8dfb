/*
 * Loads one interstitial ad for the "chaping" placement and later shows it. loadAd picks a
 * configured slot by a random draw against slot weights, then dispatches on the slot platform to
 * loadTouTiao or loadTouTiaoExpress, which request an ad through the SDK's TTAdNative. Any failure
 * goes through loadFail to retry, which records the failed slot id, asks AdSlotUtils for other
 * candidates and tries one at random until none are left, and then reports onAdFailed. A success
 * wraps the ad in a ChaPingInfo for onADLoad, and the static show attaches interaction callbacks
 * and displays whichever ad that ChaPingInfo holds.
 */
package com.lannonor.kandian.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTInteractionAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.lannonor.kandian.application.MyApplication;
import com.lannonor.kandian.utils.DLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ChaPingUtils {
    private String TAG = "ChaPingUtils";

    private Context mContext;

    /**
     * Set by loadAd and read again from SDK callbacks that arrive later, so it must be set before
     * a load starts; both success and final failure go to it, and every call site checks it for
     * null.
     */
    private OnInteractionLoadListener onInteractionLoadListener;



    public ChaPingUtils(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Builds a new instance on every call rather than returning a shared one, so each load gets
     * its own listener, chosen slot and retryIds.
     */
    synchronized public static ChaPingUtils getInstance(Context mContext) {
        return new ChaPingUtils(mContext);
    }

    /**
     * The slot chosen by loadAd's weighted draw; it is left unset when no slot's weight exceeds
     * the draw.
     */
    private AdSlotInfo adSlotInfo = null;
    public void loadAd(OnInteractionLoadListener onInteractionLoadListener) {
        this.onInteractionLoadListener = onInteractionLoadListener;
        // Candidate slots for the "chaping" placement come from AdSlotUtils; a null or empty list
        // skips the draw and leads to the early failure below.
        List<AdSlotInfo> adSlotInfos = AdSlotUtils.getInstance(mContext).getAdSlotUtils("chaping");
        if (adSlotInfos != null && adSlotInfos.size() > 0) {
            // The draw is 0 to 99 and the first slot in list order whose slot_weight exceeds it
            // wins, so weights act as rising thresholds: with weights 30 then 100, a draw of 10
            // picks the first slot and a draw of 50 the second.
            int random = new Random().nextInt(100);
            DLog.d(TAG, "random: " + random);
            for (AdSlotInfo slot : adSlotInfos) {
                if (random < slot.slot_weight) {
                    adSlotInfo = slot;
                    break;
                }
            }
        }

        // When no slot has been chosen, the listener is told directly and no retry runs.
        if (adSlotInfo == null) {
            DLog.d(TAG, "loadFail: 未找到广告位");
            if (onInteractionLoadListener != null)
                onInteractionLoadListener.onAdFailed("未找到广告位");
            return;
        }

        // Only the "toutiao" and "toutiao_express" platforms can load here; any other platform
        // counts as a failure of that slot and moves on to retry.
        if ("toutiao".equals(adSlotInfo.slot_platform)) {
            loadTouTiao(adSlotInfo.slot_id);
        } else if ("toutiao_express".equals(adSlotInfo.slot_platform)) {
            loadTouTiaoExpress(adSlotInfo.slot_id);
        } else {
            loadFail(adSlotInfo.slot_platform, adSlotInfo.slot_id, "未支持的广告位");
        }
    }

    /**
     * Every load failure, whether a missing SDK manager, an SDK error or an empty result, ends
     * here; it logs the slot and hands its id to retry, so a single slot failure never reaches the
     * listener directly.
     */
    private void loadFail(String slot_platform, String slot_id, String error) {
        DLog.d(TAG, "loadFail: page=chaping|platform=" + slot_platform + "|id=" + slot_id + "|error=" + error);
        retry(slot_id);
    }

    /**
     * Ids of the slots that have failed during this instance's load, passed to AdSlotUtils on each
     * retry; entries are only ever added.
     */
    private List<String> retryIds = new ArrayList<>();
    /**
     * retry and loadFail call each other through the load methods, one round per failed slot: each
     * round adds the id, asks for the remaining candidates and picks one uniformly, e.g. with
     * three candidates nextInt(3) gives index 0, 1 or 2. The rounds end when a load succeeds or
     * AdSlotUtils returns no candidates.
     */
    private void retry(String slot_id) {
        retryIds.add(slot_id);
        List<AdSlotInfo> retryAdSlotInfos = AdSlotUtils.getInstance(mContext).getRetryAdSlotUtils("chaping", retryIds);
        if (retryAdSlotInfos != null && retryAdSlotInfos.size() > 0) {
            AdSlotInfo info = retryAdSlotInfos.get(new Random().nextInt(retryAdSlotInfos.size()));
            if (info != null) {
                if ("toutiao".equals(info.slot_platform)) {
                    loadTouTiao(info.slot_id);
                } else if ("toutiao_express".equals(info.slot_platform)) {
                    loadTouTiaoExpress(info.slot_id);
                } else {
                    loadFail(info.slot_platform, info.slot_id, "未支持的广告位");
                }
                return;
            }
        }
        // Reached when no candidate is left or the picked entry is null; this is where a failure
        // after a slot has been tried reaches the listener.
        DLog.v(TAG, "onAdFailed");
        if (onInteractionLoadListener != null)
            onInteractionLoadListener.onAdFailed("没有合适的广告位了");
    }

    private void loadTouTiao(String id) {
        DLog.d(TAG, "loadTouTiao id: " + id);
        // The manager comes from the application object; when it is null the slot fails at once
        // without any SDK request.
        TTAdManager adManager = MyApplication.getInstance().getTtAdManager();
        if (adManager == null) {
            loadFail("toutiao", id, "广告插件加载失败");
            return;
        }
        TTAdNative ttAdNative = adManager.createAdNative(mContext);
        // Requests a non-express interstitial for the slot id, with deep links allowed and a
        // 600x600 image size.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(id)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(600, 600)
                .build();
        // The SDK answers later through this listener; onError and a null ad both route to
        // loadFail, so either one starts the next retry round.
        ttAdNative.loadInteractionAd(adSlot, new TTAdNative.InteractionAdListener() {
            @Override
            public void onError(int code, String message) {
                loadFail("toutiao", id, message);
            }

            @Override
            public void onInteractionAdLoad(TTInteractionAd ad) {
                if (ad != null) {
                    // Wraps the ad with its platform key, and show later dispatches on which ad
                    // field is filled.
                    ChaPingInfo chaPingInfo = new ChaPingInfo();
                    chaPingInfo.platfrom = "toutiao";
                    chaPingInfo.ttInteractionAd = ad;
                    if (onInteractionLoadListener != null)
                        onInteractionLoadListener.onADLoad(chaPingInfo);
                } else {
                    loadFail("toutiao", id, "广告数量为0");
                }
            }
        });
    }

    private void loadTouTiaoExpress(String id) {
        DLog.d(TAG, "loadTouTiaoExpress id: " + id);
        TTAdManager adManager = MyApplication.getInstance().getTtAdManager();
        if (adManager == null) {
            loadFail("toutiao_express", id, "广告插件加载失败");
            return;
        }
        TTAdNative ttAdNative = adManager.createAdNative(mContext);
        // Asks for a single express ad with a 320x320 express view and a 600x320 image size.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(id)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(320, 320)
                .setImageAcceptedSize(600, 320)
                .build();
        ttAdNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // The error code is joined to the message, e.g. code 5 with message m is logged as
                // 5_m.
                loadFail("toutiao_express", id, code + "_" + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // Only the first ad of the list is kept, matching the count of 1 requested above.
                if (ads != null && ads.size() > 0) {
                    DLog.d(TAG, "loadTouTiaoExpress onNativeExpressAdLoad: " + ads.size());
                    ChaPingInfo chaPingInfo = new ChaPingInfo();
                    chaPingInfo.platfrom = "toutiao_express";
                    chaPingInfo.ttNativeExpressAd = ads.get(0);
                    if (onInteractionLoadListener != null)
                        onInteractionLoadListener.onADLoad(chaPingInfo);
                } else {
                    loadFail("toutiao_express", id, "广告数量为0");
                }
            }
        });
    }

    /**
     * onADLoad carries the wrapped ad to pass to show; onAdFailed carries a reason, either that no
     * slot was found or that no candidate is left.
     */
    public interface OnInteractionLoadListener {
        void onADLoad(ChaPingInfo chaPingInfo);

        void onAdFailed(String error);
    }

    /**
     * Checks apiAdInfo first, then ttInteractionAd, then ttNativeExpressAd, and shows the first
     * non-null one; a null chaPingInfo or one holding no ad does nothing.
     */
    public static void show(Activity mActivity, ChaPingInfo chaPingInfo, OnInteractionShowListener onInteractionShowListener) {
        if (chaPingInfo == null) {
            return;
        }
        if (chaPingInfo.apiAdInfo != null) {
            // These ads are shown by InterstitialAdActivity, which receives the whole ChaPingInfo;
            // the show listener is not passed on.
            InterstitialAdActivity.start(mActivity, chaPingInfo);
        } else if (chaPingInfo.ttInteractionAd != null) {
            // The callbacks are attached before showInteractionAd so the show event is not missed,
            // and each SDK event is forwarded to the matching show-listener method.
            chaPingInfo.ttInteractionAd.setAdInteractionListener(new TTInteractionAd.AdInteractionListener() {
                @Override
                public void onAdClicked() {
                    if (onInteractionShowListener != null)
                        onInteractionShowListener.onAdClicked();
                }

                @Override
                public void onAdShow() {
                    if (onInteractionShowListener != null)
                        onInteractionShowListener.onAdShow();
                }

                @Override
                public void onAdDismiss() {
                    if (onInteractionShowListener != null)
                        onInteractionShowListener.onAdDismissed();
                }
            });
            chaPingInfo.ttInteractionAd.showInteractionAd(mActivity);
        } else if (chaPingInfo.ttNativeExpressAd != null) {
            // Express ads are rendered before display: the listener is set first so render() can
            // report back through it, and the ad is displayed only from onRenderSuccess.
            chaPingInfo.ttNativeExpressAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                @Override
                public void onAdDismiss() {
                    if (onInteractionShowListener != null)
                        onInteractionShowListener.onAdDismissed();
                }

                @Override
                public void onAdClicked(View view, int type) {
                    if (onInteractionShowListener != null)
                        onInteractionShowListener.onAdClicked();
                }

                @Override
                public void onAdShow(View view, int type) {
                    if (onInteractionShowListener != null)
                        onInteractionShowListener.onAdShow();
                }

                @Override
                public void onRenderFail(View view, String msg, int code) {

                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    chaPingInfo.ttNativeExpressAd.showInteractionExpressAd(mActivity);
                }
            });
            chaPingInfo.ttNativeExpressAd.render();
        }
    }

    public static void onExposured(Context context, ChaPingInfo chaPingInfo){
        ApiAdInfo apiAdInfo = chaPingInfo.apiAdInfo;
    }
    public static void click(Context context, ChaPingInfo chaPingInfo){
        ApiAdInfo apiAdInfo = chaPingInfo.apiAdInfo;
    }

    /**
     * Receives display events for the SDK ad kinds, with clicked, shown and dismissed mapped from
     * each SDK listener's own callbacks.
     */
    public interface OnInteractionShowListener {

        void onAdClicked();

        void onAdShow();

        void onAdDismissed();
    }
}
