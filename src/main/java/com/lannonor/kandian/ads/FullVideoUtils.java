/*
 * Loads one full-screen video ad for the "full_video" placement and shows it. A weighted random
 * draw picks a configured slot, only the "toutiao" platform is loaded through the SDK, and every
 * failure goes through loadFail to retry, which records failed ids and picks another candidate at
 * random until none remain. A loaded ad reaches the caller in a FullVideoInfo through onADLoad,
 * and the static show attaches playback callbacks and plays it in the given Activity.
 */
package com.lannonor.kandian.ads;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.lannonor.kandian.application.MyApplication;
import com.lannonor.kandian.utils.DLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FullVideoUtils {
    private String TAG = "FullVideoUtils";

    private Context mContext;

    private OnFullViewLoadListener onFullViewLoadListener;

    public FullVideoUtils(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Returns a new instance on each call, so retryIds and the chosen slot belong to a single
     * load.
     */
    synchronized public static FullVideoUtils getInstance(Context mContext) {
        return new FullVideoUtils(mContext);
    }

    private AdSlotInfo adSlotInfo = null;

    /**
     * Draws 0 to 99 and takes the first slot in list order whose slot_weight exceeds the draw;
     * e.g. weights 40 then 100 give the first slot for a draw of 39 and the second for 40. With no
     * match or no slots, the listener fails at once without retry.
     */
    public void loadAd(OnFullViewLoadListener onFullViewLoadListener) {
        this.onFullViewLoadListener = onFullViewLoadListener;
        List<AdSlotInfo> adSlotInfos = AdSlotUtils.getInstance(mContext).getAdSlotUtils("full_video");
        if (adSlotInfos != null && adSlotInfos.size() > 0) {
            int random = new Random().nextInt(100);
            DLog.d(TAG, "random: " + random);
            for (AdSlotInfo slot : adSlotInfos) {
                if (random < slot.slot_weight) {
                    adSlotInfo = slot;
                    break;
                }
            }
        }

        if (adSlotInfo == null) {
            DLog.d(TAG, "loadFail: 未找到广告位");
            if (onFullViewLoadListener != null)
                onFullViewLoadListener.onAdFailed("未找到广告位");
            return;
        }

        // Any platform other than "toutiao", including "toutiao_express", is treated as a failed
        // slot and sent to retry.
        if ("toutiao".equals(adSlotInfo.slot_platform)) {
            loadTouTiao(adSlotInfo.slot_id);
        } else {
            loadFail(adSlotInfo.slot_platform, adSlotInfo.slot_id, "未支持的广告位");
        }
    }

    /**
     * Logs and moves on to retry; a failure reaches the listener only once retry finds no
     * candidate.
     */
    private void loadFail(String slot_platform, String slot_id, String error) {
        DLog.d(TAG, "loadFail: page=full_video|platform=" + slot_platform + "|id=" + slot_id + "|error=" + error);
        retry(slot_id);
    }

    private List<String> retryIds = new ArrayList<>();

    /**
     * Adds the failed id, asks AdSlotUtils for "full_video" candidates given all failed ids and
     * loads one picked uniformly at random; rounds repeat through loadFail until a load succeeds
     * or the list comes back null or empty.
     */
    private void retry(String slot_id) {
        retryIds.add(slot_id);
        List<AdSlotInfo> retryAdSlotInfos = AdSlotUtils.getInstance(mContext).getRetryAdSlotUtils("full_video", retryIds);
        if (retryAdSlotInfos != null && retryAdSlotInfos.size() > 0) {
            AdSlotInfo info = retryAdSlotInfos.get(new Random().nextInt(retryAdSlotInfos.size()));
            if (info != null) {
                if ("toutiao".equals(info.slot_platform)) {
                    loadTouTiao(info.slot_id);
                } else {
                    loadFail(info.slot_platform, info.slot_id, "未支持的广告位");
                }
                return;
            }
        }
        DLog.v(TAG, "onAdFailed");
        if (onFullViewLoadListener != null)
            onFullViewLoadListener.onAdFailed("没有合适的广告位了");
    }

    private void loadTouTiao(String id) {
        DLog.d(TAG, "loadTouTiao id: " + id);
        TTAdManager adManager = MyApplication.getInstance().getTtAdManager();
        // A null SDK manager fails the slot at once without making a request.
        if (adManager == null) {
            loadFail("toutiao", id, "广告插件加载失败");
            return;
        }
        TTAdNative ttAdNative = adManager.createAdNative(mContext);
        // Requests a full-screen video with deep links allowed, a 500x500 express size, a
        // 1080x1920 image size and setOrientation(1).
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(id)
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(500, 500)
                .setImageAcceptedSize(1080, 1920)
                .setOrientation(1)
                .build();
        // Results come back asynchronously; an error, logged as code_message, or a null ad sends
        // the slot to loadFail, while a non-null ad is delivered at once without waiting for
        // onFullScreenVideoCached.
        ttAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                loadFail("toutiao", id, code + "_" + message);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                if (ad != null) {
                    FullVideoInfo fullVideoInfo = new FullVideoInfo();
                    fullVideoInfo.ttFullScreenVideoAd = ad;
                    if (onFullViewLoadListener != null)
                        onFullViewLoadListener.onADLoad(fullVideoInfo);
                } else {
                    loadFail("toutiao", id, "广告数量为0");
                }
            }

            @Override
            public void onFullScreenVideoCached() {

            }
        });
    }

    public interface OnFullViewLoadListener {
        void onADLoad(FullVideoInfo fullVideoInfo);

        void onAdFailed(String error);
    }

    /**
     * Does nothing unless fullVideoInfo holds a ttFullScreenVideoAd; the callbacks are attached
     * before showFullScreenVideoAd so early events reach the listener, and a video bar click is
     * reported as onAdClicked.
     */
    public static void show(Activity activity, FullVideoInfo fullVideoInfo, OnFullViewShowListener onFullViewShowListener) {
        if (fullVideoInfo != null && fullVideoInfo.ttFullScreenVideoAd != null) {
            fullVideoInfo.ttFullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                @Override
                public void onAdShow() {
                    if (onFullViewShowListener != null)
                        onFullViewShowListener.onAdShow();
                }

                @Override
                public void onAdVideoBarClick() {
                    if (onFullViewShowListener != null)
                        onFullViewShowListener.onAdClicked();
                }

                @Override
                public void onAdClose() {
                    if (onFullViewShowListener != null)
                        onFullViewShowListener.onAdClose();
                }

                @Override
                public void onVideoComplete() {
                    if (onFullViewShowListener != null)
                        onFullViewShowListener.onVideoComplete();
                }

                @Override
                public void onSkippedVideo() {

                }
            });
            fullVideoInfo.ttFullScreenVideoAd.showFullScreenVideoAd(activity);
        }
    }

    /**
     * Receives playback events forwarded from the SDK, with onVideoComplete reported separately
     * from onAdClose.
     */
    public interface OnFullViewShowListener {

        void onAdClicked();

        void onAdShow();

        void onAdClose();

        void onVideoComplete();
    }
}
