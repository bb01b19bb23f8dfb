// Stand-in for the shanhu (com.tencent.ep) ad SDK: a reward video of a position: load(), then show() plays it: show, complete, reward (a coin
// task), then close after StandIn.SHOW_MS; all reported on the main looper.
package com.tencent.ep.shanhuad.adpublic.adbuilder;

import android.app.Activity;

import com.tencent.ep.shanhuad.adpublic.models.AdID;
import com.tencent.ep.shanhuad.adpublic.models.AdMetaInfo;
import com.tencent.qqpim.discovery.AdDisplayModel;
import com.tmsdk.module.coin.CoinTask;

import stubsdk.StandIn;

public class RewardVideo {
    private final AdID adID;
    private final RVListener listener;
    private AdMetaInfo adMetaInfo;

    public RewardVideo(AdID adID, RVListener listener) {
        this.adID = adID;
        this.listener = listener;
    }

    public void load() {
        StandIn.post(() -> {
            String id = String.valueOf(adID.posID);
            String error = StandIn.refusal(id);
            if (error != null) {
                listener.onError(StandIn.NO_AD, error);
                return;
            }
            String title = StandIn.title(id, 0);
            String image = StandIn.url("/ad-image/" + id + ".png");
            adMetaInfo = new AdMetaInfo(title, "广告视频 (stand-in)", image, new AdDisplayModel(title, image, "", null, StandIn.url("/ad-page/" + id)));
            listener.onLoaded(adMetaInfo);
        });
    }

    public void show(Activity activity) {
        if (adMetaInfo == null) {
            StandIn.post(() -> listener.onError(StandIn.NO_AD, "not loaded"));
            return;
        }
        StandIn.post(listener::onShow);
        StandIn.post(listener::onVideoComplete);
        StandIn.post(() -> listener.onReward(new CoinTask("rv_" + adID.posID + "_" + System.currentTimeMillis(), adMetaInfo)));
        StandIn.postDelayed(listener::onClose, StandIn.SHOW_MS);
    }

    public interface RVListener {
        void onLoaded(AdMetaInfo adMetaInfo);

        void onShow();

        void onVideoComplete();

        void onReward(CoinTask coinTask);

        void onClose();

        void onError(int code, String msg);
    }
}
