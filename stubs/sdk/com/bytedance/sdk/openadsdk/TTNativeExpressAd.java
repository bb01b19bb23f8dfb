// Stand-in for the TT (Pangle) ad SDK: a rendered (express) ad: render() reports its view, which reports show and clicks.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import stubsdk.StandIn;

public class TTNativeExpressAd {
    private final AdSlot slot;
    private final View view;
    private ExpressAdInteractionListener listener;

    TTNativeExpressAd(Context context, AdSlot slot, int index) {
        this.slot = slot;
        view = StandIn.adView(context, StandIn.title(slot.codeId, index));
        view.setOnClickListener(v -> StandIn.post(() -> {
            if (listener != null) listener.onAdClicked(v, 0);
        }));
        StandIn.whenShown(view, () -> {
            if (listener != null) listener.onAdShow(view, 0);
        });
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * This stub always reports success, sized from the slot; the TT SDK can report onRenderFail
     * instead.
     */
    public void render() {
        StandIn.post(() -> {
            if (listener != null) listener.onRenderSuccess(view, slot.expressWidth, slot.expressHeight);
        });
    }

    /** The interstitial form: the view in a dialog; closing it reports onAdDismiss. */
    public void showInteractionExpressAd(Activity activity) {
        StandIn.showDialog(activity, view, () -> {
            if (listener instanceof AdInteractionListener) ((AdInteractionListener) listener).onAdDismiss();
        });
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public interface AdInteractionListener extends ExpressAdInteractionListener {
        void onAdDismiss();
    }
}
