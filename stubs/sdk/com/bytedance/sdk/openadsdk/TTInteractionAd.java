// Stand-in for the TT (Pangle) ad SDK: an interstitial ad, shown in a dialog; closing the dialog dismisses it.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.view.View;

import stubsdk.StandIn;

public class TTInteractionAd {
    private final String title;
    private AdInteractionListener listener;

    TTInteractionAd(AdSlot slot) {
        title = StandIn.title(slot.codeId, 0);
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public void showInteractionAd(Activity activity) {
        View view = StandIn.adView(activity, title);
        view.setOnClickListener(v -> StandIn.post(() -> {
            if (listener != null) listener.onAdClicked();
        }));
        StandIn.whenShown(view, () -> {
            if (listener != null) listener.onAdShow();
        });
        StandIn.showDialog(activity, view, () -> {
            if (listener != null) listener.onAdDismiss();
        });
    }

    public interface AdInteractionListener {
        void onAdClicked();

        void onAdShow();

        void onAdDismiss();
    }
}
