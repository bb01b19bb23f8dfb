// Stand-in for the TT (Pangle) ad SDK: a splash ad: shown when its view is on screen, clicked on a tap, over after StandIn.SHOW_MS.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

import stubsdk.StandIn;

public class TTSplashAd {
    private final View view;
    private AdInteractionListener listener;

    /**
     * There is no skip button, so onAdSkip never fires, unlike the SDK's splash view.
     */
    TTSplashAd(Context context, AdSlot slot) {
        view = StandIn.adView(context, StandIn.title(slot.codeId, 0));
        view.setOnClickListener(v -> StandIn.post(() -> {
            if (listener != null) listener.onAdClicked(v, 0);
        }));
        StandIn.whenShown(view, () -> {
            if (listener != null) listener.onAdShow(view, 0);
            StandIn.postDelayed(() -> {
                if (listener != null) listener.onAdTimeOver();
            }, StandIn.SHOW_MS);
        });
    }

    public View getSplashView() {
        return view;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
