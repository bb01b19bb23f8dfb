// Stand-in for the discovery (com.tencent.qqpim.discovery) ad SDK: what a NativeAdList load reports.
package com.tencent.qqpim.discovery;

import java.util.List;

public interface AdListener {
    void onAdLoaded(List<AdDisplayModel> ads);

    void onError(int code, String msg);
}
