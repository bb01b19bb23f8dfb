// Stand-in for the TT (Pangle) ad SDK: a banner ad: one plain view.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

import stubsdk.StandIn;

public class TTBannerAd {
    private final View view;

    TTBannerAd(Context context, AdSlot slot) {
        view = StandIn.adView(context, StandIn.title(slot.codeId, 0));
    }

    public View getBannerView() {
        return view;
    }
}
