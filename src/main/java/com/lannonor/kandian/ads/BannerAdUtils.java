/*
 * Loads banner ads for a single request and renders a chosen banner into a container. loadAd rolls
 * a weighted pick among the configured "banner" slots and dispatches to a platform loader. The
 * loader's callbacks end in loadSucceed or loadFail, and both can fall into retry, which tries
 * further slots until size ads are gathered or no slot is left, then notifies the
 * OnAdLoadListener. The collected ads, the tried ids and the chosen slot live in instance fields
 * that are never cleared. The static initView shows a BannerAdInfo according to which of its ad
 * source fields is set.
 */
package com.lannonor.kandian.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTBannerAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.lannonor.kandian.R;
import com.lannonor.kandian.application.MyApplication;
import com.lannonor.kandian.utils.DLog;
import com.lannonor.kandian.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BannerAdUtils {

    private Context mContext;
    private String TAG = "BannerAdUtils";

    private OnAdLoadListener onAdLoadListener;
    private AdSlotInfo adSlotInfo = null;

    /**
     * Number of ads the caller asked for. loadSucceed trims to it, and retry keeps loading while
     * fewer than this have been collected.
     */
    private int size = 0;

    public BannerAdUtils(Context context) {
        mContext = context;
    }

    /**
     * Each call builds a new object, so each load starts with empty retryIds and allBannerInfos.
     */
    public synchronized static BannerAdUtils getInstance(Context context) {
        return new BannerAdUtils(context);
    }

    public void loadAd(int size, OnAdLoadListener onAdLoadListener) {
        this.size = size;
        this.onAdLoadListener = onAdLoadListener;
        List<AdSlotInfo> adslotList = AdSlotUtils.getInstance(mContext).getAdSlotUtils("banner");
        if (adslotList != null && adslotList.size() > 0) {
            // The roll is 0 to 99. The first slot in list order whose slot_weight is above the
            // roll wins. For example, with weights 30 then 100 and a roll of 45, the first slot
            // fails (45 is not below 30) and the second is chosen.
            int random = new Random().nextInt(100);
            DLog.d(TAG, "random: " + random);
            for (AdSlotInfo adSlotInfo : adslotList) {
                if (random < adSlotInfo.slot_weight) {
                    this.adSlotInfo = adSlotInfo;
                    break;
                }
            }
        }
        // Reached when the slot list is null or empty, or when no weight exceeds the roll. The
        // failure is reported at once and no retry is made.
        if (this.adSlotInfo == null) {
            DLog.d(TAG, "loadFail: 未找到广告位");
            onAdLoadListener.onAdLoadFail();
            return;
        }

        // Only the two platform strings below have loaders. Any other platform goes through
        // loadFail, so it is retried on another slot rather than dropped.
        if ("toutiao".equals(this.adSlotInfo.slot_platform)) {
            loadTouTiaoBanner(this.adSlotInfo.slot_id);
        } else if ("toutiao_express".equals(this.adSlotInfo.slot_platform)) {
            loadTouTiaoExpressBanner(this.adSlotInfo.slot_id);
        } else {
            loadFail(this.adSlotInfo.slot_platform, this.adSlotInfo.slot_id, "未支持的广告位");
        }
    }

    /**
     * Called from the SDK callbacks with the ads from one slot. Results add up across retries
     * until the requested count is reached.
     */
    private void loadSucceed(String platform, String id, List<BannerAdInfo> bannerAdInfoList) {
        DLog.d(TAG, "loadSucceed: page=banner|platform="+platform+"|id="+id+"|adSize="+bannerAdInfoList.size());

        allBannerInfos.addAll(bannerAdInfoList);
        // When size is 0 this is always true, and the listener gets an empty sublist. Surplus ads
        // are cut off. For example, with size 2 and three collected, only the first two are passed
        // on.
        if (allBannerInfos.size() >= size) {
            if (allBannerInfos.size() > size) {
                allBannerInfos = allBannerInfos.subList(0, size);
            }

            if (onAdLoadListener != null) {
                onAdLoadListener.onAdLoadSucceed(allBannerInfos);
            }
        } else {
            // Too few ads so far, so the slot that just succeeded is marked as tried and another
            // is attempted.
            retry(id);
        }
    }

    /**
     * A failure is not reported straight to the listener. It only records the id and moves on to
     * retry.
     */
    private void loadFail(String platform,String id, String error) {
        DLog.d(TAG, "loadFail: page=banner|platform="+platform+"|id="+id+"|error="+error);
        retry(id);
    }

    /**
     * Every slot id already attempted in this load, including ones that succeeded. The whole list
     * is handed to AdSlotUtils when asking for retry candidates.
     */
    private List<String> retryIds = new ArrayList<>();

    /**
     * Ads gathered across the first attempt and all retries. It may be replaced by a subList view
     * when trimmed.
     */
    private List<BannerAdInfo> allBannerInfos = new ArrayList<>();

    /**
     * Records the id and then either starts one more load, picked uniformly at random from the
     * returned candidates, or ends the request. The SDK loaders continue through their async
     * callbacks. An unsupported platform recurses synchronously through loadFail, adding its id
     * each time.
     */
    private void retry(String id) {
        retryIds.add(id);
        List<AdSlotInfo> list = AdSlotUtils.getInstance(mContext).getRetryAdSlotUtils("banner", retryIds);
        if (list != null && list.size() > 0 && size > allBannerInfos.size()) {
            AdSlotInfo retryAdSlotInfo = list.get(new Random().nextInt(list.size()));
            if (retryAdSlotInfo != null) {
                if ("toutiao".equals(retryAdSlotInfo.slot_platform)) {
                    loadTouTiaoBanner(retryAdSlotInfo.slot_id);
                } else if ("toutiao_express".equals(retryAdSlotInfo.slot_platform)) {
                    loadTouTiaoExpressBanner(retryAdSlotInfo.slot_id);
                } else {
                    loadFail(retryAdSlotInfo.slot_platform, retryAdSlotInfo.slot_id, "未支持的广告位");
                }
                // A new load is in flight or has already recursed, so the final notification must
                // not run here.
                return;
            }
        }

        // Nothing more to try. Partial results still count as success: for example, with size 3
        // and 1 ad collected, onAdLoadSucceed gets a one-item list. Only zero ads is a failure.
        if (onAdLoadListener != null) {
            if (allBannerInfos != null && allBannerInfos.size() > 0) {
                onAdLoadListener.onAdLoadSucceed(allBannerInfos);
            } else {
                onAdLoadListener.onAdLoadFail();
            }
        }
    }

    private void loadTouTiaoBanner(final String id) {
        DLog.d(TAG, "loadTouTiaoBannerAd id: " + id);
        TTAdManager ttAdManager = MyApplication.getInstance().getTtAdManager();
        if (ttAdManager == null) {
            loadFail("toutiao", id, "广告插件加载失败");
            return;
        }
        // A missing TTAdManager is treated like any load failure, so another slot can still be
        // tried.
        TTAdNative ttAdNative = ttAdManager.createAdNative(mContext);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(id)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(600, 240)
                .build();
        // Non-express banner. The SDK returns a single TTBannerAd, which is wrapped as one
        // BannerAdInfo.
        ttAdNative.loadBannerAd(adSlot, new TTAdNative.BannerAdListener() {
            @Override
            public void onError(int code, String message) {
                DLog.d(TAG, "loadTouTiaoExpressBanner fail: " + message);
                loadFail("toutiao", id, message);
            }

            @Override
            public void onBannerAdLoad(TTBannerAd ttBannerAd) {
                if (ttBannerAd != null) {
                    List<BannerAdInfo> list = new ArrayList<>();
                    BannerAdInfo bannerAdInfo = new BannerAdInfo();
                    bannerAdInfo.isAd = true;
                    bannerAdInfo.ttBannerAd = ttBannerAd;
                    list.add(bannerAdInfo);
                    loadSucceed("toutiao", id, list);
                } else {
                    loadFail("toutiao", id, "广告数量为0");
                }
            }
        });
    }

    private void loadTouTiaoExpressBanner(final String id) {
        DLog.d(TAG, "loadTouTiaoExpressBanner id: " + id);
        TTAdManager ttAdManager = MyApplication.getInstance().getTtAdManager();
        if (ttAdManager == null) {
            loadFail("toutiao_express", id, "广告插件加载失败");
            return;
        }
        TTAdNative ttAdNative = ttAdManager.createAdNative(mContext);
        // Express banner request for one ad, with the accepted express width set to the device
        // width.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(id)
                .setAdCount(1)
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(DeviceUtils.getDeviceWidth(mContext), 0)
                .setImageAcceptedSize(600, 240)
                .build();
        ttAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                loadFail("toutiao_express", id, message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // Only the first returned ad is used even if the SDK sends more. An empty or null
                // list is handled as a failure so retry applies.
                if (list != null && list.size() > 0) {
                    TTNativeExpressAd ttNativeExpressAd = list.get(0);
                    List<BannerAdInfo> bannerAdInfoList = new ArrayList<>();
                    BannerAdInfo bannerAdInfo = new BannerAdInfo();
                    bannerAdInfo.isAd = true;
                    bannerAdInfo.ttNativeExpressAd = ttNativeExpressAd;
                    bannerAdInfoList.add(bannerAdInfo);
                    loadSucceed("toutiao_express",id, bannerAdInfoList);
                } else {
                    loadFail("toutiao_express",id, "广告数量为0");
                }
            }
        });
    }

    public interface OnAdLoadListener {
        void onAdLoadSucceed(List<BannerAdInfo> bannerAdInfoList);

        void onAdLoadFail();
    }

    /**
     * The checks run in a fixed priority: apiAdInfo, then ttBannerAd with a view, then
     * ttNativeExpressAd, then a ready-made container. Only the first match is shown. If none
     * match, or either argument is null, the container is left untouched.
     */
    public static void initView(final Context context, final BannerAdInfo bannerInfo, final ViewGroup banner_container) {
        if (banner_container == null || bannerInfo == null) {
            return;
        }
        if (bannerInfo.apiAdInfo != null) {
            View view = LayoutInflater.from(context).inflate(R.layout.ad_banner_layout, null);
            final ImageView iv_image = view.findViewById(R.id.iv_image);
            ImageView iv_close = view.findViewById(R.id.iv_close);
            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    banner_container.removeAllViews();
                    banner_container.setVisibility(View.GONE);
                }
            });
            iv_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    click(context, bannerInfo);
                }
            });
            // The inflated view is added, and the container made visible, only once the bitmap has
            // loaded. A failed or null load therefore leaves the container as it was.
            Glide.with(context).load(bannerInfo.image).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    if (resource != null) {
                        iv_image.setImageBitmap(resource);
                        banner_container.removeAllViews();
                        banner_container.addView(view);
                        onExposured(context, bannerInfo);
                        banner_container.setVisibility(View.VISIBLE);
                    }
                }
            });

        } else if (bannerInfo.ttBannerAd != null && bannerInfo.ttBannerAd.getBannerView() != null) {
            // The SDK supplies a finished view, so it is attached immediately and replaces
            // anything already in the container.
            banner_container.setVisibility(View.VISIBLE);
            banner_container.removeAllViews();
            banner_container.addView(bannerInfo.ttBannerAd.getBannerView());
        } else if (bannerInfo.ttNativeExpressAd != null) {
            // Express ads are shown asynchronously: render() starts the work, and the view reaches
            // the container only in onRenderSuccess. A render failure leaves the container
            // unchanged.
            bannerInfo.ttNativeExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                }

                @Override
                public void onAdShow(View view, int type) {
                }

                @Override
                public void onRenderFail(View view, String msg, int code) {
                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    banner_container.setVisibility(View.VISIBLE);
                    banner_container.removeAllViews();
                    banner_container.addView(view);
                }
            });
            bannerInfo.ttNativeExpressAd.render();
        } else if (bannerInfo.container != null) {
            banner_container.setVisibility(View.VISIBLE);
            banner_container.removeAllViews();
            banner_container.addView(bannerInfo.container);
        }
    }

    public static void onExposured(Context context, BannerAdInfo bannerAdInfo) {
        ApiAdInfo apiAdInfo = bannerAdInfo.apiAdInfo;
    }

    public static void click(Context context, BannerAdInfo bannerAdInfo) {
        ApiAdInfo apiAdInfo = bannerAdInfo.apiAdInfo;
    }
}
