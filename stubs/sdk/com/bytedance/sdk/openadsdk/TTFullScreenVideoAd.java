// Stand-in for the TT (Pangle) ad SDK: a full-screen video; showing it plays it: show, complete, then close after StandIn.SHOW_MS.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import stubsdk.StandIn;

public class TTFullScreenVideoAd {
    private FullScreenVideoAdInteractionListener listener;

    TTFullScreenVideoAd() {
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * The activity is ignored and nothing is shown; the SDK opens its own player screen.
     */
    public void showFullScreenVideoAd(Activity activity) {
        StandIn.post(() -> {
            if (listener != null) listener.onAdShow();
        });
        StandIn.post(() -> {
            if (listener != null) listener.onVideoComplete();
        });
        StandIn.postDelayed(() -> {
            if (listener != null) listener.onAdClose();
        }, StandIn.SHOW_MS);
    }

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }
}
