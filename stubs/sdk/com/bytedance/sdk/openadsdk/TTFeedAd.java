// Stand-in for the TT (Pangle) ad SDK: a feed ad the app lays out itself; of each three, one has three images and one is a video.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import stubsdk.StandIn;

public class TTFeedAd extends TTNativeAd {
    private final Context context;
    private final List<TTImage> images = new ArrayList<>();
    private final int imageMode;
    private View adView;

    TTFeedAd(Context context, AdSlot slot, int index) {
        super(StandIn.title(slot.codeId, index));
        this.context = context;
        // Mode and image count follow the index here, not a served ad as in the TT SDK: index 4
        // gives mode 3 and three images, index 5 mode 5 and one.
        imageMode = index % 3 == 2 ? 5 : 3; // 5: video
        for (int i = 0; i < (index % 3 == 1 ? 3 : 1); i++) {
            images.add(new TTImage(StandIn.url("/ad-image/" + slot.codeId + "-" + index + "-" + i + ".png")));
        }
    }

    public String getDescription() {
        return "广告 (stand-in) " + title;
    }

    public String getSource() {
        return "stand-in";
    }

    public List<TTImage> getImageList() {
        return images;
    }

    public int getImageMode() {
        return imageMode;
    }

    /** The video view of a video ad, else null. */
    public View getAdView() {
        if (imageMode == 5 && adView == null) {
            adView = StandIn.adView(context, "视频 " + title);
        }
        return adView;
    }

    public TTAdDislike getDislikeDialog(Activity activity) {
        return new TTAdDislike(activity);
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews, AdInteractionListener listener) {
        for (View view : clickViews) {
            if (view != null) view.setOnClickListener(v -> StandIn.post(() -> listener.onAdClicked(v, this)));
        }
        for (View view : creativeViews) {
            if (view != null) view.setOnClickListener(v -> StandIn.post(() -> listener.onAdCreativeClick(v, this)));
        }
        StandIn.whenShown(container, () -> listener.onAdShow(this));
    }
}
