// Stand-in for the GDT (com.qq.e) ad SDK: a splash ad: fetchAndShowIn adds a plain ad view, counts down StandIn.SHOW_MS, then dismisses.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

import stubsdk.StandIn;

public class SplashAD {
    private final Activity activity;
    private final String posId;
    private final SplashADListener listener;

    /**
     * appId and fetchDelay are ignored here; in the GDT SDK fetchDelay limits how long the fetch
     * may wait before onNoAD.
     */
    public SplashAD(Activity activity, String appId, String posId, SplashADListener listener, int fetchDelay) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAndShowIn(ViewGroup container) {
        StandIn.post(() -> {
            String error = StandIn.refusal(posId);
            if (error != null) {
                listener.onNoAD(new AdError(error));
                return;
            }
            View view = StandIn.adView(activity, StandIn.title(posId, 0));
            view.setOnClickListener(v -> StandIn.post(listener::onADClicked));
            container.addView(view);
            listener.onADPresent();
            StandIn.whenShown(view, listener::onADExposure);
            tick(StandIn.SHOW_MS);
        });
    }

    private void tick(long left) {
        if (left <= 0) {
            listener.onADDismissed();
            return;
        }
        listener.onADTick(left);
        StandIn.postDelayed(() -> tick(left - 1000), 1000);
    }
}
