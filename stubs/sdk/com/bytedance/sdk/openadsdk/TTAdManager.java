// Stand-in for the TT (Pangle) ad SDK: the manager the app makes once (new TTAdManager(appId)); it hands out ad loaders.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import stubsdk.StandIn;

public class TTAdManager {

    public TTAdManager(String appId) {
        Log.d("TTAdManager", "stand-in TT SDK for app id " + appId);
    }

    public TTAdNative createAdNative(Context context) {
        return new Loader(context);
    }

    /** Answers every load on the main looper: the slot's error when it is refused, else plain ads. */
    private static class Loader implements TTAdNative {
        private final Context context;

        Loader(Context context) {
            this.context = context;
        }

        @Override
        public void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeoutMs) {
            StandIn.post(() -> {
                String error = StandIn.refusal(slot.codeId);
                if (error != null) listener.onError(StandIn.NO_AD, error);
                else listener.onSplashAdLoad(new TTSplashAd(context, slot));
            });
        }

        @Override
        public void loadBannerAd(AdSlot slot, BannerAdListener listener) {
            StandIn.post(() -> {
                String error = StandIn.refusal(slot.codeId);
                if (error != null) listener.onError(StandIn.NO_AD, error);
                else listener.onBannerAdLoad(new TTBannerAd(context, slot));
            });
        }

        @Override
        public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
            loadNativeExpressAd(slot, listener);
        }

        @Override
        public void loadInteractionAd(AdSlot slot, InteractionAdListener listener) {
            StandIn.post(() -> {
                String error = StandIn.refusal(slot.codeId);
                if (error != null) listener.onError(StandIn.NO_AD, error);
                else listener.onInteractionAdLoad(new TTInteractionAd(slot));
            });
        }

        @Override
        public void loadInteractionExpressAd(AdSlot slot, NativeExpressAdListener listener) {
            loadNativeExpressAd(slot, listener);
        }

        @Override
        public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
            StandIn.post(() -> {
                String error = StandIn.refusal(slot.codeId);
                if (error != null) {
                    listener.onError(StandIn.NO_AD, error);
                } else {
                    listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd());
                    listener.onFullScreenVideoCached();
                }
            });
        }

        @Override
        public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
            StandIn.post(() -> {
                String error = StandIn.refusal(slot.codeId);
                if (error != null) {
                    listener.onError(StandIn.NO_AD, error);
                } else {
                    listener.onRewardVideoAdLoad(new TTRewardVideoAd());
                    listener.onRewardVideoCached();
                }
            });
        }

        @Override
        public void loadFeedAd(AdSlot slot, FeedAdListener listener) {
            StandIn.post(() -> {
                String error = StandIn.refusal(slot.codeId);
                if (error != null) {
                    listener.onError(StandIn.NO_AD, error);
                    return;
                }
                List<TTFeedAd> ads = new ArrayList<>();
                // This stub always hands back exactly slot.adCount ads, whereas the SDK may return
                // fewer when it has too little to fill the request.
                for (int i = 0; i < slot.adCount; i++) {
                    ads.add(new TTFeedAd(context, slot, i));
                }
                listener.onFeedAdLoad(ads);
            });
        }

        @Override
        public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
            StandIn.post(() -> {
                String error = StandIn.refusal(slot.codeId);
                if (error != null) {
                    listener.onError(StandIn.NO_AD, error);
                    return;
                }
                List<TTNativeExpressAd> ads = new ArrayList<>();
                for (int i = 0; i < slot.adCount; i++) {
                    ads.add(new TTNativeExpressAd(context, slot, i));
                }
                listener.onNativeExpressAdLoad(ads);
            });
        }
    }
}
