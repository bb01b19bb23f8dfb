// Stand-in for the discovery (com.tencent.qqpim.discovery) ad SDK: loads the ads of a list of requests; refused positions give none, all refused is an error.
package com.tencent.qqpim.discovery;

import java.util.ArrayList;
import java.util.List;

import stubsdk.StandIn;

public class NativeAdList {
    private final List<AdRequestData> requests;
    private AdListener listener;

    public NativeAdList(List<AdRequestData> requests) {
        this.requests = requests;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadRealtimeAd() {
        StandIn.post(() -> {
            List<AdDisplayModel> ads = new ArrayList<>();
            String error = null;
            for (AdRequestData request : requests) {
                String id = String.valueOf(request.positionId);
                if (StandIn.refusal(id) != null) {
                    error = StandIn.refusal(id);
                    continue;
                }
                for (int i = 0; i < request.advNum; i++) {
                    ads.add(new AdDisplayModel(StandIn.title(id, i), StandIn.url("/ad-image/" + id + "-" + i + ".png"), "", null, StandIn.url("/ad-page/" + id)));
                }
            }
            if (listener == null) return;
            if (ads.isEmpty()) listener.onError(StandIn.NO_AD, error != null ? error : "no ad");
            else listener.onAdLoaded(ads);
        });
    }
}
