// Stand-in for the TT (Pangle) ad SDK: a reward video; showing it plays it: show, complete, reward verified, then close after StandIn.SHOW_MS.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import stubsdk.StandIn;

public class TTRewardVideoAd {
    private RewardAdInteractionListener listener;

    TTRewardVideoAd() {
    }

    // the stand-in plays no download bar
    public void setShowDownLoadBar(boolean show) {
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Shows nothing and always verifies the reward; the SDK opens its own player screen.
     */
    public void showRewardVideoAd(Activity activity) {
        StandIn.post(() -> {
            if (listener != null) listener.onAdShow();
        });
        StandIn.post(() -> {
            if (listener != null) listener.onVideoComplete();
        });
        StandIn.post(() -> {
            if (listener != null) listener.onRewardVerify(true, 1, "reward");
        });
        StandIn.postDelayed(() -> {
            if (listener != null) listener.onAdClose();
        }, StandIn.SHOW_MS);
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean verify, int amount, String name);

        void onSkippedVideo();
    }
}
