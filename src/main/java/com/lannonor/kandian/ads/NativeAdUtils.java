/*
 * Loads a batch of feed ads for a named page and hands them back as ArticleInfo items through
 * OnAdLoadListener. loadAd picks one slot for the page by weight, then sends it to a loader for
 * the slot's platform ("gdt", "toutiao" or "toutiao_express"). Each loader's callbacks end in
 * loadSucceed or loadFail. These funnel into retry, which tries other slots for the same page
 * until enough ads are collected or no slot is left. The instance fields hold the state for one
 * round: the requested size, page, listener, tried slot ids and collected ads.
 */
package com.lannonor.kandian.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.lannonor.kandian.R;
import com.lannonor.kandian.application.MyApplication;
import com.lannonor.kandian.model.ArticleInfo;
import com.lannonor.kandian.utils.ConfigUtils;
import com.lannonor.kandian.utils.DLog;
import com.lannonor.kandian.utils.DPUtils;
import com.lannonor.kandian.utils.DeviceUtils;
import com.lannonor.kandian.view.AdViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 信息流广告列表工具类
 */

public class NativeAdUtils {

    private String TAG = "NativeAdUtils";

    private Context mContext;

    private LayoutInflater layoutInflater;

    /**
     * The chosen slot is cached, so later loadAd calls on the same instance skip the weighted pick
     * and reuse it.
     */
    private AdSlotInfo adSlotInfo = null;

    /**
     * Target ad count for the round; loadSucceed and retry compare allAdInfos against it.
     */
    private int size = 0;

    /**
     * Can differ from the page given to loadAd when that page has no slots and the list-page
     * fallback swaps it.
     */
    private String page = "";

    private OnAdLoadListener onAdLoadListener;

    /**
     * Grows with every failed or short slot and is never cleared, so each retry query excludes
     * more ids.
     */
    private List<String> retryIds = new ArrayList<>();      //重试的广告id

    /**
     * Ads gathered over all attempts; loadSucceed may replace it with a subList view trimmed to
     * size.
     */
    private List<ArticleInfo> allAdInfos = new ArrayList<>();

    /**
     * Lets the click and close callbacks, which only get the view, find the NativeAdInfo built for
     * it in onADLoaded.
     */
    private Map<NativeExpressADView, NativeAdInfo> gdtAdInfos = new HashMap<>();    //广点通广告view对应的广告

    public NativeAdUtils(Context context) {
        this.mContext = context;
        layoutInflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    }

    /**
     * Each call builds a new instance, so no state is shared between callers.
     */
    public static synchronized NativeAdUtils getInstance(Context context) {
        return new NativeAdUtils(context);
    }

    /**
     * 加载广告
     */
    public void loadAd(int size, String page, OnAdLoadListener onAdLoadListener) {
        this.size = size;
        this.page = page;
        this.onAdLoadListener = onAdLoadListener;
        //选中广告位
        if (adSlotInfo == null) {
            List<AdSlotInfo> adSlotInfos = AdSlotUtils.getInstance(mContext).getAdSlotUtils(page);
            // The two article list pages act as fallbacks for each other. If one has no slot list,
            // the other page's slots are used and this.page is switched, so retries and built ads
            // use the fallback page name.
            if (adSlotInfos == null) {
                if (page.equals("article_list_multi_image")) {
                    this.page = "article_list";
                    adSlotInfos = AdSlotUtils.getInstance(mContext).getAdSlotUtils("article_list");
                } else if (page.equals("article_list")) {
                    this.page = "article_list_multi_image";
                    adSlotInfos = AdSlotUtils.getInstance(mContext).getAdSlotUtils("article_list_multi_image");
                }
            }
            if (adSlotInfos != null && adSlotInfos.size() > 0) {
                Random random = new Random();
                // randomNum is in 0..99 and the first slot whose slot_weight exceeds it wins. With
                // weights 30 then 100, a roll of 45 skips the first (45 ≥ 30) and picks the
                // second. If no weight exceeds the roll, adSlotInfo stays null and the load fails
                // below.
                int randomNum = random.nextInt(100);
                DLog.d(TAG, "random: " + randomNum);
                for (AdSlotInfo slot : adSlotInfos) {
                    if (randomNum < slot.slot_weight) {
                        adSlotInfo = slot;
                        break;
                    }
                }
            }
        }
        //加载
        if (adSlotInfo == null) {
            DLog.d(TAG, "loadFail: " + "未找到广告位");
            onAdLoadListener.onAdLoadFail();
        } else {
            // Platform strings are matched exactly. Any other value goes through loadFail, which
            // starts the retry chain instead of failing outright.
            if ("gdt".equals(adSlotInfo.slot_platform)) {
                loadGdtListAd(adSlotInfo.slot_id, size);
            } else if ("toutiao".equals(adSlotInfo.slot_platform)) {
                loadTouTiaoListAd(adSlotInfo.slot_id, size);
            } else if ("toutiao_express".equals(adSlotInfo.slot_platform)) {
                loadTouTiaoExpressListAd(adSlotInfo.slot_id, size);
            } else {
                loadFail(adSlotInfo.slot_platform, adSlotInfo.slot_id, "未支持的广告位");
            }
        }
    }

    /**
     * 广告加载成功
     */
    private void loadSucceed(String platform, String slotId, List<ArticleInfo> adInfoList) {
        DLog.d(TAG, "loadSucceed: " + "page=" + this.page + "|platform=" + platform + "|id=" + slotId + "|adSize=" + adInfoList.size());
        allAdInfos.addAll(adInfoList);
        if (allAdInfos.size() >= this.size) {
            if (allAdInfos.size() > size) {
                allAdInfos = allAdInfos.subList(0, size);
            }
            if (onAdLoadListener != null) {
                onAdLoadListener.onAdLoadSucceed(allAdInfos);
            }
        } else {
            retry(slotId);
        }
    }

    /**
     * 广告加载失败
     */
    private void loadFail(String platform, String slotId, String error) {
        DLog.d(TAG, "loadFail: " + "page=" + this.page + "|platform=" + platform + "|id=" + slotId + "|error=" + error);
        retry(slotId);
    }

    /**
     * 重试
     */
    private void retry(String slotId) {
        retryIds.add(slotId);
        List<AdSlotInfo> retryAdSlotInfos = AdSlotUtils.getInstance(mContext).getRetryAdSlotUtils(page, retryIds);
        if (retryAdSlotInfos != null && retryAdSlotInfos.size() > 0 && size > allAdInfos.size()) {
            AdSlotInfo retryAdSlotInfo = retryAdSlotInfos.get(new Random().nextInt(retryAdSlotInfos.size()));
            if (retryAdSlotInfo != null) {
                if ("gdt".equals(retryAdSlotInfo.slot_platform)) {
                    loadGdtListAd(retryAdSlotInfo.slot_id, size);
                } else if ("toutiao".equals(retryAdSlotInfo.slot_platform)) {
                    loadTouTiaoListAd(retryAdSlotInfo.slot_id, size);
                } else if ("toutiao_express".equals(retryAdSlotInfo.slot_platform)) {
                    loadTouTiaoExpressListAd(retryAdSlotInfo.slot_id, size);
                } else {
                    loadFail(retryAdSlotInfo.slot_platform, retryAdSlotInfo.slot_id, "未支持的广告位");
                }
                // Returning here keeps the listener from being called now; the new load reports
                // back through loadSucceed or loadFail.
                return;
            }
        }
        if (onAdLoadListener != null) {
            if (allAdInfos != null && allAdInfos.size() > 0) {
                onAdLoadListener.onAdLoadSucceed(allAdInfos);
            } else {
                onAdLoadListener.onAdLoadFail();
            }
        }
    }

    /**
     * 加载广点通信息流广告
     */
    private void loadGdtListAd(final String slotId, final int size) {
        DLog.d(TAG, "loadGdtListAd id: " + slotId);
        String gdtAppId = ConfigUtils.getString(mContext, "gdt_appid", "");
        NativeExpressAD nativeExpressAD = new NativeExpressAD(mContext, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), gdtAppId, slotId, new NativeExpressAD.NativeExpressADListener() {

            @Override
            public void onNoAD(AdError adError) {
                loadFail("gdt", slotId, adError.getErrorMsg());
            }

            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                // Each returned view becomes an ad ArticleInfo of type 3 with its own AdViewGroup,
                // and is registered in gdtAdInfos for the later click and close callbacks. An
                // empty list is reported as a failure so the retry chain continues.
                List<ArticleInfo> adInfoList = new ArrayList<>();
                if (list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        ArticleInfo adInfo = new ArticleInfo();
                        adInfo.isAd = true;
                        adInfo.type = 3;
                        NativeAdInfo nativeAdInfo = new NativeAdInfo(mContext);
                        nativeAdInfo.adPlatform = "gdt";
                        nativeAdInfo.page = page;
                        nativeAdInfo.nativeExpressADView = list.get(i);
                        nativeAdInfo.adViewGroup = new AdViewGroup(mContext);
                        adInfo.nativeAdInfo = nativeAdInfo;
                        adInfoList.add(adInfo);
                        gdtAdInfos.put(list.get(i), nativeAdInfo);
                    }
                    loadSucceed("gdt", slotId, adInfoList);
                } else {
                    loadFail("gdt", slotId, "广告数量为0");
                }
            }

            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {
                DLog.d(TAG, "GDT onRenderFail");
            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                DLog.d(TAG, "GDT onRenderSuccess");
            }

            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {
                DLog.d(TAG, "GDT onADExposure");
            }

            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {
                DLog.d(TAG, "GDT onADClicked");
                // Clicks are passed on to the listener and to the ad's own OnAdShowListener.
                onAdLoadListener.onClick();
                NativeAdInfo nativeAdInfo = gdtAdInfos.get(nativeExpressADView);
                if (nativeAdInfo != null && nativeAdInfo.onAdShowListener != null) {
                    nativeAdInfo.onAdShowListener.onClick(nativeAdInfo.articleInfo);
                }
            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {
                // Only a non-null closed view is passed on, and its ad's OnAdShowListener removes
                // it from the list.
                if (nativeExpressADView != null) {
                    DLog.d(TAG, "GDT onADClosed: " + nativeExpressADView.toString());
                    onAdLoadListener.onAdClose(nativeExpressADView);
                    NativeAdInfo nativeAdInfo = gdtAdInfos.get(nativeExpressADView);
                    if (nativeAdInfo != null && nativeAdInfo.onAdShowListener != null) {
                        nativeAdInfo.onAdShowListener.removeItem(nativeAdInfo.adViewGroup, nativeAdInfo.articleInfo);
                    }
                }
            }

            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
                DLog.d(TAG, "GDT onADLeftApplication");
            }

            @Override
            public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
                DLog.d(TAG, "GDT onADOpenOverlay");
            }

            @Override
            public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
                DLog.d(TAG, "GDT onADCloseOverlay");
            }
        });
        nativeExpressAD.loadAD(size);
    }

    /**
     * 加载头条信息流广告
     */
    private void loadTouTiaoListAd(final String slotId, final int size) {
        DLog.d(TAG, "loadTouTiaoListAd id: " + slotId);

        TTAdManager ttAdManager = MyApplication.getInstance().getTtAdManager();
        if (ttAdManager == null) {
            loadFail("toutiao", slotId, "广告插件加载失败");
            return;
        }

        // Image size asked of the ad server, passed to setImageAcceptedSize.
        int widthDp = 640;
        int heightDp = 320;
        TTAdNative ttAdNative = ttAdManager.createAdNative(mContext);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(slotId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(widthDp, heightDp)
                .setAdCount(size)
                .build();
        ttAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                loadFail("toutiao", slotId, errorCode + "_" + errorMsg);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> list) {
                if (list.size() > 0) {
                    List<ArticleInfo> adInfoList = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        TTFeedAd ttFeedAd = list.get(i);
                        // Keeps at most size ads from one response, even if the SDK returns more.
                        if (adInfoList.size() < size) {
                            ArticleInfo adInfo = new ArticleInfo();
                            adInfo.type = 3;
                            adInfo.isAd = true;
                            NativeAdInfo nativeAdInfo = new NativeAdInfo(mContext);
                            nativeAdInfo.adPlatform = "toutiao";
                            nativeAdInfo.page = page;
                            nativeAdInfo.ttFeedAd = ttFeedAd;
                            AdViewGroup adViewGroup = null;
                            // Picks the item layout by page: big for the article list and detail
                            // pages, small for the recommend page. Any other page leaves
                            // adViewGroup null.
                            if (page.equals("article_list") || page.equals("article_list_multi_image") || page.equals("article_detail")) {
                                adViewGroup = (AdViewGroup) layoutInflater.inflate(R.layout.ad_item_list_big, null);
                            } else if (page.equals("article_recommend")) {
                                adViewGroup = (AdViewGroup) layoutInflater.inflate(R.layout.ad_item_list_small, null);
                            }
                            nativeAdInfo.adViewGroup = adViewGroup;
                            adInfo.nativeAdInfo = nativeAdInfo;
                            adInfoList.add(adInfo);
                        }
                    }
                    loadSucceed("toutiao", slotId, adInfoList);
                } else {
                    loadFail("toutiao", slotId, "广告数量为0");
                }
            }
        });
    }

    /**
     * 加载头条信息流渲染广告
     */
    private void loadTouTiaoExpressListAd(final String slotId, final int size) {
        DLog.d(TAG, "loadTouTiaoExpressListAd id: " + slotId);

        TTAdManager ttAdManager = MyApplication.getInstance().getTtAdManager();
        if (ttAdManager == null) {
            loadFail("toutiao_express", slotId, "广告插件加载失败");
            return;
        }

        TTAdNative ttAdNative = ttAdManager.createAdNative(mContext);
        // Express width in dp is the device width minus 30 px, converted with px2dip; the "sign"
        // page uses a fixed 340. A height of 0 is passed with the width.
        int adWidth = DPUtils.px2dip(mContext, DeviceUtils.getDeviceWidth(mContext) - 30);
        if ("sign".equals(page)) {
            adWidth = 340;
        }
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(slotId)
                .setSupportDeepLink(true)
                .setAdCount(size)
                .setImageAcceptedSize(640, 320)
                .setExpressViewAcceptedSize(adWidth, 0)
                .build();
        ttAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                loadFail("toutiao_express", slotId, errorMsg);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                if (list.size() > 0) {
                    List<ArticleInfo> adInfoList = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        TTNativeExpressAd ttNativeExpressAd = list.get(i);
                        // As in the feed loader, caps the ads taken from one response at size.
                        if (adInfoList.size() < size) {
                            NativeAdInfo nativeAdInfo = new NativeAdInfo(mContext);
                            nativeAdInfo.adPlatform = "toutiao_express";
                            nativeAdInfo.page = page;
                            nativeAdInfo.ttNativeExpressAd = ttNativeExpressAd;
                            nativeAdInfo.adViewGroup = new AdViewGroup(mContext);
                            ArticleInfo adInfo = new ArticleInfo();
                            adInfo.type = 3;
                            adInfo.isAd = true;
                            adInfo.nativeAdInfo = nativeAdInfo;
                            adInfoList.add(adInfo);
                        }
                    }
                    loadSucceed("toutiao_express", slotId, adInfoList);
                } else {
                    loadFail("toutiao_express", slotId, "广告数量为0");
                }
            }
        });
    }

    /**
     * 设置广告展示
     */
    public static void onExposured(TTFeedAd ttFeedAd, ViewGroup container, List<View> creative, List<View> close) {
        ttFeedAd.registerViewForInteraction(container, creative, close, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ttNativeAd) {
                DLog.d("AdUtils", "onAdClicked: " + ttNativeAd.getTitle());
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ttNativeAd) {
                DLog.d("AdUtils", "onAdCreativeClick: " + ttNativeAd.getTitle());
            }

            @Override
            public void onAdShow(TTNativeAd ttNativeAd) {
                DLog.d("AdUtils", "onAdShow: " + ttNativeAd.getTitle());
            }
        });
    }

    /**
     * 广告回调
     */
    public interface OnAdLoadListener {
        void onAdLoadSucceed(List<ArticleInfo> adInfoList);

        void onAdLoadFail();

        void onAdClose(NativeExpressADView nativeExpressADView);

        void onClick();
    }

}
