// Stand-in for the shanhu (com.tencent.ep) ad SDK: the entry: init with the app's browser, the trial-app (CPD) task list, ad clicks, conversion reports.
package com.tencent.ep.shanhuad.adpublic;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.ep.shanhuad.adpublic.models.AdID;
import com.tencent.ep.shanhuad.adpublic.models.AdMetaInfo;
import com.tencent.qqpim.discovery.AdDisplayModel;
import com.tmsdk.module.coin.CoinTask;
import com.tmsdk.module.coin.TMSDKContext;

import java.util.ArrayList;
import java.util.List;

import stubsdk.StandIn;

public class ShanHuAD {
    private static H5BrowserListener browser;

    /** Called once by the app: keeps its context (TMSDKContext) and the browser that opens ads. */
    public static void init(Context context, H5BrowserListener h5Browser) {
        TMSDKContext.init(context);
        browser = h5Browser;
    }

    /** Trial apps to download and try, one coin task each; answered on the main looper. */
    public static void loadCpdTasks(AdID adID, int count, CpdListener listener) {
        StandIn.post(() -> {
            String id = String.valueOf(adID.posID);
            String error = StandIn.refusal(id);
            if (error != null) {
                listener.onError(StandIn.NO_AD, error);
                return;
            }
            List<CoinTask> tasks = new ArrayList<>();
            for (int i = 1; i <= count; i++) {
                String title = "试玩应用 " + i;
                AdDisplayModel model = new AdDisplayModel(title, StandIn.url("/ad-image/trial" + i + ".png"), "com.example.trial" + i,
                        StandIn.url("/one-wave-news/download/kandian-101.apk"), "");
                tasks.add(new CoinTask("cpd_" + id + "_" + i, new AdMetaInfo(title, "下载并试玩 (stand-in)", model.imageUrl, model)));
            }
            listener.onLoaded(tasks);
        });
    }

    /** A click: an app ad goes to the browser's detail page (download), any other to its H5 page. */
    public static void clickAd(AdMetaInfo adMetaInfo) {
        StandIn.post(() -> {
            if (browser == null) return;
            if (TextUtils.isEmpty(adMetaInfo.getAdDisplayModel().packageName)) browser.openH5(adMetaInfo.getAdDisplayModel().jumpUrl);
            else browser.openAppDetailPage(adMetaInfo);
        });
    }

    /** A conversion of an app ad (e.g. download start/finish, installed, active); the stand-in logs it. */
    public static void reportAppEvent(AdMetaInfo adMetaInfo, String event) {
        Log.d("ShanHuAD", event + ": " + adMetaInfo.title + " " + adMetaInfo.getAdDisplayModel().packageName);
    }

    public interface CpdListener {
        void onLoaded(List<CoinTask> tasks);

        void onError(int code, String msg);
    }
}
