// Stand-in for the TT (Pangle) ad SDK: the base of a self-rendered ad.
package com.bytedance.sdk.openadsdk;

import android.view.View;

public class TTNativeAd {
    final String title;

    TTNativeAd(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }
}
